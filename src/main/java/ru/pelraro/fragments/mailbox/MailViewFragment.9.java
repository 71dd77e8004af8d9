/*
 * Shows one mail message in a web view together with a top ad banner, footer ad sections,
 * attachment actions and scroll-driven toolbar and analytics behaviour. Loading the message ends
 * in AppendScriptToMessageEvent: the data manager returns the final HTML, and its callback, only
 * while the fragment still has its view, resets and fills the web view, then shows and tracks the
 * banners. Each banner is loaded by an adapter from adsSession whose callback places the view
 * either into bannerContainer or into a footer section of footerState. Scroll listeners registered
 * in scrollRegistry under fixed positions feed banner visibility, toolbar hiding and scroll
 * analytics. Inner classes share the fragment's fields, so most of them assume the view fields are
 * set.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.ActionsAdapter;
import ru.pelraro.fragments.adapter.AdapterStateHolder;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.MessageItemsAdapter;
import ru.pelraro.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.fragments.view.AbstractMailsItemView;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.fragments.view.MailsBannerView;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.event.LoadHeaderInfoEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailViewFragmentHost;
import ru.pelraro.uikit.toolbar.scroll.ScrollableToolbar;
import ru.pelraro.uikit.toolbar.scroll.ToolbarHidePolicy;
import ru.pelraro.uikit.toolbar.scroll.ToolbarScrollController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.email.EmailToken;

/**
 * Logs at debug level under the "MailViewFragment" tag; the class serves as its own listener for
 * web view, adapter, footer, message-load and header-info callbacks.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, ActionsAdapter.Listener, MessageItemsAdapter.Listener,
        LoadSmartReplyEvent.SmartReplyCallback, MailFooterState.MailFooterCallbacks,
        MessageLoadListener, FooterSectionsManager.Listener, MailViewContract, MailViewCallbacks,
        EditModeCallbacks, BubblePopupWindow.Callback, LoadHeaderInfoEvent.Receiver {

    /**
     * Static so that the nested static event classes can log through it as well.
     */
    private static final Log LOG = Log.getLog(MailViewFragment.class);
    /**
     * Returned by BannerState.getBannerType whatever its argument, and sent as the "type" value of
     * the banner view event.
     */
    private static final String BANNER = "banner";

    private boolean retryPossible;
    private View retryButton;
    private View addContactView;
    private TextView textView;
    private View showImagesView;
    private ViewGroup bannerContainer;
    private CommonDataManager dataManager;

    /**
     * Reported by getLoadingState alongside the image loading policy.
     */
    private boolean imagesAllowed;
    private CategoryViewModel categoryModel;

    @Nullable
    private AnalyticsEventListener analyticsListener;

    /**
     * Scroll container whose scroll offset drives the toolbar policy, scroll analytics and top
     * banner bounds.
     */
    private MailMessageContainer messageContainer;
    /**
     * Null while the view does not exist; isDetachedOrNoView checks it before asynchronous
     * callbacks touch it.
     */
    private MailWebView webView;
    /**
     * Nullable until a message is loaded; setExtraHeaders falls back to an empty sender while it
     * is null.
     */
    @Nullable
    private MailMessageContent messageContent;
    /**
     * A null value means no top banner is loaded and the container is hidden.
     */
    @Nullable
    private BannersContent topBanners;
    @Nullable
    private BannersContent bottomBanners;

    private ViewGroup attachContainer;
    /**
     * Wraps the publisher ad view; its container is what initDfpBanner shows as the DFP_AD_BAR
     * footer section.
     */
    private AdBannerHolder adContainer;
    /**
     * Being non-null marks the read-email banner as set up, so initDfpBanner does its work only
     * once.
     */
    private ReadEmailBannerBinder bannersAdapter;
    private FooterSectionsManager<FooterSections> footerState;

    private String account;
    private HeaderInfo headerInfo;
    /**
     * Starts in INITIALIZATION_STARTED and changes only through applyState.
     */
    private State state = State.INITIALIZATION_STARTED;
    /**
     * Holds scroll listeners keyed by position, registered here for top, bottom and DFP ad blocks.
     */
    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    private MailActionsHelper actionHelper = new MailActionsHelper();
    private ReadEmailAdsLoader adsSession = new ReadEmailAdsLoader();

    private final AdapterStateHolder loadingPolicyFactory = new AdapterStateHolder();

    /**
     * Empty until setExtraHeaders runs; only headers stored before initDfpBanner are copied into
     * the banner binder.
     */
    @NonNull
    private Map<String, List<String>> bannerParams = Collections.emptyMap();

    /**
     * Unsubscribe takes precedence over add-contact: when both are available the footer shows
     * UNSUBSCRIBE, and when neither is, DISABLED.
     */
    private MailFooterState getMailFooterState() {
        return isUnsubscribeAvailable() ? MailFooterState.UNSUBSCRIBE
                : isAddContactAvailable() ? MailFooterState.ADD_CONTACT : MailFooterState.DISABLED;
    }

    /**
     * True when the fragment is no longer attached or its web view is gone; callbacks that arrive
     * late use this to skip touching views.
     */
    private boolean isDetachedOrNoView() {
        return !isAdded() || webView == null;
    }

    // True when the host activity currently shows this very fragment.
    private boolean isActiveFragment() {
        return getActiveFragment() == this;
    }

    /**
     * Casts the host activity to MailViewFragmentHost, so any host must implement it; returns null
     * when not added, which makes isActiveFragment false.
     */
    private MailViewFragment getActiveFragment() {
        return isAdded() ? ((MailViewFragmentHost) getActivity()).getCurrentMailViewFragment() : null;
    }

    public long getFolderId2() {
        return (getHeaderInfo2().getFolderId());
    }

    /**
     * The field is assigned before apply runs, so code reached from apply that reads state sees
     * the new state.
     */
    protected void applyState(State newState) {
        LOG.d("Apply state " + newState + " this = " + this);
        state = newState;
        newState.apply(this);
    }

    /**
     * Single-entry map keyed "message_id"; needs headerInfo to be set.
     */
    private Map<String, String> buildMessageParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("message_id", headerInfo.getMailMessageId());
        return map;
    }

    /**
     * Leaves the choice to the current state, which decides how to handle newState; unlike
     * applyState this does not assign the field itself.
     */
    private void applyPendingState2(State newState) {
        state.applyPendingState(this, newState);
    }

    /**
     * Starts the top banner load only when top content exists and the ads manager allows it for
     * the read-email screen, otherwise hides the container. The view event is logged only when the
     * fragment is attached and the banner container is visible in the active fragment at that
     * moment.
     */
    @Analytics
    private void showTopBannerAndTrack() {
        if (topBanners != null && shouldShowAds2(topBanners)) {
            loadBannerInto(topBanners, new TopBannerCallback());
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        // A DetachedContext stands in when not attached, and the event below is skipped for it.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }

        Map<String, String> map = new LinkedHashMap<String, String>();
        // BannerState inverts the visibility flag: a banner that is not visible yields isDisabled
        // true, and no event is logged.
        BannerState bannerState = new BannerState(isTopBannerVisible());
        map.put("type", String.valueOf(bannerState.getBannerType(BANNER)));
        boolean disabled = bannerState.isDisabled();
        if (!(context instanceof DetachedContext) && !disabled) {
            AnalyticsTracker.from(context).logEvent("ads_readmsg_View", map);
        }
    }

    /**
     * Unlike the top banner there is no hiding branch; the footer section appears only through
     * BottomBannerCallback.showHolder.
     */
    private void showBottomBanner() {
        if (bottomBanners != null && shouldShowAds2(bottomBanners)) {
            loadBannerInto(bottomBanners, new BottomBannerCallback());
        }
    }

    /**
     * Sum of the FAB size, two reply menu margins and the ads bottom padding; for example 56 +
     * 2×16 + 8 gives 96 pixels of footer padding.
     */
    private int getAdsFooterHeight() {
        return getResources().getDimensionPixelSize(R.dimen.fab_size_normal)
                + getResources().getDimensionPixelSize(R.dimen.reply_menu_margin) * 2
                + getResources().getDimensionPixelSize(R.dimen.ads_in_letter_bottom_padding);
    }

    /**
     * Records the visit to the read-email screen; the message callback calls it before the banner
     * checks run.
     */
    private void visitAdsScreen() {
        dataManager.getAdsManager().visitScreen(AdsManager.Screen.READ_EMAIL);
    }

    private boolean shouldShowAds2(BannersContent content) {
        return dataManager.getAdsManager().shouldShowAds(AdsManager.Screen.READ_EMAIL, content);
    }

    /**
     * Only the first banner of the content is used, because the loop breaks after starting one
     * load; an empty banner list loads nothing.
     */
    private void loadBannerInto(BannersContent content, ReadEmailAdAdapter.Callback callback) {
        for (AdvertisingBanner banner : content.getBanners()) {
            ReadEmailAdAdapter adAdapter = adsSession.createAdapter(getActivity(), banner, callback, content.getLocation());
            adAdapter.load();
            break;
        }
    }

    /**
     * Stores the selection first so that updateAttachesList draws the new attaches.
     */
    private void onAttachMoneysSelected(Collection<AttachMoney> attaches) {
        setMoneyAttaches(attaches);
        updateAttachesList();
    }

    /**
     * Needs bannerContainer to exist; false whenever this fragment is not the one the host is
     * showing.
     */
    private Boolean isTopBannerVisible() {
        return isActiveFragment() && bannerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Pairs the images-allowed flag with the string form of the preference-based loading policy.
     */
    Pair<Boolean, String> getLoadingState() {
        return new Pair<Boolean, String>(imagesAllowed, getLoadingPolicyFactory().toString());
    }

    /**
     * Reads the default shared preferences on every call, so the policy reflects the current
     * setting.
     */
    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory.from(PreferenceManager.getDefaultSharedPreferences(getAppContext()));
    }

    /**
     * Stores the headers for a later initDfpBanner, then asks for ad loading with the sender
     * address, or an empty string before content is loaded.
     */
    void setExtraHeaders(@NonNull Map<String, List<String>> params) {
        bannerParams = params;
        MailMessageContent messageContent = getMessageContent();
        submitEvent(new LoadGoogleAdsEvent(this, messageContent != null ? messageContent.getFrom() : ""));
    }

    /**
     * Message load listener whose every callback does nothing.
     */
    private static class EmptyAdsListener implements MessageLoadListener {
        @Override
        public void onMessageLoadStarted() {
        }

        @Override
        public void onMessageLoaded(MailMessageContent messageContent, @Nullable BannersContent top, @Nullable BannersContent bottom) {
        }

        @Override
        public void onMessageLoadFailed(boolean isCached) {
        }

        @Override
        public void onFolderAccessDenied() {
        }
    }

    /**
     * Sends the message HTML to the data manager to have a script appended, then shows the result
     * in the web view.
     */
    private static class AppendScriptToMessageEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AppendScriptToMessageListener> {
        private final String mHtml;

        protected AppendScriptToMessageEvent(@NonNull MailViewFragment target,
                                             @NonNull String html) {
            super(target);
            mHtml = html;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().appendScriptToMessage(mHtml, this);
        }

        @Override
        @NonNull
        protected DataManager.AppendScriptToMessageListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.AppendScriptToMessageListener() {
                @Override
                public void onCompleted(String newContent) {
                    // Everything below needs a live view; if the fragment was detached meanwhile
                    // the result is dropped.
                    if (!fragment.isDetachedOrNoView()) {
                        LOG.d("Setting message content to the WebView");
                        // Cache and history are cleared so nothing from a previously shown message
                        // stays in the web view.
                        fragment.webView.clearCache(true);
                        fragment.webView.clearHistory();
                        fragment.webView.setTag(fragment.headerInfo.getMailMessageId());

                        // The client is bound before loading the HTML so it is in place when the
                        // content loads.
                        fragment.bindWebViewContent(fragment.webView,
                                fragment.messageContent,
                                new MessageContentClient(fragment.messageContent));
                        fragment.updateInlineAttachesHint();

                        // Smart reply opening is logged only when the feature is supported for
                        // this message.
                        if (fragment.isSmartReplySupported()) {
                            fragment.logSmartReplyOpened();
                        }
                        fragment.loadHtmlContent(newContent);
                        fragment.webView.refreshDrawableState();
                        fragment.onContentLoaded();
                        // The web view becomes visible only after content is loaded; ad screen
                        // visit, banners and the shown handler follow in that order.
                        fragment.webView.setVisibility(View.VISIBLE);
                        fragment.applyUnsubscribe();
                        fragment.visitAdsScreen();
                        fragment.showTopBannerAndTrack();
                        fragment.showBottomBanner();
                        MessageShownHandler.onMessageShown(fragment);
                    }
                }
            };
        }

    }

    /**
     * Fetches ad parameters from the data manager and, if the fragment is still added, sets up the
     * DFP banner for the banner given at construction.
     */
    private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, DataManager.GetAdsParametersListener> {

        private final AdvertisingBanner mContent;

        LoadAdsParametersEvent(MailViewFragment target, AdvertisingBanner content) {
            super(target);
            mContent = content;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().getAdsParameters(this);
        }

        @NonNull
        @Override
        protected DataManager.GetAdsParametersListener getCallHandler(@NonNull final MailViewFragment target) {
            return new DataManager.GetAdsParametersListener() {
                @Override
                public void onCompleted(AdvertisingParameters adsParameters) {
                    if (target.isAdded()) {
                        target.initDfpBanner(adsParameters, mContent);
                    }
                }
            };
        }
    }

    /**
     * Shows the DFP section, builds a binder from the banner's current provider type, passes
     * parameters before setup, and registers a scroll listener under ITALIA_AD so the binder hears
     * container scrolls. Later calls do nothing once bannersAdapter is set.
     */
    private void initDfpBanner(AdvertisingParameters parameter, AdvertisingBanner banner) {
        if (!hasReadEmailBanner()) {
            footerState.showSection(adContainer.getContainer(), FooterSections.DFP_AD_BAR);
            bannersAdapter = banner.getCurrentProvider().getType().getBinderFactory().createReadEmailBannerBinder(getContext(), banner);
            bannersAdapter.setParameters(parameter);
            bannersAdapter.setup(applyExtraHeaders(ReadEmailBannerBinder.Builder.forAdView(adContainer.getAdView()).setFooter(footerState)));
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new BannerScrollListener(bannersAdapter.getBannerCallback()));
            // Pads the footer so the FAB and reply menu do not cover the ad.
            footerState.setBottomPadding(getAdsFooterHeight());
        }
    }

    /**
     * Copies every stored header with its value list into the builder; with an empty map the
     * builder comes back unchanged.
     */
    private ReadEmailBannerBinder.Builder applyExtraHeaders(@NonNull ReadEmailBannerBinder.Builder builder) {
        for (Map.Entry<String, List<String>> header : bannerParams.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        return builder;
    }

    private boolean hasReadEmailBanner() {
        return bannersAdapter != null;
    }

    /**
     * Selects an attach money by id; on success only the first returned item is passed on, while a
     * null or empty list and errors are ignored.
     */
    private static class UpdateAttachMoneyEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SelectAttachMoneyListener> {

        private static final long serialVersionUID = -6897607395798989237L;
        private final Integer mId;

        protected UpdateAttachMoneyEvent(MailViewFragment target, Integer id) {
            super(target);
            mId = id;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().selectAttachMoney(mId, this);
        }

        @NonNull
        @Override
        protected DataManager.SelectAttachMoneyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.SelectAttachMoneyListener() {

                @Override
                public void onSuccess(List<AttachMoney> attachMoneys) {
                    if (attachMoneys != null && !attachMoneys.isEmpty()) {
                        fragment.onAttachMoneysSelected(Collections.singletonList(attachMoneys.get(0)));
                    }
                }

                @Override
                public void onError() {

                }
            };
        }
    }

    /**
     * Saves an attachment to the path the user chose; needs messageContent to be set when the path
     * arrives, since its id is read then.
     */
    private class AttachSaveCallback implements SaveTarget {

        private final AttachInformation attachInfo;

        AttachSaveCallback(AttachInformation attachInfo) {
            this.attachInfo = attachInfo;
        }

        @Override
        public void onPathChosen(String path) {
            submitEvent(new SaveAttachEvent(MailViewFragment.this, attachInfo, (messageContent).getId(), account, path));
        }
    }

    /**
     * Saves a body image under the chosen folder: a path of "/sdcard/Download" gives
     * "/sdcard/Download/attach.png".
     */
    private class BodyImageCallback implements SaveTarget {

        private final String imageBaseUrl;

        public BodyImageCallback(String base) {
            imageBaseUrl = base;
        }

        @Override
        public void onPathChosen(String path) {
            submitEvent(new LoadBodyImageEvent(MailViewFragment.this, imageBaseUrl, path + "/attach.png"));
        }
    }

    /**
     * Sends the message to cloud storage on click.
     */
    private class DefaultClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveToCloud();
        }
    }

    /**
     * Opens the category change dialog in its plate view type.
     */
    private class PlateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    /**
     * Keeps the clicked token so the click handler knows which item was tapped.
     */
    private class ItemClickListener implements View.OnClickListener {

        private final EmailToken item;

        private ItemClickListener(EmailToken clickedItem) {
            item = clickedItem;
        }

        @Override
        public void onClick(View v) {
            onItemClicked(item);
        }
    }

    /**
     * Top banner callback: shows the native holder inside bannerContainer and registers bounds
     * under TOP_AD_BLOCK with the MSG_BODY location. Clicks cast the holder to NativeAdHolder and
     * go to onAdsClick.
     */
    private class TopBannerCallback implements ReadEmailAdAdapter.Callback {

        @Override
        public BannerSource<BannersAdapter.BannerHolder> getBanners() {
            return new BannerSource<BannersAdapter.BannerHolder>() {
                @Override
                public void onBannerClick(BannersAdapter.BannerHolder holder) {
                    onAdsClick(((BannersAdapter.NativeAdHolder) holder));
                }
            };
        }

        @Override
        public boolean canShow() {
            // Banners may be shown only while the fragment is attached.
            return isAdded();
        }

        @Override
        public void onLoaderReady(BannerLoader loader) {
            scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK,
                    new BannerRectProvider(getContext(), Advertising.Location.MSG_BODY, loader));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.NativeAdHolder holder) {

        }

        @Override
        public void showHolder(BannersAdapter.NativeAdHolder holder) {
            // Old views are removed first so the container holds one banner at a time.
            bannerContainer.removeAllViews();
            holder.rootContainer.setLayoutParams(createLayoutParams());
            bannerContainer.addView(holder.rootContainer);
            bannerContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void reload() {
            // Empties the container but leaves its visibility as it was.
            bannerContainer.removeAllViews();
        }

        private ViewGroup.LayoutParams createLayoutParams() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Bottom banner callback: places the holder in the BOTTOM_AD_BAR footer section and registers
     * bounds under BOTTOM_AD_BLOCK with the MESSAGEBELOW location.
     */
    private class BottomBannerCallback implements ReadEmailAdAdapter.Callback {

        /**
         * Read from resources when the callback is created, which needs the fragment attached.
         */
        private final int bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);

        @Override
        public BannerSource<BannersAdapter.BannerHolder> getBanners() {
            return new BannerSource<BannersAdapter.BannerHolder>() {
                @Override
                public void onBannerClick(BannersAdapter.BannerHolder holder) {
                    // Clicks are tracked as ad opens at the MESSAGEBELOW location.
                    trackAdsOpen(((BannersAdapter.NativeAdHolder) holder), Advertising.Location.MESSAGEBELOW);
                }
            };
        }

        @Override
        public boolean canShow() {
            return isAdded();
        }

        @Override
        public void onLoaderReady(BannerLoader loader) {
            scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK,
                    new ReadEmailBannerAdapter(getContext(), Advertising.Location.MESSAGEBELOW, loader));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.NativeAdHolder holder) {
            // The default banner gets its divider on top; the three big banner types get a
            // transparent background; other types are left as they are.
            if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
                ((MailsBannerView) holder.rootContainer.findViewById(R.id.item_view_base_internal))
                        .setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
            } else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER
                    || type == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER
                    || type == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
                holder.rootContainer.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            }
        }

        @Override
        public void showHolder(BannersAdapter.NativeAdHolder holder) {
            // The section is shown before the footer padding is raised to make room for the FAB.
            footerState.showSection(holder.rootContainer, FooterSections.BOTTOM_AD_BAR);
            footerState.setBottomPadding(getAdsFooterHeight());
        }

        @Override
        public void reload() {
            // Hides the section; the footer padding set in showHolder stays.
            footerState.hideSection(FooterSections.BOTTOM_AD_BAR);
        }
    }

    /**
     * Reports scroll depth only when an analytics listener is set: a container offset of 300 and t
     * of 50 send position 350 against the container maximum.
     */
    private class ContentScrollListener implements ScrollRegistry.OnScrollListener {
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int l, int t) {
            if (analyticsListener != null) {
                int position = messageContainer.getScrollContainerY() + t;
                int max = view.getMaxScrollContainerY();
                sendScrollAnalytics(position, max);
            }
            // Returns LISTENING so the registry keeps the listener.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Holds a hidden flag that is the inverse of the given one; a null Boolean fails when unboxed.
     */
    static class BannerState {

        private final boolean hidden;

        BannerState(Boolean state) {
            hidden = !state;
        }

        public String getBannerType(String type) {
            return BANNER;
        }

        public boolean isDisabled() {
            return hidden;
        }
    }

    /**
     * Inflates a container with no parent and puts the publisher ad view into it at full width;
     * the ad view must not already have a parent, since Android rejects adding such a view.
     */
    private static class AdBannerHolder {

        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        AdBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addPublisherView();
        }

        private void addPublisherView() {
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
     * Bottom banner bounds are taken from the rect of the footer section holding the banner view.
     */
    private class ReadEmailBannerAdapter extends BannerVisibilityListener {

        ReadEmailBannerAdapter(Context context, Advertising.Location location, BannerLoader loader) {
            super(context, location, loader);
        }

        @Override
        void applyScroll(BannersAdapter.BannerHolder bannerHolder, RectF bounds) {
            footerState.getSectionRect(bannerHolder.itemView, bounds);
        }
    }

    private class BannerRectProvider extends BannerVisibilityListener {

        BannerRectProvider(Context context, Advertising.Location location, BannerLoader loader) {
            super(context, location, loader);
        }

        /**
         * Clamps the banner rect into the visible message area: with attach bottom 1200, banner
         * height 250 and container height 1000, top is min(950, 1000) = 950 and bottom min(1200,
         * 1000) = 1000; negative values become 0.
         */
        @Override
        void applyScroll(BannersAdapter.BannerHolder bannerHolder, RectF bounds) {
            int limit = messageContainer.getHeight();
            bounds.set(attachContainer.getLeft(),
                    Math.max(0, Math.min(attachContainer.getBottom() - bannerHolder.itemView.getHeight(), limit)),
                    attachContainer.getRight(),
                    Math.max(0, Math.min(attachContainer.getBottom(), limit)));
        }
    }

    /**
     * Forwards each scroll to the DFP binder callback and keeps listening.
     */
    private static class BannerScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private ReadEmailBannerBinder.BannerCallback callback;

        BannerScrollListener(@NonNull ReadEmailBannerBinder.BannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int l, int t) {
            callback.onContainerScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Drives the toolbar from vertical scroll offsets through a ToolbarScrollController.
     */
    public static class ToolbarScrollListener implements ScrollRegistry.OnScrollListener {

        private final ToolbarScrollController bubbleAdapter;

        public ToolbarScrollListener(Context context, ScrollableToolbar controller) {
            this.bubbleAdapter = new ToolbarScrollController(context, controller);
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer mailMessageContainer, int l, int t) {
            bubbleAdapter.onScroll(t);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * The toolbar may hide when this fragment is not active, or when the scroll is away from both
     * ends. With a minimum height of 56, offset 30 is near the top; with maximum 2000, offset 1960
     * exceeds 1944 and is near the bottom, so neither lets it hide.
     */
    private class ToolbarScrollState implements ToolbarHidePolicy {

        @Override
        public boolean canHide() {
            return !isActiveFragment() || (!isNearTop() && !isNearBottom());
        }

        public boolean isNearTop() {
            return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
        }

        public boolean isNearBottom() {
            return (messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext()))
                    < messageContainer.getScrollContainerY();
        }

        private int getToolbarMinHeight(Context context) {
            return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }
    }

    /**
     * Footer sections, each carrying a delegate; BLANK_FRAME uses a blank delegate and every other
     * constant its own BaseFooterDelegate.
     */
    enum FooterSections implements FooterDelegate.FooterDelegateProvider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new FooterDelegate.BlankFooterDelegate());

        @NonNull
        private final FooterDelegate mDelegate;

        FooterSections(@NonNull FooterDelegate delegate) {
            mDelegate = delegate;
        }

        /**
         * Gives each constant declared without arguments its own BaseFooterDelegate instance.
         */
        FooterSections() {
            this(new FooterDelegate.BaseFooterDelegate());
        }

        @Override
        @NonNull
        public FooterDelegate getDelegate() {
            return mDelegate;
        }
    }

}
