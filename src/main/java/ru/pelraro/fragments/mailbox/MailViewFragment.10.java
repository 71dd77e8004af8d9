/*
 * Shows one mail message inside a fragment and drives its screen through the nested State enum.
 * Each State constant's apply method reacts to one state, and its onViewCreated, onPause, onResume
 * and applyPendingState hooks take the fragment as an argument. Attachment taps open a dialog
 * whose labels line up index-for-index with runnables, and those runnables post save, share, open
 * or cloud events. When a save finishes, the event builds an intent through ActionOnAttach. The
 * nested event classes also check folder access, load ad banners, look up the sender in contacts,
 * open a folder picker and save the message as PDF.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import ru.pelraro.AttachStorage;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.BannerActionsAdapter;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.ReadEmailCallbacks;
import ru.pelraro.fragments.adapter.ScrollCallbacks;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.EmptyCallHandler;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ActionBarController;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachIntentFactory;
import ru.pelraro.uikit.dialog.builder.AlertDialogBuilder;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The fragment is the owner and call handler for many nested events. Those events are static
 * classes, so they hold no implicit outer reference. They reach the fragment through
 * getOwnerOrThrow or getOwner, and can read its private fields because they are nested in it.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, ReadEmailCallbacks.Listener, BannerActionsAdapter.Listener, LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.MailFooterCallbacks, MessageLoadCallbacks,
        StateHolder.Listener, AttachmentsCallbacks, ToolbarCallbacks, EditModeCallbacks, BubblePopupWindow.Listener, LoadHeaderInfoEvent.Receiver {

    private final static Log LOG = Log.getLog(MailViewFragment.class);

    /**
     * Holds a state that arrived while the fragment was not resumed; applyPendingState writes it.
     * A non-null value here stops INITIALIZATION_FINISHED.onViewCreated from starting a fresh
     * load.
     */
    private State pendingState = null;
    private String account;

    private TextView toolbarTitle;
    private ToggleButton toggleButton;

    private MailMessageContainer messageContainer;
    private ViewGroup bannerContainer;
    private HeaderInfo headerInfo;

    /**
     * Null means no message body is loaded yet. The State hooks branch on this, and
     * LOADED_CONTENT_OK resets it to null when it belongs to another message.
     */
    @Nullable
    private MailMessageContent messageContent;

    private AttachCollection footer;

    private Collection<Attach> attaches;

    private ActionHelper actionHelper = new ActionHelper();
    private CommonDataManager dataManager;

    private ActionBarController mActionBarController;

    private MailWebView mailWebView;

    private View showImagesView;

    private View attachCounterView;

    private CheckableImageView checkedImageView;
    private RecyclerView recyclerView;

    private StateHolder<FooterSections> footerState;

    @Nullable
    private AnalyticsEventListener mAnalyticsEventListener;

    /**
     * Passed to showLoadError when the LOAD_ERROR state is applied.
     */
    private boolean retryPossible;
    /**
     * Set by the sender-contacts check to the opposite of whether the sender is in the address
     * book; applyUnsubscribe runs again whenever it changes.
     */
    private boolean addContactPending = false;
    private boolean isMessageRendered = false;

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry reloads the message with false, the same argument used for the first load.
            loadMessage(false);
        }
    };

    /**
     * Opens the category-change dialog with the PLATE view type, so the dialog knows it came from
     * the category plate.
     */
    private class PlateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Keeps the one pending save target between opening the folder picker and getting the chosen
     * path back.
     */
    private SaveTargetHolder attachSaveDispatcher = new SaveTargetHolder();

    /**
     * Holds a single slot, so the last target set replaces any earlier one.
     */
    private class SaveTargetHolder {
        private SaveTarget target;
        /**
         * Stores a BodyImageCallback; its argument becomes that callback's image base URL, not a
         * destination folder.
         */
        void createTextSaver(String directory) {
            target = new BodyImageCallback(directory);
        }

        void setAttachTarget(AttachInformation attach) {
            target = new AttachSaveCallback(attach);
        }

        /**
         * Does nothing when no target has been set yet. Otherwise it forwards the path to
         * whichever target was stored last.
         */
        void dispatchSave(String path) {
            if (target != null) {
                target.onPathChosen(path);
            }
        }
    }

    private interface SaveTarget {
        void onPathChosen(String path);
    }

    /**
     * Chooses what to do with a file once it is saved. Each constant builds its intent from the
     * same factory and file.
     */
    private enum ActionOnAttach {
        NONE {
            @Override
            Intent perform(AttachIntentFactory factory, File attach) {
                // NONE yields a null intent, so a plain save produces nothing to start.
                return null;
            }
        },
        SHARE {
            @Override
            Intent perform(AttachIntentFactory factory, File attach) {
                return factory.createShareIntent(attach);
            }
        },
        OPEN {
            @Override
            Intent perform(AttachIntentFactory factory, File attach) {
                return factory.createOpenIntent(attach);
            }
        };

        abstract Intent perform(AttachIntentFactory factory, File attach);
    }

    /**
     * Save target for one attachment: once a folder is chosen, it posts a SaveAttachEvent for that
     * folder.
     */
    private class AttachSaveCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInformation) {
            this.attachInfo = attachInformation;
        }

        @Override
        public void onPathChosen(String path) {
            // Needs messageContent to be non-null when the path arrives, since its id names the
            // message the attachment belongs to.
            postEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), account, path));
        }
    }

    /**
     * Saves a single attachment and then starts the intent chosen by mAction on the saved file.
     */
    private static class SaveAttachEvent extends SaveAllAttachesEvent<MailViewFragment> {

        private static final long serialVersionUID = -1956297044501022950L;

        /**
         * Stays NONE unless setAction is called before the event is posted, as the share and open
         * dialog entries do.
         */
        private ActionOnAttach mAction = ActionOnAttach.NONE;
        private String mMimeType;

        public SaveAttachEvent(MailViewFragment target, AttachInformation attachInformation, String messageId, String account, String destPath) {
            // Wraps the one attachment in a singleton list so the parent can treat it like a
            // save-all of one item.
            super(target, Collections.singletonList(attachInformation), messageId, account, destPath);
            // The content type is read once here and later decides which apps the share or open
            // intent targets.
            mMimeType = attachInformation.getContentType();
        }

        public void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        public void onSuccessComplete(@NonNull MailViewFragment callHandler, String requestKey, Map<String, File> resultMap) {
            // Only one attachment was requested, so the map's first file is the saved attachment.
            final File attach = getFirstFile(resultMap);
            AttachIntentFactory factory = new AttachIntentFactory(callHandler.getActivity(), mMimeType);
            callHandler.startSafely(mAction.perform(factory, attach));
        }

        private File getFirstFile(Map<String, File> resultMap) {
            // An empty result map makes next() throw NoSuchElementException.
            return resultMap.values().iterator().next();
        }
    }

    /**
     * Save target for an image from the message body, downloaded from its base URL into the chosen
     * folder.
     */
    private class BodyImageCallback implements SaveTarget {

        private final String imageBaseUrl;

        public BodyImageCallback(String baseUrl) {
            this.imageBaseUrl = baseUrl;
        }

        @Override
        public void onPathChosen(String path) {
            // The file name is fixed. For example, choosing "/sdcard/Download" gives
            // "/sdcard/Download/attach.png", so every such save writes to the same name in that
            // folder.
            final String destinationFile = path + "/attach.png";
            postEvent(new LoadBodyImageEvent(MailViewFragment.this, imageBaseUrl, destinationFile));
        }
    }

    private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {

        private static final long serialVersionUID = 858991321681457914L;

        private ActionOnAttach mAction = ActionOnAttach.NONE;

        LoadBodyImageEvent(MailViewFragment target, String imageBaseUrl, String destinationPath) {
            // The account comes from the fragment's header info when the event is built, so
            // headerInfo must be set by then.
            super(target, target.getHeaderInfo().getAccountName(), imageBaseUrl, destinationPath);
        }

        void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        void onSuccess(MailViewFragment callHandler, String requestKey, File imageFile) {
            AttachIntentFactory factory = new AttachIntentFactory(callHandler.getActivity(), "image/*");
            callHandler.startSafely(mAction.perform(factory, imageFile));
        }
    }

    /**
     * Builds and shows the per-attachment dialog with save, save to, share, open and, when
     * allowed, save-to-cloud entries.
     */
    private static class ShowAttachDialogEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -3284947406300668210L;

        private final AttachInformation mAttachInformation;

        ShowAttachDialogEvent(MailViewFragment callHandler, AttachInformation attachInformation) {
            super(callHandler);
            mAttachInformation = attachInformation;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The labels and the runnables are built separately, and position i of each describes
            // the same action.
            final String[] items = buildItems(getOwnerOrThrow(), getDataManagerOrThrow());
            final Runnable[] actions = buildActions(getOwnerOrThrow());
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getOwnerOrThrow().getActivity());
            dialogBuilder.setTitle(mAttachInformation.getFullName());
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index of the tapped entry picks the runnable at the same index. The
                    // actions array always has five entries, so every index the dialog can report
                    // has a runnable.
                    actions[which].run();
                }
            });
            dialogBuilder.show();
            // The event completes as soon as the dialog is shown; the chosen runnable runs later
            // and posts its own event.
            onEventComplete();
        }

        /**
         * The four base labels always come first, in the same order as the first four actions.
         */
        private String[] buildItems(MailViewFragment callHandler, DataManager dataManager) {
            List<String> dialogItems;
            dialogItems = new ArrayList<String>(
                    Arrays.asList(
                            callHandler.getString(R.string.save),
                            callHandler.getString(R.string.save_to),
                            callHandler.getString(R.string.share_title),
                            callHandler.getString(R.string.open_in_title)
                    )
            );

            // The cloud entry is added only for this build check, only when the data manager
            // supports SAVE_TO_CLOUD, and only for an Attach instance. The instanceof test is what
            // keeps the later cast to Attach valid.
            if (isMailRuBuild() && dataManager.isFeatureSupported(MailFeature.SAVE_TO_CLOUD) && (mAttachInformation instanceof Attach)) {
                int itemCount = 1;
                Resources resources = callHandler.getResources();
                // A count of 1 picks the singular form of the plural resource, because this dialog
                // saves one attachment.
                String saveToCloudTitle = resources.getQuantityString(R.plurals.save_attachments_to_cloud, itemCount);
                dialogItems.add(saveToCloudTitle);
            }
            return dialogItems.toArray(new String[dialogItems.size()]);
        }

        /**
         * The order is fixed: save to the default storage folder, save to a picked folder, share,
         * open, then save to the cloud.
         */
        private Runnable[] buildActions(final MailViewFragment callHandler) {
            return new Runnable[]{
                    new Runnable() {
                        @Override
                        public void run() {
                            // A plain save goes straight to the app's attachment storage
                            // directory, with no folder picker.
                            String downloadDir = AttachStorage.getInstance(callHandler.getContext()).getStorageDirectory().getAbsolutePath();
                            callHandler.postEvent(new SaveAttachEvent(callHandler, mAttachInformation, callHandler.messageContent.getId(), callHandler.account, downloadDir));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // The target is set before the picker opens, so the path that comes
                            // back is routed to this attachment.
                            callHandler.attachSaveDispatcher.setAttachTarget(mAttachInformation);
                            callHandler.openFileBrowser();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Share and open pass a null destination path and rely on the save
                            // result map to locate the file.
                            SaveAttachEvent saveTask = new SaveAttachEvent(callHandler, mAttachInformation, callHandler.messageContent.getId(), callHandler.messageContent.getFrom(), null);
                            saveTask.setAction(ActionOnAttach.SHARE);
                            callHandler.postEvent(saveTask);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            SaveAttachEvent saveTask = new SaveAttachEvent(callHandler, mAttachInformation, callHandler.messageContent.getId(), callHandler.messageContent.getFrom(), null);
                            saveTask.setAction(ActionOnAttach.OPEN);
                            callHandler.postEvent(saveTask);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reachable only through the fifth dialog entry, which buildItems adds
                            // only when the attachment is an Attach.
                            callHandler.saveAttachToCloud((Attach) mAttachInformation);
                        }
                    }
            };
        }

        // Compares the build flavor against the one that offers cloud saving
        private static boolean isMailRuBuild() {
            return "my_com".equals("mail_ru");
        }


        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Returns the stored text and records whether it was flagged.
     */
    static class FlaggedTextHolder {

        private Pair<Boolean, String> flaggedText;
        private boolean flagged;

        public FlaggedTextHolder(Pair<Boolean, String> flaggedText) {
            this.flaggedText = flaggedText;
        }

        public String consumeText(String originTitle) {
            // Once a flagged text is consumed the flag stays true; later calls never clear it.
            if (flaggedText.first) {
                flagged = true;
            }
            return flaggedText.second;
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    static class BannerTextHolder {

        private final boolean flagged;

        /**
         * The flag is the inverse of hidden. A null argument fails when it is unboxed.
         */
        BannerTextHolder(Boolean hidden) {
            flagged = !hidden;
        }

        public String consumeText(String originTitle) {
            return "banner";
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    /**
     * The fragment's display states. apply does the screen work for a state, and the other hooks
     * let a state change how lifecycle callbacks and pending states are handled.
     */
    public enum State {
        INITIALIZATION_STARTED {
            @Override
            void apply(MailViewFragment fragment) {

            }
        },
        INITIALIZATION_FINISHED {
            @Override
            void apply(MailViewFragment fragment) {
                // Leaving initialization clears any protected-folder screen left from an earlier
                // access denial.
                fragment.hideProtectedFolderMessage();
            }

            @Override
            public void onViewCreated(MailViewFragment fragment) {
                super.onViewCreated(fragment);
                // super.onViewCreated has already requested LOADED_CONTENT_OK when content exists.
                // This guard starts a first load only when there is no content and no state
                // waiting to be applied.
                if (fragment.pendingState == null && fragment.messageContent == null) {
                    fragment.loadMessage(false);
                    // Action buttons are enabled only when the header says it can be compared with
                    // a mail message.
                    fragment.setActionButtonsEnabled(fragment.headerInfo.isComparableWithMailMessage());
                }
            }
        },
        /**
         * Every lifecycle hook is overridden to only log, so in this state no header reload,
         * observer registration, web view pause or resume, toolbar setup or pending-state handling
         * happens.
         */
        INITIALIZATION_ERROR {
            @Override
            void apply(MailViewFragment fragment) {

            }

            @Override
            public void onViewCreated(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onViewCreated");
            }

            @Override
            public void onPause(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onPause");
            }

            @Override
            public void onResume(MailViewFragment fragment) {
                LOG.d("INITIALIZATION_ERROR, onResume");
            }

            // A state requested while in this error state is neither applied nor stored, so it is
            // dropped.
            @Override
            public void applyPendingState(MailViewFragment fragment, MailViewFragment.State state) {
                LOG.d("INITIALIZATION_ERROR, applyPendingState");
            }
        },
        LOADING_CONTENT {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderMessage();
                fragment.showLoadingState();
            }
        },
        LOADED_CONTENT_OK {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showLoadingState();
                // Content whose id differs from the header's message id belongs to another message
                // and is discarded before the steps below use it.
                if (fragment.messageContent != null && !fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
                    fragment.messageContent = null;
                }
                if (fragment.shouldShowDkimWarning()) {
                    fragment.showUnverifiedSenderWarning();
                }
                fragment.updateCategoryPlate();
                fragment.hideProtectedFolderMessage();
                // After the message is loaded, the unsubscribe state is applied before the
                // contacts check is posted. When that check changes addContactPending,
                // applyUnsubscribe runs again.
                fragment.onMessageLoaded();
                fragment.applyUnsubscribe();
                // Posted detached, so the contacts lookup is not tied to this state change.
                fragment.postEventDetached(new CheckEmailInSystemContactsEvent(fragment), new SingleDetach.True());
                fragment.mActionBarController.setMessageId(fragment.headerInfo.getMailMessageId());
                fragment.toggleButton.setEnabled(true);
                fragment.loadSmartReply();
                // Moves straight on to RENDERED once all the loaded-content steps have run.
                fragment.applyState(RENDERED);
            }
        },
        RENDERED {
            @Override
            void apply(MailViewFragment fragment) {

            }
        },
        LOAD_ERROR {
            @Override
            void apply(MailViewFragment fragment) {
                // Whether a retry is offered depends on retryPossible at the moment this state is
                // applied.
                fragment.showLoadError(fragment.retryPossible);
            }
        },
        ACCESS_DENIED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showProtectedFolderMessage();
            }
        };
        abstract void apply(MailViewFragment fragment);

        /**
         * Default view setup: reload the header, register the money-attachment observer and clear
         * the notification. If content survived, such as after the view is recreated,
         * LOADED_CONTENT_OK is requested instead of loading again.
         */
        public void onViewCreated(MailViewFragment fragment) {
            fragment.reloadHeaderInfo();
            fragment.dataManager.registerObserver(fragment.moneyAttachObserver);
            if (fragment.messageContent != null) {
                fragment.requestState(LOADED_CONTENT_OK);
            }
            fragment.clearNotificationIfRead();
        }

        public void onPause(MailViewFragment fragment) {
            // Pauses the web view together with the fragment.
            fragment.mailWebView.onPause();
        }

        public void onResume(MailViewFragment fragment) {
            fragment.requestFolderPassword();
            fragment.initToolbar();
            // The web view is resumed only when there is content, so an empty view is never
            // resumed.
            if (fragment.messageContent != null) {
                fragment.mailWebView.onResume();
            }
            fragment.mActionBarController.updateState();
        }

        /**
         * States that arrive while the fragment is not resumed are kept in pendingState rather
         * than applied. A later one overwrites an earlier one.
         */
        public void applyPendingState(MailViewFragment fragment, MailViewFragment.State state) {
            if (fragment.isResumed()) {
                fragment.applyState(state);
            } else {
                fragment.pendingState = state;
            }
        }
    }

    /**
     * Runs the folder access check for the message's folder with the PIN and authorization checks
     * turned off.
     */
    private static class FolderPasswordCheck extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {
        private final long mFolderId;

        protected FolderPasswordCheck(MailViewFragment callHandler, long folderId) {
            super(callHandler);
            mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            try {
                // performChecks either returns normally, meaning access is granted, or throws.
                new ActionBuilderImpl<>(getOwnerOrThrow().getActivity(), getDataManagerOrThrow())
                        .withoutPinAccessCheck().withoutAuthorizedAccessCheck()
                        .withFolderAccessCheck(mFolderId)
                        .performChecks();
                onEventComplete();
            } catch (DataManagerAccess.DataManagerNotReadyException nre) {
                // A not-ready data manager is rethrown unchanged rather than treated as a denial,
                // and the event is not completed here.
                throw nre;
            } catch (AccessibilityException ae) {
                // Any other access failure puts the screen into ACCESS_DENIED and still completes
                // the event.
                getOwnerOrThrow().requestState(State.ACCESS_DENIED);
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Forwards every scroll of the message container to the banner callback without the scroll
     * offsets.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ScrollCallbacks.Listener callback;

        BannerScrollListener(@NonNull ScrollCallbacks.Listener callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer target, int x, int y) {
            callback.onScrolled();
            // Returns LISTENING on every call, whatever the scroll position.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Works out the on-screen rectangle of a banner shown under the attachments.
     */
    private class BannerRectProvider extends ru.pelraro.fragments.mailbox.BannerBoundsTracker {

        BannerRectProvider(Context context, Advertising.Location location, BannerLoader loader) {
            super(context, location, loader);
        }

        // Banner bounds are clamped to the visible height of the message container
        @Override
        void applyScroll(BannersAdapter.BannerHolder holder, RectF rect) {
            int topAttach = messageContainer.getHeight();
            // Example with a container height of 1200 and a 200-pixel banner: an attachment bottom
            // of 900 gives top 700 and bottom 900. An attachment bottom of 1500 gives top 1200 and
            // bottom 1200, a zero-height rectangle.
            rect.set(
                    attachContainer.getLeft(),
                    Math.max(0, Math.min(attachContainer.getBottom() - holder.itemView.getHeight(), topAttach)),
                    attachContainer.getRight(),
                    Math.max(0, Math.min(attachContainer.getBottom(), topAttach))
            );
        }
    }

    /**
     * Wraps an ad view in the container inflated from the banner layout.
     */
    private static class AdBannerHolder {

        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // Inflated with no parent, then cast, so the layout's root must be a ViewGroup.
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addPublisherView();
        }

        private void addPublisherView() {
            // The ad fills the container's width and takes only the height it needs.
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
     * Requests banners for the MESSAGE location and receives the result itself as the load
     * listener.
     */
    static class LoadGoogleAdsEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> implements AdsManager.AdsLoadListener {

        private static final long serialVersionUID = -3633705376646411478L;
        private final String mParticipants;

        LoadGoogleAdsEvent(MailViewFragment callHandler, String participants) {
            super(callHandler);
            mParticipants = participants;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The participants string is passed with the request so the ads can depend on the
            // message's participants.
            BannersAdvertisingContentInfo info = new BannersAdvertisingContentInfo(Advertising.Location.MESSAGE).withParticipants(mParticipants);
            getDataManagerOrThrow()
                    .getAdsManager()
                    .refresh(info)
                    .withSingleCommandCompleteListener(this)
                    .withoutPinAccessCheck()
                    .withoutDataManagerCheck()
                    .withoutAuthorizedAccessCheck()
                    .withoutAllFoldersAccessCheck()
                    .load();
            // The event completes once the request is started; the banners arrive later through
            // onSuccess.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }

        @Override
        public void onSuccess(AdvertisingContent<?> result) {
            MailViewFragment fragment = getOwner();
            // The result may arrive after the fragment is gone, so it is applied only when the
            // owner still exists and is added. The result is cast to BannersContent.
            if (fragment != null && fragment.isAdded()) {
                fragment.loadAdsParameters((BannersContent) result);
            }
        }

        /**
         * A failed ad load changes nothing on screen.
         */
        @Override
        public void onError() {

        }
    }

    /**
     * Opens the folder picker after the write-storage permission check in the superclass.
     */
    private static class OpenFileBrowserEvent
            extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -7373053558497504154L;

        OpenFileBrowserEvent(MailViewFragment callHandler) {
            super(callHandler);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The superclass check runs first; if it throws, no picker opens and the event does
            // not complete here.
            super.access(holder);
            MailViewFragment fragment = getOwnerOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            // Asks the picker for folders only. The result comes back under SAVE_ATTACHMENT.
            intent.putExtra("extra_only_folder", true);
            fragment.startForResult(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Looks up the sender's address in the device address book and updates the add-contact state.
     */
    private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, DataManager.CheckEmailInAddressBookListener> {

        private static final long serialVersionUID = 7225124376663981031L;

        protected CheckEmailInSystemContactsEvent(MailViewFragment target) {
            super(target);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MailViewFragment fragment = getOwnerOrThrow();
            // With no message content there is no sender to look up, so the event completes at
            // once.
            if (fragment.getMessageContent() != null) {
                getDataManagerOrThrow().checkEmailInSystemAddressBook(fragment.getMessageContent().getFrom(), this);
            } else {
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected DataManager.CheckEmailInAddressBookListener getCallHandler(@NonNull final MailViewFragment target) {
            return new DataManager.CheckEmailInAddressBookListener() {
                @Override
                public void onCompleted(boolean isContactPresent) {
                    // Example: if the sender is present and addContactPending is true, the flag
                    // becomes false and applyUnsubscribe runs. If the flag was already false,
                    // nothing changes. The net effect is that the flag ends up as the opposite of
                    // isContactPresent.
                    if (target.addContactPending == isContactPresent) {
                        target.addContactPending = !isContactPresent;
                        target.applyUnsubscribe();
                    }

                }
            };
        }

    }

    /**
     * Saves the message as PDF once the write-storage permission check has passed.
     */
    private static class SaveAsPdfEvent
            extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyCallHandler> {

        protected SaveAsPdfEvent(MailViewFragment target) {
            super(target);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // saveAsPdf runs only if the superclass permission check returns without throwing.
            super.access(holder);
            getOwnerOrThrow().saveAsPdf();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment target) {
            return new EmptyCallHandler();
        }
    }

}
