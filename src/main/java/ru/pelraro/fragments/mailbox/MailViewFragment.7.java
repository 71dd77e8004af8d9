/*
 * Shows one mail message or thread and carries out the user's actions on it: moving to a folder,
 * deleting, marking as spam or not spam, archiving, printing, unsubscribing and saving. Each
 * action method builds a fresh EditorFactory from the current header info, in thread or
 * single-mail form, and hands it to a dialog or an edit-operation builder. It then sends a
 * "Message_Action" analytics event carrying the action name and thread flag. Scroll listeners on
 * the message container drive scroll analytics, banner refreshes, banner bounds in the footer and
 * the toolbar bubble. Dialogs are added under fixed tags so that dismissAllDialogs can later
 * remove them by the same tags.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.AttachStorage;
import ru.pelraro.ConfigurationHolder;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsEventSender;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.ctrl.dialogs.ActionCompleteDialog;
import ru.pelraro.ctrl.dialogs.BaseAgreementDialog;
import ru.pelraro.ctrl.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.MoveToFolderDialog;
import ru.pelraro.ctrl.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.UnsubscribeDialogFactory;
import ru.pelraro.fragments.adapter.BannerClickDelegate;
import ru.pelraro.fragments.adapter.BannerEventDispatcher;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannerRefreshHelper;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.mailbox.content.SimpleCallback;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.EditOperationFactory;
import ru.pelraro.mailbox.content.impl.MarkNoSpamOperation;
import ru.pelraro.mailbox.content.impl.MoveTrashOperation;
import ru.pelraro.mailbox.content.impl.RemoveFromTrashOperation;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.view.toolbar.ActivityController;
import ru.pelraro.uikit.view.toolbar.BubbleAdapter;
import ru.pelraro.util.MessageBuilder;
import ru.pelraro.util.export.PrintHelper;
import ru.pelraro.util.export.SaveMailHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The action methods read headerInfo, and several of them call
 * getActivity().getSupportFragmentManager(). They therefore need the header to be loaded and the
 * fragment to be attached to an activity; otherwise they throw a NullPointerException.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, BannerClickDelegate.BannerClickCallbacks,
        BannerEventDispatcher.BannerEventListener, LoadSmartReplyEvent.SmartReplyCallback,
        MailFooterState.MailFooterCallbacks, MailActions, FooterState.Callback,
        AttachesListener, BannerVisibilityListener, EditModeCallbacks, BubblePopupWindow.Listener,
        LoadHeaderInfoEvent.Receiver {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
    /**
     * Handed to SaveMailHelper.save when saveMailToFolder writes the loaded message content.
     */
    private PdfPrintWebViewClient footer;
    private boolean retryPossible;
    private TextView subjectView;
    private CommonDataManager dataManager;
    private MailApplication application;
    private MetaContact metaContact;
    @Nullable
    private AnalyticsEventListener analyticsListener;
    /**
     * Supplies the folder id for moving and deleting, and decides thread mode. isThreadMode treats
     * null as single-mail mode, but showFolderSelectionDialog and onDeleteClicked dereference it
     * directly.
     */
    private HeaderInfo headerInfo;
    private MailMessageContainer messageContainer;
    private Collection<Attach> attaches;
    private Collection<AttachCloudStock> attachCloudStocks;
    /**
     * ReadEmailBannerAdapter writes each banner's on-screen bounds into this, so the footer
     * sections follow the banners as the content scrolls.
     */
    private FooterState<FooterSections> footerState;
    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;
    private ActionHelper actionHelper = new ActionHelper();
    /**
     * Pairs an ad view with its own inflated container. The constructor adds the ad view at once,
     * so getContainer already holds the ad when the holder is returned. Because ViewGroup.addView
     * throws IllegalStateException for a child that already has a parent, the ad view passed in
     * must be unattached.
     */
    private static class AdBannerHolder {

        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final  ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // Inflating with a null root gives a detached container, ready to be placed wherever
            // the caller needs it. Its root layout params from XML are not applied here.
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addPublisherView();
        }

        private void addPublisherView() {
            // Full width and content height, so the banner spans the container and its height
            // follows the loaded ad.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }


    /**
     * Feeds scroll progress to analytics and does nothing when no analyticsListener is set. The
     * current top is the outer container's scroll Y plus the oldLeft argument. For example, a
     * scroll Y of 200 and an oldLeft of 50 report 250 against the container's maximum scroll. It
     * returns LISTENING so it stays registered after every event.
     */
    private class ContentScrollListener implements ScrollRegistry.OnScrollListener {
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int left, int oldLeft) {
            if (analyticsListener != null) {
                int currentScrollTop = MailViewFragment.this.messageContainer.getScrollContainerY() + oldLeft;
                int maxScroll = messageContainer.getMaxScrollContainerY();
                sendScrollAnalytics(currentScrollTop, maxScroll);
            }
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Sends the bounds of each tracked banner holder's view to footerState, keeping the footer's
     * section layout in line with where the banner currently sits.
     */
    private class ReadEmailBannerAdapter extends BannerPositionTracker {
        ReadEmailBannerAdapter(Context context, Advertising.Location location, BannerLoader listener) {
            super(context, location, listener);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder bannerHolder, RectF scroll) {
            footerState.updateSectionBounds(bannerHolder.itemView, scroll);
        }
    }

    /**
     * Calls the refresher on every scroll event without filtering, so any throttling has to live
     * in the refresher. Being static, it keeps no reference to the fragment.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private BannerRefreshHelper.Refresher callback;

        BannerScrollListener(@NonNull BannerRefreshHelper.Refresher callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int left, int oldLeft) {
            callback.refresh();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Runs once the user picks a target directory. It starts a SaveAttachEvent with the stored
     * attachment info, the current message id and account, and the chosen path.
     */
    private class AttachSaveCallback implements SaveTarget {
        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation info) {
            this.attachInfo = info;
        }

        @Override
        public void onPathChosen(String path) {
            // messageContent and account are read when the path is chosen, not when the callback
            // is created, so they reflect the message shown at that moment.
            runEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), account, path));
        }
    }

    /**
     * Saves an image from the body under the fixed name "attach.png" in the chosen directory. For
     * example, "/sdcard/Download" becomes "/sdcard/Download/attach.png", so repeated saves to one
     * directory target the same file.
     */
    private class BodyImageCallback implements SaveTarget {
        private final String imageBaseUrl;

        public BodyImageCallback(String baseUrl) {
            super();
            imageBaseUrl = baseUrl;
        }

        @Override
        public void onPathChosen(String path) {
            runEvent(new LoadBodyImageEvent(MailViewFragment.this, imageBaseUrl, path + "/attach.png"));
        }
    }

    /**
     * consumeText returns the pair's text and sets flagged when the pair's flag is true. flagged
     * is never cleared, so once set it stays true for the holder's lifetime. The flag is a Boolean
     * that is unboxed, so a null first value throws a NullPointerException.
     */
    static class FlaggedTextHolder {
        private boolean flagged;
        private Pair<Boolean, String> flaggedText;

        public FlaggedTextHolder(Pair<Boolean, String> flaggedText) {
            this.flaggedText = flaggedText;
        }

        public String consumeText(String url) {
            if (flaggedText.first) {
                flagged = true;
            }
            return flaggedText.second;
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    static class BannerState {

        private final boolean hidden;

        /**
         * Unboxes isShown, so passing null throws a NullPointerException. true maps to hidden
         * false.
         */
        BannerState(Boolean isShown) {
            hidden = !isShown;
        }

        public boolean isDisabled() {
            return hidden;
        }

        /**
         * Returns "banner" for every path.
         */
        public String getBannerType(String path) {
            return "banner";
        }
    }

    /**
     * Forwards the oldLeft value of each scroll event to the bubble adapter and stays registered.
     * It is public and static, so it can be built with any context and controller without a
     * fragment.
     */
    public static class ToolbarScrollListener implements ScrollRegistry.OnScrollListener {
        private final BubbleAdapter bubbleAdapter;

        public ToolbarScrollListener(Context context, ActivityController activityController) {
            bubbleAdapter = new BubbleAdapter(context, activityController);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int left, int oldLeft) {
            bubbleAdapter.onScroll(oldLeft);
            return ScrollRegistry.ListenerState.LISTENING;
        }

    }

    /**
     * Clicks that arrive after the fragment has lost its activity are dropped, so updateReadState
     * only runs while attached.
     */
    private final class BottomActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }
            updateReadState();
        }

    }

    /**
     * Uses the same detach guard as the read-state listener before toggling the flag.
     */
    private final class FlagToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }
            updateFlagState();
        }
    }

    /**
     * Opens the move dialog for the current folder, taken from headerInfo, which must therefore be
     * loaded. The tag "FOLDER_SELECTION_DIALOG" is the one dismissAllDialogs removes.
     */
    @Analytics
    public void showFolderSelectionDialog() {
        MoveToFolderDialog moveToFolderDialog = MoveToFolderDialog.newInstance(R.string.action_move_to_folder,
                createEditorFactory(), createUndoListenerFabric(), new MailsUndoStringProvider(1),
                new WaitForActionDialogComplereFactory(), headerInfo.getFolderId(), 500014L);
        moveToFolderDialog.setRequestCode(RequestCode.MOVE_DIALOG);
        // commitAllowingStateLoss lets the add proceed even after the activity has saved its state
        // instead of throwing. In that case the dialog may be missing after a restore.
        getFragmentManager().beginTransaction()
                .add(moveToFolderDialog, "FOLDER_SELECTION_DIALOG")
                .commitAllowingStateLoss();
        // DetachedContext marks the not-added case, in which no analytics are sent. viewEvent
        // carries Action and Thread; detailEvent also adds message_id and account, and insertion
        // order is kept by LinkedHashMap. The other action methods repeat this block with only the
        // Action value changed.
        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Move");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }


    /**
     * Removes each known dialog tag one at a time. A tag with no matching fragment is skipped, so
     * calling this with nothing open is harmless.
     */
    public void dismissAllDialogs() {
        removeFragmentByTag("MoveTrash");
        removeFragmentByTag("MoveFromTrash");
        removeFragmentByTag("MarkSpam");
        removeFragmentByTag("MarkNoSpam");
        removeFragmentByTag("MoveCompleteDialog");
        removeFragmentByTag("FOLDER_SELECTION_DIALOG");
        removeFragmentByTag("MarkSpamComplete");
        removeFragmentByTag("tag_selsec_emails_spinner");
        removeFragmentByTag("save_all_attaches_dialog");
    }

    /**
     * Before the fragment is added, or when no fragment has the tag, nothing happens.
     * executePendingTransactions applies the removal at once, so the next lookup of the same tag
     * no longer finds it.
     */
    private void removeFragmentByTag(String tag) {
        Fragment fragment = isAdded() ? getFragmentManager().findFragmentByTag(tag) : null;
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * 500002 is the same folder id that moveToTrash gives its undo listener. A message in any
     * other folder is moved with moveToTrash, while one already in that folder goes through
     * removeFromTrash. headerInfo must be non-null.
     */
    private void onDeleteClicked() {
        if (headerInfo.getFolderId() != 500002L) {
            moveToTrash();
        } else {
            removeFromTrash();
        }
    }

    /**
     * Submits a RemoveFromTrashOperation whose undo listener targets folder -1. It uses the
     * activity's fragment manager, so it must run while attached. It reports the action as
     * "Delete".
     */
    @Analytics
    private void removeFromTrash() {
        MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory waitForActionDialogCompleteFactory = new WaitForActionDialogComplereFactory();
        new RemoveFromTrashOperation.Builder()
                .setEditorFactory(createEditorFactory()).setProvider(undoStringProvider)
                .setUndoListener(createUndoListenerFabric().getForFolder(-1L))
                .setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
                .setDialogFactory(waitForActionDialogCompleteFactory)
                .setDialogResultReceiver(getResultReceiver())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build().submit();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Delete");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }

    /**
     * Submits a MoveTrashOperation with REMOVE_DIALOG as its request code and an undo listener for
     * folder 500002. It reports the action as "MoveToBin".
     */
    @Analytics
    private void moveToTrash() {
        MailsUndoStringProvider provider = new MailsUndoStringProvider(1);
        WaitForActionDialogComplereFactory factory = new WaitForActionDialogComplereFactory();
        new MoveTrashOperation.Builder()
                .setProvider(provider)
                .setUndoListener(createUndoListenerFabric().getForFolder(500002L))
                .setEditorFactory(createEditorFactory())
                .setDialogResultReceiver(getResultReceiver())
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .setRequestCode(RequestCode.REMOVE_DIALOG)
                .setDialogFactory(factory)
                .build().submit();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("MoveToBin");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }

    /**
     * Whether the dialog also offers removal comes from the configuration via
     * shouldShowRemoveDialog. The undo listener targets folder 950, and the "MarkSpam" tag lets
     * dismissAllDialogs find the dialog.
     */
    @Analytics
    private void markAsSpam() {
        CheckSenderInAddressBookCompleteDialog fragment = CheckSenderInAddressBookCompleteDialog.newInstance(createEditorFactory(),
                shouldShowRemoveDialog(), new MailsUndoStringProvider(1), createUndoListenerFabric().getForFolder(950L));
        fragment.setRequestCode(RequestCode.SPAM_DIALOG);
        getFragmentManager().beginTransaction().add(fragment, "MarkSpam").commitAllowingStateLoss();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("MarkSpam");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }

    /**
     * Unlike the trash operations, no dialog factory is set, and undo uses the dedicated not-spam
     * listener rather than a folder listener.
     */
    @Analytics
    private void markNotSpam() {
        MailsUndoStringProvider provider = new MailsUndoStringProvider(1);
        new MarkNoSpamOperation.Builder()
                .setDialogResultReceiver(getResultReceiver())
                .setEditorFactory(createEditorFactory())
                .setProvider(provider)
                .setUndoListener(createUndoListenerFabric().getNotSpamListener())
                .setRequestCode(RequestCode.NO_SPAM_DIALOG)
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .build().submit();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("MarkNotSpam");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }

    /**
     * The target folder 500009 is used both for the move and for its undo listener. The request
     * code comes from the ARCHIVE action for the MAIL entity, and the tag "MoveCompleteDialog" is
     * listed in dismissAllDialogs.
     */
    @Analytics
    private void archiveMail() {
        ActionCompleteDialog dialog = MoveCompleteDialog.newInstance(500009L,
                createEditorFactory(), new MailsUndoStringProvider(1),
                createUndoListenerFabric().getForFolder(500009L)
        );
        dialog.setRequestCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager().beginTransaction()
                .add(dialog, "MoveCompleteDialog")
                .commitAllowingStateLoss();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Archive");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }

    /**
     * Returns the application instance, so storage lookup and string formatting do not depend on
     * the activity being attached.
     */
    private Context getAppContext() {
        return application;
    }

    /**
     * The content is loaded asynchronously, while the analytics event is sent at once, before
     * printing starts. getActivity is read inside the success callback, so it can be null if the
     * fragment detached in the meantime.
     */
    @Analytics
    private void printMail() {
        dataManager.selectMailContent(getMailMessageId2(), new SimpleCallback() {
            @Override
            protected Object getCallHandler() {
                // A new listener is created on every call of getCallHandler, so no state is shared
                // between calls.
                return createListener();
            }

            protected DataManager.SelectMailContentListener createListener() {
                return new DataManager.SelectMailContentListener() {

                    @Override
                    public void onSuccess(MailMessageContent messageContent) {
                        new PrintHelper(application, messageContent).print(MailViewFragment.this.getActivity());
                    }
                };
            }
        });

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Print");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }

    /**
     * Both dialog kinds that createUnsubscribeDialog can return are added under the same tag. The
     * request code comes from the UNSUBSCRIBE action for the MAIL entity.
     */
    @Analytics
    public void showUnsubscribeDialog() {
        BaseAgreementDialog fragment = createUnsubscribeDialog(createEditorFactory());
        fragment.setRequestCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager().beginTransaction().add(fragment, "UnsubscribeCompleteDialog").commitAllowingStateLoss();

        ContextWrapper activity = isAdded() ? getActivity() : new DetachedContext();
        Map<String, String> viewEvent = new LinkedHashMap<>();
        Map<String, String> detailEvent = new LinkedHashMap<>();
        String valueOf = String.valueOf("Unsubscribe");
        detailEvent.put("Action", valueOf);
        viewEvent.put("Action", valueOf);
        String isThreadEnabled = String.valueOf(isThreadEnabled());
        detailEvent.put("Thread", isThreadEnabled);
        viewEvent.put("Thread", isThreadEnabled);
        detailEvent.put("message_id", String.valueOf(getMailMessageId2()));
        detailEvent.put("account", String.valueOf(getAccount()));
        if (!(activity instanceof DetachedContext)) {
            AnalyticsEventSender analyticsTracker = AnalyticsTracker.get(activity);
            analyticsTracker.send("Message_Action", viewEvent);
            analyticsTracker.sendDetails("Message_Action", detailEvent);
        }
    }

    /**
     * The agreement dialog, which carries an unsubscribe operation plus the newsletters-only and
     * granted-by-default flags, is chosen only when the configuration asks for a remove dialog and
     * the data manager supports remove-after-spam. Because of short-circuit evaluation, the
     * feature check is skipped when the configuration says no.
     */
    private BaseAgreementDialog createUnsubscribeDialog(EditorFactory editorFactory) {
        if (shouldShowRemoveDialog() && isRemoveAfterSpamSupported(editorFactory)) {
            return UnsubscribeDialogFactory.create(new EditOperationFactory(editorFactory).unsubscribe(),
                    getConfiguration().isRemoveAfterSpamNewslettersOnly(),
                    getConfiguration().isRemoveAfterSpamGrantedByDefault());
        } else {
            return UnsubscribeCompleteDialog.newInstance(editorFactory);
        }
    }

    /**
     * Reads the configuration on every call, so a configuration change takes effect at the next
     * action.
     */
    private boolean shouldShowRemoveDialog() {
        return ConfigurationHolder.get(getContext()).getConfiguration().shouldShowRemoveDialogFromMailView();
    }

    /**
     * Wraps a single RemoveAfterSpamParams, built from the context and whether the factory's
     * selection has newsletters, in the array that isFeatureSupported takes.
     */
    private boolean isRemoveAfterSpamSupported(EditorFactory factory) {
        return dataManager.isFeatureSupported(MailFeature.REMOVE_AFTER_SPAM,
                new MailFeature.RemoveAfterSpamParams[]{new MailFeature.RemoveAfterSpamParams(getContext(),
                        factory.hasNewsletters())});
    }

    /**
     * In thread mode the factory covers a single thread id together with the header's folder ids
     * and the newsletter flag. Otherwise it covers the current message id. A new factory is built
     * for every action, so each one sees the current header.
     */
    private EditorFactory createEditorFactory() {
        if (isThreadMode()) {
            EditOperationContextImpl editOperationContext = new EditOperationContextImpl(getFolderIds(), isNewsletter());
            return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, editOperationContext);
        } else {
            EditOperationContextImpl editOperationContext = new EditOperationContextImpl(isNewsletter());
            return new EditorFactory.MailsEditorFactory(getMailMessageId2(), editOperationContext);
        }
    }

    private boolean isThreadMode() {
        // True only when the header is loaded, is not comparable with a single mail message, and
        // does not hold multiple messages. A null header falls back to single-mail mode.
        return headerInfo != null && !headerInfo.isComparableWithMailMessage() && !headerInfo.hasMultipleMessages();
    }

    private boolean isExistingDirectory(File directory) {
        // A plain file at the path yields false, just as a missing path does.
        return directory.exists() && directory.isDirectory();
    }

    /**
     * Makes sure the attach directory exists, then loads the message content asynchronously and
     * saves it through SaveMailHelper. If the directory is still unusable, it logs the problem and
     * shows an error containing the absolute path. File.mkdir creates only the last path segment,
     * so a missing parent directory leads to the error branch.
     */
    private void saveMailToFolder() {
        AttachStorage storage = AttachStorage.get(getAppContext());
        File cleanDirectory = storage.getDirectory();
        if (!isExistingDirectory(cleanDirectory)) {
            if (!cleanDirectory.mkdir()) {
                LOG.w("Cant create directory " + cleanDirectory);
            }
        }
        // Checked again after mkdir, because mkdir also returns false when the directory appeared
        // by other means. This second check is the one that decides between saving and reporting.
        if (isExistingDirectory(cleanDirectory)) {
            dataManager.selectMailContent(getMailMessageId2(), new SimpleCallback() {
                @Override
                protected Object getCallHandler() {
                    return createListener();
                }

                protected DataManager.SelectMailContentListener createListener() {
                    return new DataManager.SelectMailContentListener() {
                        @Override
                        public void onSuccess(MailMessageContent messageContent) {
                            new SaveMailHelper(application, messageContent).save(footer);
                        }
                    };
                }
            });
        } else {
            final String path = cleanDirectory.getAbsolutePath();
            LOG.e(path + " - directory not exist");
            // The string resource is formatted with the absolute path, so the user sees which
            // directory is missing.
            final String msg = getAppContext().getString(R.string.directory_not_exist, path);
            MessageBuilder.create(getContext()).error().text(msg).build().show();
        }
    }
}
