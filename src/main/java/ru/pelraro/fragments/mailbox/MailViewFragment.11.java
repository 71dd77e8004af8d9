/*
 * Holds a message-viewing fragment and the helper types it uses to load a message, react to
 * scrolling and route clicks. Loading runs through GetMessageEvent: it asks the data manager for
 * the formatted HTML message and then posts started, success, error or access-denied actions,
 * which end in MessageLoadListener callbacks on the owning fragment. If the owner does not
 * implement that listener, a no-op listener receives them. Scrolling of the message container is
 * passed to separate listeners for the toolbar, banners and analytics, and the toolbar condition
 * reads the container's scroll offsets. A static factory puts the header info into the arguments
 * bundle and picks the fragment subclass by folder id.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.MailWebView;
import com.nobu_games.android.view.web.ScrollRegistry;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import ru.pelraro.ConfigurationHolder;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.MailBannersAdapter;
import ru.pelraro.fragments.adapter.MailDetailsAdapter;
import ru.pelraro.fragments.adapter.MailViewAdapter;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.EmptyCompleteListener;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.TransitionAccessEvent;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ActionBarController;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.email.EmailToken;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The fragment implements the loader, web view action mode, adapter, footer, popup and
 * header-event callback interfaces, so it can be passed to each of those components as the
 * receiver. Most of its fields hold views and helpers that the nested listeners and events read
 * through the outer instance.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
        LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, MailDetailsAdapter.Callback, MailViewAdapter.Listener,
        LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.MailFooterCallbacks, MessageLoadListener, FooterSectionsHolder.Listener, MessageViewCallback, MessageHolder, EditModeCallbacks, BubblePopupWindow.Listener, LoadHeaderInfoEvent.Receiver
{

    /**
     * No-op MessageLoadListener that getFragmentAsInterface returns when the owner fragment does
     * not implement the interface. Pending actions can then call it without a null or type check,
     * and their results are dropped.
     */
    private static class EmptyAdsListener implements MessageLoadListener {

        @Override
        public void onMessageLoadStarted() {
        }

        @Override
        public void onMessageLoaded(MailMessageContent mailMessageContent, @Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent) {

        }

        @Override
        public void onMessageLoadFailed(boolean retryPossible) {

        }

        @Override
        public void onFolderAccessDenied() {

        }

    }

    public static class ToolbarScrollListener implements ScrollRegistry.OnScrollListener {

        /**
         * Receives only the vertical offset of each scroll; the horizontal offset is ignored.
         */
        private final ru.pelraro.uikit.toolbar.behavior.ToolbarScrollHandler bubbleAdapter;

        public ToolbarScrollListener(Context context, ru.pelraro.uikit.toolbar.behavior.ToolbarHost toolbarState) {
            bubbleAdapter = new ru.pelraro.uikit.toolbar.behavior.ToolbarScrollHandler(context, toolbarState);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
            bubbleAdapter.onScrolled(y);
            // LISTENING is returned on every scroll, whatever the offset.
            return ScrollRegistry.ListenerState.LISTENING;
        }

    }

    // Forwards every scroll of the message container to the banners adapter.
    private static class ContainerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private MailBannersAdapter.OnScrollCallback scrollCallback;

        ContainerScrollListener(@NonNull MailBannersAdapter.OnScrollCallback scrollCallback) {
            this.scrollCallback = scrollCallback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
            scrollCallback.onContainerScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }

    }

    /**
     * Stores the negation of the constructor argument: new BannerState(true) reports isDisabled()
     * as false, and new BannerState(false) reports true. Passing a null Boolean throws
     * NullPointerException when it is unboxed.
     */
    static class BannerState {

        private final boolean hidden;

        BannerState(Boolean hidden) {
            this.hidden = !hidden;
        }

        public boolean isDisabled() {
            return hidden;
        }

        /**
         * Returns "banner" for any argument, including null.
         */
        public String getBannerType(String bodyImage) {
            return "banner";
        }

    }

    /**
     * Banner scroll listener that hands each banner holder's item view and its visible rect to the
     * footer state, so footer sections are updated as banners scroll.
     */
    private class ReadEmailBannerAdapter extends BannerScrollListener {

        ReadEmailBannerAdapter(Context context, Advertising.Location footer, BannerLoader bannerLoader) {
            super(context, footer, bannerLoader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder bannerHolder, RectF rect) {
            footerState.onViewScrolled(bannerHolder.itemView, rect);
        }

    }

    /**
     * Each constant decides on its own whether a scroll position should emit its analytics event,
     * and reads the fragment's listener and state to do so.
     */
    static enum ScrollAnalyticEvent {
        MESSAGE_VIEW_SCROLL {
            @Override
            public void sendEventIfNeeded(int x, int y, MailViewFragment fragment) {
                // Sends nothing while no analytics listener is set; otherwise the event is sent
                // only once the position is scrolled past the threshold checked by isScrolledPast.
                if (fragment.analyticsListener != null && fragment.isScrolledPast(x, y)) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SCROLL, fragment.buildMessageParams());
                }
            }
        },
        MESSAGE_VIEW_SMART_REPLY_SHOWN {
            @Override
            public void sendEventIfNeeded(int x, int y, MailViewFragment fragment) {
                // The vertical offset is shifted back by the distance between the smart reply
                // position and the footer's bottom edge. For example, with a footer height of 300,
                // a smart reply position of 100 and y of 500, isScrolledPast gets y of 300. The
                // event also needs smart reply to be enabled.
                if (fragment.analyticsListener != null && fragment.isSmartReplyEnabled() &&
                        fragment.isScrolledPast(x, y - (fragment.footerState.getFooterView().getHeight() - fragment.getSmartReplyScrollPosition()))) {
                    fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN, fragment.buildMessageParams());
                }
            }
        };

        public abstract void sendEventIfNeeded(int x, int y, MailViewFragment f);
    }

    private final class FlagToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks that arrive after the fragment has left its activity are ignored, so the flag
            // update never runs without an activity.
            if (getActivity() == null) {
                return;
            }
            updateFlagState();
        }
    }

    private final class BottomActionClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Same detached-fragment guard as the flag listener, here before the read state is
            // changed.
            if (getActivity() == null)
            {
                return;
            }
            updateReadState();
        }
    }

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private MailActionHelper actionHelper = new MailActionHelper();

    /**
     * Footer sections holder that banner scroll updates and the smart reply analytics threshold
     * read through getFooterView.
     */
    private FooterSectionsHolder<FooterSections> footerState;
    /**
     * Records whether the last failed load may be retried.
     */
    private boolean retryPossible;

    private ru.pelraro.fragments.adapter.MailViewAdapter adapter;
    private Collection<AttachCloudStock> attachCloudStocks;

    private ru.pelraro.uikit.dialog.DialogController dialog;
    /**
     * Shared listener instance, so each view it is attached to triggers the same reload.
     */
    private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entering the password reloads the message with the true flag.
            loadMessage(true);
        }
    };

    private MailMessageContainer messageContainer;
    private MailBannersAdapter bannersAdapter;
    private TextView subjectView;
    private ActionBarController actionBarController;

    private ViewGroup attachContainer;
    private MailWebView webView;
    private View headerContainer;

    private SaveTargetHolder attachSaveDispatcher = new SaveTargetHolder();
    private AttachClickHolder attachClickHolder2;
    private ViewGroup bannerContainer;
    /**
     * Null until a listener is set; both ScrollAnalyticEvent constants check it before sending
     * anything.
     */
    @Nullable
    private AnalyticsEventListener analyticsListener;

    private static final class MailViewFactory
    {

        /**
         * Shortcut that always builds a non-primary fragment.
         */
        private static MailViewFragment createFragment(HeaderInfo mailItem)
        {
            return createFragmentWithArgs(mailItem, false);
        }

        /**
         * The header info and the primary flag go into the arguments bundle under these two keys,
         * so the fragment can rebuild its state from its arguments after it is recreated.
         */
        private static MailViewFragment createFragmentWithArgs(HeaderInfo mailItem, boolean isPrimary)
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_mail_header_info", mailItem);
            bundle.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = selectFragmentClass(mailItem);
            fragment.setArguments(bundle);
            return fragment;
        }

        private static MailViewFragment selectFragmentClass(HeaderInfo mailItem)
        {
            // A null header info, or any folder id other than 500000, gives a plain
            // MailViewFragment; only that exact id selects the special-folder subclass.
            return mailItem != null && mailItem.getFolderId() == 500000L ? new SpecialFolderMailViewFragment() : new MailViewFragment();
        }
    }

    /**
     * Toolbar hide condition based on the fragment's activity state and the container's scroll
     * position.
     */
    private class ToolbarScrollState implements ru.pelraro.uikit.toolbar.behavior.ToolbarHideCondition
    {

        @Override
        public boolean isToolbarCollapsed() {
            // The toolbar counts as collapsed when the fragment is not active, or when the content
            // is neither near its top nor near its bottom. An active fragment scrolled to the
            // middle reports collapsed.
            return !isActiveFragment() || !isNearTop() && !isNearBottom();
        }

        public boolean isNearTop() {
            // Near top means the scroll offset is below one minimum toolbar height; with a 56 px
            // dimension, offsets 0 to 55 count as near top.
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        public boolean isNearBottom() {
            // Near bottom means the offset lies within one toolbar height of the maximum. With a
            // maximum of 1000 and 56 px, an offset of 950 passes (944 < 950) and an offset of 944
            // does not.
            return messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext()) <
                    messageContainer.getScrollContainerY();
        }

        private int getToolbarMinHeight(Context context) {
            // The threshold is read from resources on every call, so it follows the current
            // configuration's dimension value.
            return context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.toolbar_min_height);
        }
    }

    /**
     * Holds the attachment click listener that is currently active. It starts as the default
     * save-to-cloud listener and can be switched to one bound to a single attachment.
     */
    private class AttachClickController {

        private final View.OnClickListener defaultClickListener = new DefaultClickListener();
        private View.OnClickListener clickListener = defaultClickListener;

        View.OnClickListener getClickListener() {
            return clickListener;
        }

        /**
         * Restores the shared default listener instead of creating a new one.
         */
        void resetClickListener() {
            clickListener = defaultClickListener;
        }

        void setAttachClickListener(Attach attach) {
            // A new listener is created for each attachment; a null attachment yields a listener
            // that does nothing on click.
            clickListener = new AttachClickListener(attach);
        }

    }

    private class DefaultClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveToCloud();
        }

    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A null attachment makes the click a no-op instead of a save call.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }

    }

    private class AttachLongClickListener implements View.OnLongClickListener {

        private final EmailToken attachItem;

        private AttachLongClickListener(EmailToken attachItem) {
            this.attachItem = attachItem;
        }


        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click for the same gesture.
            showBubblePopup(v, attachItem);
            return true;
        }
    }

    /**
     * Web view client used to prepare a message for printing: once the page finishes loading, it
     * hands the web view's print adapter to the fragment.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class PdfPrintWebViewClient extends WebViewClient {

        /**
         * Only a weak reference is held, so the client does not keep the fragment from being
         * garbage collected; every use checks for a cleared reference.
         */
        private final WeakReference<MailViewFragment> fragmentRef;

        private PdfPrintWebViewClient(MailViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load every URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LOG.d("PdfPrintWebViewClient onPageFinished");
            MailViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The print adapter is created only after the page has loaded, and only while the
                // fragment is still reachable.
                fragment.setPrintAdapter((view).createPrintDocumentAdapter());
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse res = null;
            // Only URLs ending in print_logo.png are served locally; every other request falls
            // through to the default handling.
            if(url.endsWith("print_logo.png")){
                InputStream inputStream;
                try {
                    // If the fragment is gone, getFragmentContext() returns null and the request
                    // is left to the WebView.
                    Context context = getFragmentContext();
                    if (context == null) {
                        return null;
                    }
                    inputStream = context.getAssets().open("print_logo.png");
                    // The logo is streamed from the app assets with a generic image MIME type.
                    res = new WebResourceResponse("image/*", "UTF-8", inputStream);
                } catch (IOException e) {
                    // If the asset cannot be opened, res stays null and null is returned, so the
                    // web view loads the URL itself.
                    e.printStackTrace();
                }
                return res;
            } else{
                return super.shouldInterceptRequest(view, url);
            }
        }

        private Context getFragmentContext(){
            MailViewFragment fragment = fragmentRef.get();
            return fragment == null ? null : fragment.getAppContext();
        }

        /**
         * Once the reference is cleared, later page-finished and intercept calls no longer reach
         * the fragment.
         */
        public void clearFragment() {
            fragmentRef.clear();
        }
    }

    /**
     * Access event that applies a mark operation through an editor created by the given factory,
     * with this event as the complete listener and the access callback holder attached.
     */
    public static class MarkMessageEvent extends FragmentAccessEvent<FilterSettingsFragment, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = -4703733704540668149L;

        private final MarkOperation mMarkMethod;
        private final EditorFactory mFactory;

        public MarkMessageEvent(FilterSettingsFragment owner, MarkOperation method, EditorFactory factory) {
            super(owner);
            mMarkMethod = method;
            mFactory = factory;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            mFactory.edit(getDataManagerOrThrow()).withCompleteListener(this).withAccessCallBack(accessCallBackHolder).mark(mMarkMethod);
        }

        @Override
        public boolean onCancelled() {
            // Returning false reports the event as not cancelled, unlike GetMessageEvent.
            return false;
        }

        @Override
        @NonNull
        protected DataManager.OnCompleteListener getCallHandler(@NonNull FilterSettingsFragment owner) {
            // Completion is handled by an empty listener, so marking produces no callback into the
            // owner.
            return new EmptyCompleteListener();
        }

    }

    /**
     * Loads one message for its owner and relays the outcome through posted SerializableRunnable
     * actions, which end in MessageLoadListener calls on the owner.
     */
    @LogConfig(logLevel = Level.D, logTag = "GetMessageEvent")
    public static class GetMessageEvent extends TransitionAccessEvent<FilterSettingsFragment, MessageLoadListener, DataManager.OnGetMessageCompleteListener>
    {
        private final static Log log = Log.getLog(GetMessageEvent.class);
        private static final long serialVersionUID = 9074578488588399815L;
        private final HeaderInfo mHeaderInfo;
        /**
         * Chooses between the default access-denied handling and posting an access-denied action
         * straight to the owner.
         */
        private final boolean mShowPasswordDialog;

        public GetMessageEvent(FilterSettingsFragment owner, HeaderInfo headerInfo, boolean showPasswordDialog) {
            super(owner);
            mHeaderInfo = headerInfo;
            mShowPasswordDialog = showPasswordDialog;
        }

        public HeaderInfo getHeaderInfo()
        {
            return mHeaderInfo;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // Asks for the formatted HTML content as a manual request, with this event as the
            // completion listener.
            getDataManagerOrThrow().getMailMessage(accessCallBackHolder, mHeaderInfo, RequestInitiator.MANUAL, this, SelectMailContent.ContentType.FORMATTED_HTML);
            // The started action is posted after the request has been issued.
            handleAction(new OnGetMessageStartedPending());
        }

        @Override
        public MessageLoadListener getFragmentAsInterface(Fragment fragment)
        {
            // An owner that does not implement MessageLoadListener gets the no-op
            // EmptyAdsListener, so pending actions need no type check.
            return fragment instanceof MessageLoadListener ? (MessageLoadListener) fragment : new EmptyAdsListener();
        }

        @Override
        public boolean onCancelled() {
            return true;
        }

        /**
         * Without the password dialog flag, the owner is told about the denied folder and the
         * event is marked logically complete, so any later success or error callback is dropped by
         * the gate in createCallbackListener.
         */
        @Override
        public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
            if (mShowPasswordDialog) {
                super.onFolderAccessDenied(callBack, folder);
            } else {
                handleAction(new OnFolderAccessDeniedPending());
                setLogicallyComplete(true);
            }
        }

        @Override
        public void handle(DataManager.Call<DataManager.OnGetMessageCompleteListener> call) {
            // Calls and getCallHandler both use a freshly created listener, so every result goes
            // through the same logical-completion gate.
            call.call(createCallbackListener());
        }

        @Override
        @NonNull
        protected DataManager.OnGetMessageCompleteListener getCallHandler(@NonNull FilterSettingsFragment owner) {
            return createCallbackListener();
        }

        private DataManager.OnGetMessageCompleteListener createCallbackListener() {
            return new DataManager.OnGetMessageCompleteListener() {
                @Override
                public void onSuccess(MailMessageContent messageContent, BannersContent topBannersContent, BannersContent bottomBannersContent) {
                    // Results are forwarded only while the event is not yet logically complete.
                    // Otherwise the success is ignored and onMessageLoaded is not called for this
                    // call.
                    if (!isLogicallyComplete()) {
                        handleAction(new OnGetMessageSuccessPending(topBannersContent,bottomBannersContent, messageContent));
                    }
                }

                @Override
                public void onError(boolean retryPossible) {
                    // Same gate as onSuccess: an error that arrives after the event is logically
                    // complete is dropped.
                    if (!isLogicallyComplete()) {
                        handleAction(new OnGetMessageErrorPending(retryPossible));
                    }
                }
            };
        }

        /**
         * Pending actions are serializable runnables, so they can be kept with the event until
         * handleAction runs them against the current owner.
         */
        private class OnGetMessageStartedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2237817037150862987L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadStarted();
            }
        }

        private class OnGetMessageSuccessPending implements SerializableRunnable {
            private static final long serialVersionUID = -4970961458129144187L;
            private final MailMessageContent mMailMessageContent;
            @Nullable
            private final BannersContent mTopBannersContent;
            @Nullable
            private final BannersContent mBottomBannersContent;
            private transient Command<?, ?> cmd;

            OnGetMessageSuccessPending(@Nullable BannersContent topBannersContent,
                                       @Nullable BannersContent bottomBannersContent, MailMessageContent mailMessageContent)
            {
                mMailMessageContent = mailMessageContent;
                mTopBannersContent = topBannersContent;
                mBottomBannersContent = bottomBannersContent;
            }

            @Override
            public void run()
            {
                MessageLoadListener fragment = getFragmentAsInterface(getOwner());
                CommonDataManager dataManager = getDataManager();
                ConfigurationHolder configurationHolder = Locator.from(getAppContext()).locate(ConfigurationHolder.class);
                // Top banners are kept only when a data manager exists, the message body ad block
                // setting is enabled and advertising is enabled; if any of the three fails, null
                // is passed.
                BannersContent topBannersContent = (dataManager == null || !configurationHolder.getConfiguration().isMsgBodyAdBlockEnabled()
                        || !BaseSettingsActivity.isAdvertisingEnabled(getAppContext())) ? null : mTopBannersContent;
                // Bottom banners depend only on the advertising setting; the ad block
                // configuration is not checked here.
                BannersContent bottomBannersContent = BaseSettingsActivity.isAdvertisingEnabled(getAppContext()) ? mBottomBannersContent : null;
                fragment.onMessageLoaded(mMailMessageContent, topBannersContent, bottomBannersContent);
                // The event is completed only after the listener has received the message.
                onEventComplete();
            }
        }

        private class OnGetMessageErrorPending implements SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;
            private boolean mIsRetryPossible;

            OnGetMessageErrorPending(boolean isRetryPossible) {
                mIsRetryPossible = isRetryPossible;
            }

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadFailed(mIsRetryPossible);
                // Like the success action, it notifies the listener first and then completes the
                // event.
                onEventComplete();
            }
        }

        private class OnFolderAccessDeniedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2828645178678382091L;

            OnFolderAccessDeniedPending() {
            }

            /**
             * Does not call onEventComplete; in the non-dialog path, onFolderAccessDenied has
             * already set the event as logically complete.
             */
            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onFolderAccessDenied();
            }
        }
    }

    /**
     * Refreshes the attachment links of the owner's current message and updates its attachment
     * list.
     */
    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, DataManager.RefreshAttachLinksListener> {

        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // getOwnerOrThrow supplies the message content, so the refresh runs only while the
            // owner is reachable.
            getDataManagerOrThrow().refreshAttachLinks(accessCallBackHolder, getOwnerOrThrow().getMessageContent(), this);
        }

        @NonNull
        @Override
        protected DataManager.RefreshAttachLinksListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.RefreshAttachLinksListener() {
                @Override
                public void onSuccess(List<AttachLink> linkAttaches) {
                    // The links are stored before the list is rebuilt, so updateAttachesList sees
                    // the new links.
                    fragment.setLinkAttaches(linkAttaches);
                    fragment.updateAttachesList();
                }

                @Override
                public void onError() {

                }
            };
        }
    }

    /**
     * Binds one token to a click listener, so the click passes that token to onItemClicked.
     */
    private class ItemClickListener implements View.OnClickListener {

        private final EmailToken item;

        private ItemClickListener(EmailToken item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            onItemClicked(item);
        }
    }

    /**
     * Save target for an attachment: once the user has chosen a folder, it dispatches a save event
     * with the message id, account and that path.
     */
    private class AttachSaveCallback implements SaveTarget {
        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {  this.attachInfo = attachInfo;}

        @Override
        public void onPathChosen(String path) {
            dispatchAccessEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, messageContent.getId(), account, path));
        }
    }

    /**
     * Save target for an image in the message body, keyed by the image's base URL.
     */
    private class BodyImageCallback implements SaveTarget {
        private final String imageBaseUrl;

        public BodyImageCallback(String imageBaseUrl) {
            this.imageBaseUrl = imageBaseUrl;
        }

        @Override
        public void onPathChosen(String path) {
            // The file name is fixed: a chosen path of /storage/x becomes /storage/x/attach.png,
            // so saving again to the same folder uses the same name.
            dispatchAccessEvent(new LoadBodyImageEvent(MailViewFragment.this, imageBaseUrl, path + "/attach.png"));
        }
    }

}
