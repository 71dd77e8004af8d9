/*
 * Backs a RecyclerView list of advertising banners. It keeps the ordered banner list and one
 * lazily created BannerLoader controller per banner, and it uses the ItemViewType enum to choose a
 * row layout and holder for each position. Content arrives through setContent, which drops closed
 * banners and rebuilds the list only when the set of open banners has changed. Loaders report back
 * through onBannerReady, which schedules a row refresh on the handler. Holder lifecycle callbacks
 * are routed to the controllers: binding attaches a holder, attaching to the window binds all of a
 * controller's content, and detaching releases it. Closing a banner, from a quick action or a
 * parallax close button, records an analytics event and removes the row, and the view type also
 * follows the avatar and snippet preferences.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.mailbox.AdvertisingBannerHelper;
import ru.pelraro.fragments.mailbox.BannerClickListenerFactory;
import ru.pelraro.fragments.mailbox.BaseAdvertisingFragment;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.view.ParallaxView;
import ru.pelraro.fragments.view.RoundedImageView;
import ru.pelraro.fragments.view.quickactions.QuickActions;
import ru.pelraro.fragments.view.quickactions.QuickActionView;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.fragments.view.quickactions.actions.QuickAction;
import ru.pelraro.fragments.view.quickactions.actions.QuickActionStateListener;
import ru.pelraro.fragments.view.quickactions.actions.SimpleQuickActions;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BannerDebugActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Implements the loader, event and adapter-callback interfaces so that fragments and loaders all
 * talk to one object; the callback methods near the end mostly delegate to the public setters,
 * reload and setContent.
 */
@LogConfig(logLevel = Level.D, logTag = "BannersAdapter")
public class BannersAdapter extends QuickActionsAdapter implements BannerLoader.BannerLoaderListener, BannerEventListener,
        AdsAdapter, AdapterCallbacks.AdsSwitchable, AdapterCallbacks.Reloadable, AdapterCallbacks.ContentConsumer,
        AdapterCallbacks.ClickListenerFactoryAware, AdapterCallbacks.BannerSourceAware, AdapterCallbacks.MailItemsListener {

    private static final Log LOG = Log.getLog(BannersAdapter.class);
    /**
     * Displayed banners in row order; positions, item ids and view types all index into this list,
     * and every mutation in this class is followed by a notify call so RecyclerView stays in step.
     */
    private final List<AdvertisingBanner> banners = new ArrayList<>();
    /**
     * One controller per banner, created on first lookup by getBannerView and released by clearAll
     * or releaseBannerView; being a HashMap keyed on AdvertisingBanner, lookups rely on that
     * class's equals and hashCode.
     */
    private final Map<AdvertisingBanner, BannerController> bannerViews = new HashMap<>();
    /**
     * Supplies the click listener for the close quick action; it must be set before buildActions
     * runs for a banner that can be closed.
     */
    private BannerClickListenerFactory mailItems;
    /**
     * Handed to each holder as its click handler at creation time, so holders created before it is
     * set keep whatever value it had then.
     */
    private BannerSource clickListener;
    /**
     * Copied into a controller every time getBannerView returns it, so a change reaches existing
     * controllers only on their next lookup.
     */
    private boolean adsEnabled = true;
    /**
     * Bitmask from computeAppearanceMode, 0 to 3; read by getItemViewType for ordinary banner
     * rows.
     */
    private int appearanceMode;
    /**
     * Created on the thread that constructs the adapter and bound to that thread's looper;
     * onBannerReady posts row updates through it.
     */
    private final Handler handler = new Handler();
    @Nullable
    private BannerHolder activeHolder;
    /**
     * Held weakly so the adapter does not keep the activity alive; createBannerView may therefore
     * pass a null activity to a new loader.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Kept as a field because SharedPreferences holds registered listeners only weakly, so an
     * inline listener could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Both keys feed the appearance bitmask, and a new mask can change the view
                    // type of every ordinary row, so the whole list is rebound.
                    if ("prefs_key_appearance_avatar".equals(key)
                            || "prefs_key_appearance_snippets".equals(key)) {
                        appearanceMode = computeAppearanceMode();
                        notifyDataSetChanged();
                    }
                }
            };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(QuickActionView parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Analytics
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBanner((BannerHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((BannerHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((BannerHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onHolderRecycled((BannerHolder) holder);
    }

    /**
     * Stable ids let RecyclerView match rows across full data changes by the provider id from
     * getItemId; the flag has to be set before any observer is registered, hence in the
     * constructor.
     */
    public BannersAdapter(Context context, Activity activity) {
        super(context);
        setHasStableIds(true);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registering an observer also registers the preferences listener and recomputes the mask,
        // so the mask is current before the list first asks for view types; unregistering removes
        // the listener again.
        super.registerAdapterDataObserver(observer);

        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(prefsListener);
        appearanceMode = computeAppearanceMode();
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    public void setMailItems(BannerClickListenerFactory mailItems) {
        this.mailItems = mailItems;
    }

    public void setClickListener(BannerSource sourceProvider) {
        this.clickListener = sourceProvider;
    }

    public int getBannerPosition(AdvertisingBanner banner) {
        // Returns the banner's index in the current list and throws IllegalStateException instead
        // of returning -1, so removeBanner fails loudly for a banner that is no longer shown.
        int indexOf = getBanners().indexOf(banner);
        if (indexOf == -1) {
            throw new IllegalStateException("Banner : " + banner + " doesn't exist in  current dataSet ");
        }

        return indexOf;
    }

    // Bit 0: avatars, bit 1: snippets; used as an index into the first ItemViewType values.
    private int computeAppearanceMode() {
        int mode = BaseSettingsActivity.isAvatarEnabled(getContext()) ? 1 : 0;
        // Example: avatars on and snippets on give 1 + (1 << 1) = 3, which selects
        // AVATAR_EXPAND_SNIPPET; avatars off and snippets on give 0 + 2 = 2, which selects
        // SNIPPET_NO_AVATAR.
        mode += (BaseSettingsActivity.isSnippetsEnabled(getContext()) ? 1 : 0) << 1;
        return mode;
    }

    public void reload() {
        // Empties the list and releases controllers, so rows come back only after the next
        // setContent.
        clearAll();
        notifyDataSetChanged();
    }

    public void refreshBanner(int position) {
        // Looks up, or creates, the banner's controller and asks it to refresh; an out-of-range
        // position throws from the list lookup.
        getBannerView(getBannerAt(position)).refresh();
    }

    @Override
    public int getItemViewType(int position) {
        AdvertisingBanner banner = getBannerAt(position);
        AdsProvider provider = banner.getCurrentProvider();
        // The returned value is an ItemViewType ordinal; createItemView and createHolder turn it
        // back with values()[viewType], so both sides depend on the enum's declaration order.
        return ItemViewType.find(appearanceMode, provider.getType(), provider.getBannerType()).ordinal();
    }

    private void clearAll() {
        LOG.d("clear");
        // The active parallax holder is unbound first because releaseActiveHolder looks up its
        // controller in bannerViews; after the map is cleared, that lookup would build a fresh
        // loader instead.
        releaseActiveHolder();
        banners.clear();
        for (BannerController bannerView : bannerViews.values()) {
            // Controllers that never got content are dropped from the map without a release call.
            if (bannerView.getContent() != null) {
                bannerView.release();
            }
        }
        bannerViews.clear();
    }

    private void releaseActiveHolder() {
        // Unbinds the holder from its banner's controller; getBannerView creates a controller if
        // none exists for that banner.
        if (activeHolder != null) {
            getBannerView(activeHolder.currentBanner).unbindHolder(activeHolder);
            activeHolder = null;
        }
    }

    private View inflateItemView(ItemViewType viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so the row layout's root layout parameters are not applied
        // at this point.
        return layoutInflater.inflate(viewType.getItemViewResource(), null);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        final ItemViewType itemViewType = ItemViewType.values()[viewType];
        return inflateItemView(itemViewType);
    }

    public BannerHolder createHolder(QuickActionView parent, int type) {
        // The QuickActionView parent is passed as the holder's item view, together with the
        // current clickListener and this adapter as the event listener.
        return ItemViewType.values()[type].createHolder(parent, clickListener, this);
    }

    @Override
    public long getItemId(int position) {
        AdvertisingBanner banner = banners.get(position);
        // The id comes from the banner's current provider rather than the banner itself; with
        // stable ids, two rows whose current providers share an id would be treated as the same
        // item.
        return banner.getCurrentProvider().getId();
    }

    @Override
    public QuickActions createQuickActions(int position, QuickActionStateListener listener) {
        LOG.d("create QA ActionsAdapterImpl");
        // Actions are rebuilt on every call, so they reflect the debug flag and the banner's
        // closeability at that moment.
        List<QuickAction> actions = buildActions(position);
        return new SimpleQuickActions(actions, listener);
    }

    private List<QuickAction> buildActions(int position) {
        List<QuickAction> actions = new ArrayList<>();
        AdvertisingBanner banner = getBannerAt(position);
        // Order is debug action first, then close; the list is empty when debugging is off and the
        // banner cannot be closed.
        if (BannerDebugActivity.isEnabled()) {
            actions.add(new QuickAction(R.drawable.ic_keyboard_toolbar_tabs_car, createDebugListener(banner)));
        }
        if (banner.canBeClosed()) {
            // Listener comes from the factory given to setMailItems or setClickListenerFactory.
            View.OnClickListener onClickListener = mailItems.getClickListener(banner);
            actions.add(new QuickAction(R.drawable.ic_list_banner_close_contrast, onClickListener));
        }
        return actions;
    }

    @NonNull
    private View.OnClickListener createDebugListener(AdvertisingBanner banner) {
        // The listener gets the live map rather than a controller, so it sees whatever controller
        // exists for the banner at click time.
        return new DebugClickListener(banner, bannerViews);
    }

    @Override
    public int getItemCount() {
        return getBanners().size();
    }

    private List<AdvertisingBanner> getBanners() {
        return banners;
    }

    @Analytics
    public void bindBanner(BannerHolder holder, int position) {
        // Binding runs in order: base quick-action binding, claiming the active slot for a
        // parallax holder, attaching the holder to the banner's controller, then a view event.
        super.onBindViewHolder(holder, position);

        LOG.d("bindView " + position);

        // Must come before bindHolder so that the previous parallax holder is unbound before the
        // new one is attached.
        bindActiveHolder(holder);
        getBannerView(getBannerAt(position)).bindHolder(holder);

        Context context_analytics = getContext();

        // A linked map keeps keys in insertion order: adSource, type, adIndex.
        Map<String, String> map_analytics = new LinkedHashMap<String, String>();

        BaseAdvertisingFragment.BannerAdSourceHelper sourceHelper = new BaseAdvertisingFragment.BannerAdSourceHelper();
        map_analytics.put("adSource", String.valueOf(sourceHelper.getSource(holder.getBanner())));
        boolean trackingEnabled_analytics = sourceHelper.isEnabled();

        AdvertisingBannerHelper typeHelper = new AdvertisingBannerHelper();
        map_analytics.put("type", String.valueOf(typeHelper.getBannerTypeName(holder.getBanner())));
        trackingEnabled_analytics = trackingEnabled_analytics || typeHelper.isEnabled();

        map_analytics.put("adIndex", String.valueOf(position));

        // The view event is sent only when the context is not a DetachedContext and neither
        // helper's isEnabled returned true.
        if ((!(context_analytics instanceof DetachedContext)) && (!trackingEnabled_analytics)) {

            AnalyticsTracker.getInstance(context_analytics).trackEvent("MessageList_Banner_View", map_analytics);
        }
    }

    private void bindActiveHolder(BannerHolder holder) {
        // Non-parallax holders, and a rebind of the holder already active, leave the active slot
        // untouched.
        if (holder instanceof ParallaxHolder && holder != activeHolder) {
            releaseActiveHolder();
            activeHolder = holder;
        }
    }

    public void onHolderRecycled(BannerHolder holder) {
        super.onViewRecycled(holder);
        // Clears the holder's state bundle, and in subclasses also their images, so a recycled
        // holder carries nothing over from its previous banner.
        holder.clearState();
    }

    public void onHolderAttached(BannerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attaching to the window binds all of the banner's content through its controller;
        // onHolderDetached releases that controller again.
        onBannerLoaded(holder.getBanner());
    }

    public void onHolderDetached(BannerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        onBannerDisplayed(holder.getBanner());
    }

    public AdvertisingBanner getBannerAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return banners.get(position);
    }

    @Override
    public Object getItemKey(int position) {
        // Uses the stable provider id as the quick-action key, so keys change whenever ids do.
        return getItemId(position);
    }

    protected void onBannerLoaded(AdvertisingBanner banner) {
        BannerController view = getBannerView(banner);
        view.bindAll();
    }

    protected void onBannerDisplayed(AdvertisingBanner banner) {
        BannerController view = getBannerView(banner);
        view.release();
    }

    private boolean isSameContent(BannersContent content) {

        // Compares as sets, ignoring order and duplicates; for example, a current list [A, B]
        // against open banners [B, A] counts as the same, and so does [A] against [A, A].
        List<AdvertisingBanner> openBanners = filterOpenBanners(new ArrayList<>(content.getBanners()));
        return getBanners().containsAll(openBanners) && openBanners.containsAll(getBanners());

    }

    /**
     * trackError returns a fixed error label and sets hasContent when it is given non-null
     * content.
     */
    static class AdsErrorTracker {
        private boolean hasContent;

        public String trackError(AdvertisingContent content_analytics) {
            if (content_analytics != null) {

                hasContent = true;
            }

            return "Insert_In_Messages_List";
        }

        public boolean hasContentError() {
            return hasContent;
        }
    }

    @Analytics
    public void setContent(BannersContent content) {
        // Null content throws IllegalArgumentException before anything in the adapter changes.
        if (content == null) {
            throw new IllegalArgumentException("Invalid arguments. Ads content == null");
        }

        // When the open banners match the current list in any order, the list and its controllers
        // are left untouched and only the analytics step runs.
        if (!isSameContent(content)) {
            clearAll();
            List<AdvertisingBanner> values = filterOpenBanners(new ArrayList<>(content.getBanners()));
            getBanners().addAll(values);
            // Each banner's moveToNext is called once per rebuild, after the list is filled and
            // before controllers are created.
            advanceBanners();
            // Creates a controller for every banner up front, so loaders exist before any row
            // binds.
            bindAllBanners();
            notifyDataSetChanged();
        }

        Context context_analytics = getContext();

        Map<String, String> map_analytics = new LinkedHashMap<String, String>();

        AdsErrorTracker errorTracker = new AdsErrorTracker();
        map_analytics.put("Error", String.valueOf(errorTracker.trackError(content)));
        boolean trackingEnabled_analytics = errorTracker.hasContentError();

        // Bad_Ad_Error is sent only when the context is not a DetachedContext and the tracker
        // recorded no content.
        if ((!(context_analytics instanceof DetachedContext)) && (!trackingEnabled_analytics)) {

            AnalyticsTracker.getInstance(context_analytics).trackEvent("Bad_Ad_Error", map_analytics);
        }
    }

    private void advanceBanners() {
        for (AdvertisingBanner banner : banners) {
            banner.moveToNext();
        }
    }

    private void bindAllBanners() {
        for (AdvertisingBanner banner : banners) {
            getBannerView(banner);
        }
    }

    private List<AdvertisingBanner> filterOpenBanners(List<AdvertisingBanner> banners) {
        List<AdvertisingBanner> newBanners = new ArrayList<>();
        for (AdvertisingBanner banner : banners) {
            // A close timestamp of 0 keeps the banner; any other value drops it, so a list with
            // timestamps 0, 0 and a nonzero value keeps only the first two.
            if (banner.getCloseTimestamp() == 0) {
                newBanners.add(banner);
            }
        }

        return newBanners;
    }

    private void removeBanner(AdvertisingBanner banner) {
        // The position is read before removal because the index is gone afterwards and
        // notifyItemRemoved needs the old one; a banner not in the list throws here.
        int position = getBannerPosition(banner);
        getBanners().remove(banner);
        releaseBannerView(banner);
        notifyItemRemoved(position);
    }

    private void releaseBannerView(AdvertisingBanner banner) {
        // Releases the controller only if it has content, then removes it from the map; a banner
        // without a controller is ignored.
        BannerController bannerController = bannerViews.get(banner);
        if (bannerController != null) {
            if (bannerController.getContent() != null) {
                bannerController.release();
            }
            bannerViews.remove(banner);
        }
    }

    private BannerController getBannerView(AdvertisingBanner banner) {
        // Lazily creates and caches the banner's loader, so repeated calls for the same banner
        // return the same controller.
        BannerController controller = bannerViews.get(banner);
        if (controller == null) {
            controller = createBannerView(banner);
            bannerViews.put(banner, controller);
        }

        // Applied on every lookup, not only on creation, so setAdsEnabled reaches older
        // controllers the next time they are fetched.
        controller.setEnabled(isAdsEnabled());

        return controller;
    }

    protected BannerController createBannerView(AdvertisingBanner banner) {
        // Each loader gets the banner's location and reports to this adapter through
        // onBannerReady; being protected, this is where a subclass can supply another controller.
        BannerLoader loader = new BannerLoader(
                getContext(),
                activityRef.get(),
                banner,
                banner.getBannersContent().getLocation());
        loader.setListener(this);
        return loader;
    }

    /**
     * Releases the banners of a list that is closed.
     */
    public void destroy() {
        // Same teardown as reload without the notify; a later setContent fills the adapter again.
        clearAll();
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * Reports a banner's index in the wrapped list as a string, "-1" when it is absent; isFound
     * always returns false, so it never changes the tracking flag.
     */
    static class IndexHelper {
        private final List<AdvertisingBanner> banners;

        IndexHelper(List<AdvertisingBanner> banners) {
            this.banners = banners;
        }

        public String indexOf2(AdvertisingBanner contestant) {
            return String.valueOf(banners.indexOf(contestant));
        }

        public boolean isFound() {
            return false;
        }
    }

    @Analytics
    @Override
    public void onBannerClosed(AdvertisingBanner banner) {
        // Records the close with the banner's source, index and type, then removes the row; the
        // index is read before removal, so it reflects the row that was closed.
        Context context_analytics = getContext();

        Map<String, String> map_analytics = new LinkedHashMap<String, String>();

        map_analytics.put("Action", String.valueOf("Close"));

        BaseAdvertisingFragment.BannerAdSourceHelper sourceHelper = new BaseAdvertisingFragment.BannerAdSourceHelper();
        map_analytics.put("adSource", String.valueOf(sourceHelper.getSource(banner)));
        boolean trackingEnabled_analytics = sourceHelper.isEnabled();

        IndexHelper indexHelper = new IndexHelper(getBanners());
        map_analytics.put("adIndex", String.valueOf(indexHelper.indexOf2(banner)));
        trackingEnabled_analytics = trackingEnabled_analytics || indexHelper.isFound();

        AdvertisingBannerHelper typeHelper = new AdvertisingBannerHelper();
        map_analytics.put("type", String.valueOf(typeHelper.getBannerTypeName(banner)));
        trackingEnabled_analytics = trackingEnabled_analytics || typeHelper.isEnabled();

        if ((!(context_analytics instanceof DetachedContext)) && (!trackingEnabled_analytics)) {

            AnalyticsTracker.getInstance(context_analytics).trackEvent("MessageList_Banner_Action", map_analytics);
        }
        removeBanner(banner);
    }

    @Analytics
    @Override
    public void onBannerClosedAlt(AdvertisingBanner banner) {
        // Same event as onBannerClosed but with Action CloseAlt; after the row is removed, the ads
        // manager's tracker for the banner's location records a close for its current provider and
        // requests a sync.
        Context context_analytics = getContext();

        Map<String, String> map_analytics = new LinkedHashMap<String, String>();

        map_analytics.put("Action", String.valueOf("CloseAlt"));

        BaseAdvertisingFragment.BannerAdSourceHelper sourceHelper = new BaseAdvertisingFragment.BannerAdSourceHelper();
        map_analytics.put("adSource", String.valueOf(sourceHelper.getSource(banner)));
        boolean trackingEnabled_analytics = sourceHelper.isEnabled();

        IndexHelper indexHelper = new IndexHelper(getBanners());
        map_analytics.put("adIndex", String.valueOf(indexHelper.indexOf2(banner)));
        trackingEnabled_analytics = trackingEnabled_analytics || indexHelper.isFound();

        AdvertisingBannerHelper typeHelper = new AdvertisingBannerHelper();
        map_analytics.put("type", String.valueOf(typeHelper.getBannerTypeName(banner)));
        trackingEnabled_analytics = trackingEnabled_analytics || typeHelper.isEnabled();

        if ((!(context_analytics instanceof DetachedContext)) && (!trackingEnabled_analytics)) {

            AnalyticsTracker.getInstance(context_analytics).trackEvent("MessageList_Banner_Action", map_analytics);
        }
        removeBanner(banner);
        getAdsManager2().tracker(banner.getBannersContent().getLocation()).trackAdsProviders(banner.getCurrentProvider()).close().requestSync();
    }

    private AdsManager getAdsManager2() {
        // Looks up the ads manager from the shared data manager on every call instead of caching
        // it.
        return CommonDataManager.from(getContext()).getAdsManager();
    }

    @Override
    public void onAdsDisabled(boolean disabled) {
        // The flag is inverted here: disabled set to true turns ads off for controllers on their
        // next lookup.
        setAdsEnabled(!disabled);
    }

    @Override
    public void onReload() {
        reload();
    }

    @Override
    public void onContentChanged(BannersContent content) {
        setContent(content);
    }

    @Override
    public void setClickListenerFactory(BannerClickListenerFactory factory) {
        setMailItems(factory);
    }

    @Override
    public void setBannerSource(BannerSource<BannerHolder> source) {
        setClickListener(source);
    }

    @Override
    public void onMailItemsAppeared() {
        LOG.d("OnMailItemsAppeared");
        // Rebinds every row when mail items appear.
        notifyDataSetChanged();
    }

    @Override
    public void onBannerReady(BannerLoader controller) {
        // Ignored if the loader's banner is no longer in the list.
        final int position = getBanners().indexOf(controller.getBanner());
        if (position == -1) {
            return;
        }
        // The notify is deferred to the handler's thread and runs after the current call returns,
        // so the list may have changed in the meantime.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the list has shrunk to the captured position or below.
                if (position < getItemCount()) {
                    notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Opens the banner debug screen with the controller's extras, or shows a toast when the banner
     * has no loaded controller.
     */
    private static class DebugClickListener implements View.OnClickListener {
        private final AdvertisingBanner banner;
        private final Map<AdvertisingBanner, BannerController> bannerViews;

        DebugClickListener(AdvertisingBanner banner, Map<AdvertisingBanner, BannerController> bannerViews) {
            this.banner = banner;
            this.bannerViews = bannerViews;
        }

        @Override
        public void onClick(View v) {
            Context ctx = v.getContext();
            Intent intent = new Intent(v.getContext(), BannerDebugActivity.class);
            BannerController bannerController = bannerViews.get(banner);
            if (bannerController == null || !bannerController.isLoaded()) {
                Toast.makeText(ctx, "Ads not found", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("extra_info", bannerController.getExtras());
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * Maps a row to its layout and holder class, and each constant's ordinal is the RecyclerView
     * view type. The first four constants are indexed directly by the appearance bitmask, so their
     * order must match its bits.
     */
    enum ItemViewType {
        /**
         * Mask 0, neither avatars nor snippets: one snippet line and the default margin factor.
         */
        NO_AVATAR(1, 0) {
            @LayoutRes
            @Override
            int getItemViewResource() {
                return R.layout.mail_list_banner;
            }

            @Override
            NativeAdHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {
                return new LabelHolder(parent, sourceProvider, attachedListener, mMarginFactor, mSnippetLinesCount);
            }

        },
        /**
         * Mask 1, avatars only: same line count and margin as mask 0, but uses CheckboxHolder,
         * which adds the checkbox image view to LabelHolder.
         */
        AVATAR_NO_SNIPPET(1, 0) {
            @LayoutRes
            @Override
            int getItemViewResource() {
                return R.layout.mail_list_banner_avatars;
            }

            @Override
            NativeAdHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {
                return new CheckboxHolder(parent, sourceProvider, attachedListener, mMarginFactor, mSnippetLinesCount);
            }

        },
        /**
         * Mask 2, snippets only: two snippet lines and the expanded margin factor.
         */
        SNIPPET_NO_AVATAR(2, 1) {
            @LayoutRes
            @Override
            int getItemViewResource() {
                return R.layout.mail_list_banner_snippets;
            }

            @Override
            NativeAdHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {
                return new LabelHolder(parent, sourceProvider, attachedListener, mMarginFactor, mSnippetLinesCount);
            }

        },
        /**
         * Mask 3, avatars and snippets: same line count and margin as mask 2, with the
         * CheckboxHolder layout.
         */
        AVATAR_EXPAND_SNIPPET(2, 1) {
            @LayoutRes
            @Override
            int getItemViewResource() {
                return R.layout.mail_list_banner_snippets_avatars;
            }

            @Override
            NativeAdHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {
                return new CheckboxHolder(parent, sourceProvider, attachedListener, mMarginFactor, mSnippetLinesCount);
            }
        },
        /**
         * Serves both MY_TARGET_BIG and RB_SERVER_BIG providers whatever the mask; the no-argument
         * constructor gives 0 lines and the default margin.
         */
        RB_SERVER_BIG_BANNER {
            @LayoutRes
            @Override
            int getItemViewResource() {
                return R.layout.mytarget_email_list_big_banner;
            }

            @Override
            NativeAdHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {

                return new BigBannerHolder(parent, sourceProvider, attachedListener, mMarginFactor, mSnippetLinesCount);
            }
        },
        /**
         * The only constant whose holder is not a NativeAdHolder, so the margin factor and line
         * count are not passed on.
         */
        RB_SERVER_PARALLAX_BANNER {
            @Override
            int getItemViewResource() {
                return R.layout.parallax_email_list_banner;
            }

            @Override
            BannerHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {
                return new ParallaxHolder(parent, sourceProvider, attachedListener);
            }
        },
        FACEBOOK_BIG_BANNER {
            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.facebook_email_list_big_banner;
            }

            @Override
            NativeAdHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {
                return new FacebookBannerHolder(parent, sourceProvider, attachedListener, mMarginFactor, mSnippetLinesCount);
            }
        },
        GOOGLE_BIG_BANNER {
            @Override
            int getItemViewResource() {
                return R.layout.google_email_list_big_banner;
            }

            @Override
            NativeAdHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener) {
                return new GoogleBannerHolder(parent, sourceProvider, attachedListener, mMarginFactor, mSnippetLinesCount);
            }
        };
        static final int SIMPLE_SNIPPET_LINES_COUNT = 1;
        /**
         * Evaluates to 1 << 1 = 2 lines.
         */
        static final int EXPAND_SNIPPET_LINES_COUNT = SIMPLE_SNIPPET_LINES_COUNT << 1;
        static final int DEFAULT_MARGIN_FACTOR = 0;
        static final int EXPAND_MARGIN_FACTOR = 1;
        /**
         * Per-constant settings that createHolder passes into each NativeAdHolder it builds.
         */
        protected int mSnippetLinesCount;
        protected int mMarginFactor;

        ItemViewType() {
            this(0, DEFAULT_MARGIN_FACTOR);
        }

        ItemViewType(int mSnippetLinesCount, int mMarginFactor) {
            this.mSnippetLinesCount = mSnippetLinesCount;
            this.mMarginFactor = mMarginFactor;
        }

        @LayoutRes
        abstract int getItemViewResource();

        abstract BannerHolder createHolder(ViewGroup parent, BannerSource sourceProvider, BannerEventListener attachedListener);

        public static ItemViewType find(int appearanceMode, AdsProvider.Type type, AdsProvider.BannerType bannerType) {
            // Provider type takes priority over appearance: big provider types and parallax
            // RB_SERVER banners get fixed constants, and everything else takes the mask entry.
            ItemViewType itemViewType;
            switch (type) {
                case MY_TARGET_BIG:
                case RB_SERVER_BIG:
                    itemViewType = RB_SERVER_BIG_BANNER;
                    break;
                case FACEBOOK_BIG:
                    itemViewType = FACEBOOK_BIG_BANNER;
                    break;
                case GOOGLE_BIG:
                    itemViewType = GOOGLE_BIG_BANNER;
                    break;
                case RB_SERVER:
                    // A non-parallax RB_SERVER banner has no break here and falls through into
                    // default, taking the mask entry.
                    if (bannerType == AdsProvider.BannerType.PARALLAX) {
                        itemViewType = RB_SERVER_PARALLAX_BANNER;
                        break;
                    }
                default:
                    // Example: a non-big provider with mask 2 yields values()[2],
                    // SNIPPET_NO_AVATAR; the mask must stay within 0 to 3 to land on one of the
                    // first four constants.
                    itemViewType = values()[appearanceMode];
            }
            return itemViewType;
        }
    }

    /**
     * Base for text-style banner rows: looks up the shared subject, snippet, install, progress and
     * Google ad views and switches them between the loading and content states.
     */
    public static class NativeAdHolder extends BannerHolder {
        private final int snippetLinesCount;
        private final int marginFactor;
        public TextView snippetView;
        public TextView subjectView;
        public ViewGroup rootContainer;
        public TextView googleLabelView;
        public NativeContentAdView googleContentAdView;
        public NativeAppInstallAdView googleAppInstallAdView;
        public View progressBar;
        public View baseView;
        public Button installButton;

        public NativeAdHolder(ViewGroup itemView,
                              BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener, int marginFactor, int snippetLinesCount) {
            super(itemView, clickHandler, attachedListener);
            this.marginFactor = marginFactor;
            this.snippetLinesCount = snippetLinesCount;
            // A click anywhere on the row goes to BannerHolder.onClick, which forwards it to the
            // click handler.
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bindViews() {
            rootContainer = (ViewGroup) itemView.findViewById(R.id.item_root);
            baseView = itemView.findViewById(R.id.item_view_base_internal);
            subjectView = (TextView) itemView.findViewById(R.id.subject);
            snippetView = (TextView) itemView.findViewById(R.id.snippet);
            installButton = (Button) itemView.findViewById(R.id.install);
            progressBar = itemView.findViewById(R.id.progress_bar);
            googleLabelView = (TextView) itemView.findViewById(R.id.google_ad_label);
            googleAppInstallAdView = (NativeAppInstallAdView) itemView.findViewById(R.id.google_ad_application);
            googleContentAdView = (NativeContentAdView) itemView.findViewById(R.id.google_ad_content);
        }

        public void onItemClicked() {
            // Does nothing when no handler was given.
            if (clickHandler != null) {
                clickHandler.onItemClick(this);
            }
        }

        public void showLoading() {
            // Loading hides the text and button while keeping their space (INVISIBLE), but removes
            // the Google ad views from layout (GONE).
            progressBar.setVisibility(View.VISIBLE);
            subjectView.setVisibility(View.INVISIBLE);
            snippetView.setVisibility(View.INVISIBLE);
            installButton.setVisibility(View.INVISIBLE);
            googleLabelView.setVisibility(View.INVISIBLE);
            googleAppInstallAdView.setVisibility(View.GONE);
            googleContentAdView.setVisibility(View.GONE);
        }

        public void showContent() {
            progressBar.setVisibility(View.INVISIBLE);
            subjectView.setVisibility(View.VISIBLE);
            snippetView.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.VISIBLE);
            // The Google label and ad views stay GONE in the content state too; only the subject,
            // snippet and install button become visible.
            googleLabelView.setVisibility(View.GONE);
            googleAppInstallAdView.setVisibility(View.GONE);
            googleContentAdView.setVisibility(View.GONE);
        }

        public View getRootView() {
            // contentView comes from the superclass; the big-banner holders override this to
            // return baseView.
            return contentView;
        }

        public int getMarginFactor() {
            return marginFactor;
        }

        public int getSnippetLinesCount() {
            return snippetLinesCount;
        }
    }

    /**
     * Big banner row with icon, rating, vote count and age info; its loading and content states
     * toggle only the progress bar and leave the other views as the binding code set them.
     */
    public static class BigBannerHolder extends AdBaseHolder {
        TextView appTypeView;
        RoundedImageView iconView;
        TextView additionalInfoView;
        TextView ageRestrictionView;
        RatingBar ratingBar;
        TextView voteNumberView;

        public BigBannerHolder(ViewGroup itemView, BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener, int marginFactor, int snippetLinesCount) {
            super(itemView, clickHandler, attachedListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();

            iconView = (RoundedImageView) itemView.findViewById(R.id.ad_icon);
            additionalInfoView = (TextView) itemView.findViewById(R.id.additional_info);
            ageRestrictionView = (TextView) itemView.findViewById(R.id.age_restriction);
            appTypeView = (TextView) itemView.findViewById(R.id.app_type);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ad_social_rating);
            voteNumberView = (TextView) itemView.findViewById(R.id.vote_number);

            // Rounding is applied once when the views are looked up, not on every bind.
            iconView.applyRounding();
        }

        @Override
        public View getRootView() {
            return baseView;
        }

        @Override
        public void showLoading() {

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void showContent() {

            progressBar.setVisibility(View.GONE);
        }


        @Override
        public void clearState() {
            // Images are cleared on recycle so a reused row does not show the previous banner's
            // picture.
            super.clearState();
            adImageView.setImageDrawable(null);
            iconView.setImageDrawable(null);
        }
    }

    /**
     * Row for Facebook banners with icon, main image, choices icon, social context and title, all
     * cleared of images on recycle.
     */
    public static class FacebookBannerHolder extends AdBaseHolder {
        RoundedImageView iconView;
        ImageView imageView;
        ImageView choicesView;
        TextView socialContextView;
        public TextView titleView;

        public FacebookBannerHolder(ViewGroup itemView, BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener, int marginFactor, int snippetLinesCount) {
            super(itemView, clickHandler, attachedListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();

            iconView = (RoundedImageView) itemView.findViewById(R.id.ad_icon);
            imageView = (ImageView) itemView.findViewById(R.id.ad_image);
            choicesView = (ImageView) itemView.findViewById(R.id.ad_choices);
            socialContextView = (TextView) itemView.findViewById(R.id.ad_social_context);
            titleView = (TextView) itemView.findViewById(R.id.ad_title);

            iconView.applyRounding();
        }

        @Override
        public View getRootView() {
            return baseView;
        }


        @Override
        public void showLoading() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void showContent() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void clearState() {
            super.clearState();
            iconView.setImageDrawable(null);
            imageView.setImageDrawable(null);
            choicesView.setImageDrawable(null);
        }
    }

    /**
     * Row for Google banners, with the same rating and info views as BigBannerHolder.
     */
    public static class GoogleBannerHolder extends AdBaseHolder {
        RoundedImageView iconView;
        RatingBar ratingBar;
        TextView voteNumberView;
        TextView appTypeView;
        TextView additionalInfoView;
        TextView ageRestrictionView;

        public GoogleBannerHolder(ViewGroup itemView, BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener, int marginFactor, int snippetLinesCount) {
            super(itemView, clickHandler, attachedListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();

            iconView = (RoundedImageView) itemView.findViewById(R.id.ad_icon);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ad_social_rating);
            voteNumberView = (TextView) itemView.findViewById(R.id.vote_number);
            appTypeView = (TextView) itemView.findViewById(R.id.app_type);
            additionalInfoView = (TextView) itemView.findViewById(R.id.additional_info);
            ageRestrictionView = (TextView) itemView.findViewById(R.id.age_restriction);

            iconView.applyRounding();
        }

        @Override
        public View getRootView() {
            return baseView;
        }

        @Override
        public void showLoading() {

            progressBar.setVisibility(View.VISIBLE);
            // bringToFront reorders the progress bar so it draws above its siblings in the same
            // parent while loading.
            progressBar.bringToFront();
        }

        @Override
        public void showContent() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void clearState() {
            super.clearState();
            iconView.setImageDrawable(null);
            adImageView.setImageDrawable(null);
        }
    }

    /**
     * Label row plus a rounded checkbox image that is hidden while loading and shown with the
     * content.
     */
    public static class CheckboxHolder extends LabelHolder {
        public RoundedImageView checkboxView;

        public CheckboxHolder(ViewGroup itemView, BannerSource clickHandler, BannerEventListener attachedListener, int marginFactor, int snippetLinesCount) {
            super(itemView, clickHandler, attachedListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            checkboxView = (RoundedImageView) itemView.findViewById(R.id.checkbox);
            checkboxView.applyRounding();
        }

        @Override
        public void showLoading() {
            super.showLoading();
            checkboxView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showContent() {
            super.showContent();
            checkboxView.setVisibility(View.VISIBLE);
        }

        @Override
        public void clearState() {
            super.clearState();
            checkboxView.setImageDrawable(null);
        }
    }

    /**
     * Adds a label that follows the other text views: hidden while loading and visible with the
     * content.
     */
    public static class LabelHolder extends NativeAdHolder {
        public TextView labelView;

        public LabelHolder(ViewGroup itemView, BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener, int marginFactor, int snippetLinesCount) {
            super(itemView, clickHandler, attachedListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            labelView = (TextView) itemView.findViewById(R.id.label);
        }

        @Override
        public void showContent() {
            super.showContent();
            labelView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showLoading() {
            super.showLoading();
            labelView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared base for the big-banner holders, adding a body container, ad image and error text
     * exposed through getters.
     */
    public abstract static class AdBaseHolder extends NativeAdHolder {
        RelativeLayout bodyContainer;
        ImageView adImageView;
        TextView errorTextView;

        public AdBaseHolder(ViewGroup itemView, BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener, int marginFactor, int snippetLinesCount) {
            super(itemView, clickHandler, attachedListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();

            bodyContainer = (RelativeLayout) itemView.findViewById(R.id.ad_body_container);
            adImageView = (ImageView) itemView.findViewById(R.id.ad_image);
            errorTextView = (TextView) itemView.findViewById(R.id.error_text);
        }

        public TextView getErrorTextView() {
            return errorTextView;
        }

        public ImageView getAdImageView() {
            return adImageView;
        }

        public RelativeLayout getBodyContainer() {
            return bodyContainer;
        }
    }

    /**
     * Root holder for every banner row: keeps the click handler, the adapter as event listener,
     * the current banner and a Bundle of per-row state that is cleared on recycle.
     */
    public static class BannerHolder extends QuickActionHolder implements View.OnClickListener, SwipeActionsCallback {
        final BannerSource<BannerHolder> clickHandler;
        private final BannerEventListener attachedListener;
        AdvertisingBanner currentBanner;
        int marginFactor;
        int snippetLines;
        private final Bundle stateBundle = new Bundle();

        public BannerHolder(ViewGroup itemView, BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener) {
            super(itemView);
            this.clickHandler = clickHandler;
            this.attachedListener = attachedListener;
            // Subclasses override bindViews to look up their views; it runs here, inside the
            // constructor, before any subclass constructor body.
            bindViews();
        }

        protected void bindViews() {

        }

        @Override
        public void onClick(View v) {
            // Forwards each click on the row to the click handler.
            clickHandler.onItemClick(this);
        }

        public int getSnippetLines() {
            return snippetLines;
        }

        @Override
        public void setSnippetLines(int snippetLines) {
            this.snippetLines = snippetLines;
        }

        @Override
        public void setMarginFactor(int marginFactor) {
            this.marginFactor = marginFactor;
        }

        public AdvertisingBanner getBanner() {
            return currentBanner;
        }

        public Bundle getState() {
            // Returns the live bundle, not a copy, so writes persist until clearState.
            return stateBundle;
        }

        protected BannerEventListener getAttachedListener() {
            return attachedListener;
        }

        public void clearState() {
            stateBundle.clear();
        }
    }

    /**
     * Row for parallax banners; the adapter keeps only one of these bound at a time through
     * activeHolder.
     */
    public static class ParallaxHolder extends BannerHolder {
        ParallaxView parallaxView;
        ImageView parallaxImage;
        View parallaxProgress;
        View closeButton;

        ParallaxHolder(ViewGroup itemView, BannerSource<BannerHolder> clickHandler, BannerEventListener attachedListener) {
            super(itemView, clickHandler, attachedListener);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            parallaxImage = (ImageView) itemView.findViewById(R.id.parallax_image);
            parallaxView = (ParallaxView) itemView.findViewById(R.id.parallax_view);
            parallaxProgress = itemView.findViewById(R.id.parallax_progress);
            closeButton = itemView.findViewById(R.id.close_button);
            bindCloseButton();
        }

        private void bindCloseButton() {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing goes through onBannerClosedAlt with the banner this holder currently
                    // shows, so the close is also reported to the ads manager.
                    getAttachedListener().onBannerClosedAlt(BannersAdapter.ParallaxHolder.this.currentBanner);
                }
            });
        }
    }
}
