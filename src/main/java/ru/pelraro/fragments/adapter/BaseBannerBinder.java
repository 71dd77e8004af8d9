/*
 * Keeps one banner's ad state and the row currently showing it. Subclasses request the ad and
 * report whether one is loaded, and once both an ad and a holder exist the registered binders copy
 * the ad into the row. The holder is attached with setHolder and dropped with release, while the
 * loaded ad and the banner state string stay with the binder. notifyBannerReady tells the items
 * listener so the list redraws its rows.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Loads the ad of one banner from its current provider and binds it into the row the banner is shown in.
 */
public abstract class BaseBannerBinder<T extends BannersAdapter.NativeAdHolder> {

    private final Context context;
    private final AdvertisingBanner banner;
    private final Advertising.Location location;
    private final AdapterItemsListener listener;
    /**
     * Applied first on every bind; dataBinders run after them on the same holder.
     */
    private final BinderRegistry binders = new BinderRegistry();
    private final BinderRegistry dataBinders = new BinderRegistry();
    /**
     * The row showing this banner now, or null between rows; attachClickListener and onAdClicked
     * use it without checking, so they need a holder set.
     */
    private T holder;
    private boolean adEnabled = true;
    private String bannerState;

    protected BaseBannerBinder(Context context, AdvertisingBanner banner, Advertising.Location location, AdapterItemsListener listener) {
        this.context = context;
        this.banner = banner;
        this.location = location;
        this.listener = listener;
    }

    protected abstract void requestAds();

    protected abstract boolean hasNativeAd();

    /**
     * Binds the row: the registered binders put a loaded ad's look and data into it.
     */
    protected void loadAd2() {
        // With no loaded ad or no row there is nothing to bind; setHolder calls this again when a
        // row arrives.
        if (hasNativeAd() && holder != null) {
            binders.bind(holder);
            dataBinders.bind(holder);
        }
    }

    /**
     * Lets go of the row; a loaded ad stays for the next one.
     */
    protected void release() {
        holder = null;
    }

    void loadIfNeeded() {
        // Requests only when no ad is loaded yet and a provider exists, so repeated calls don't
        // reload an ad already loaded.
        if (!hasNativeAd() && !isPlaceholder()) {
            requestAdLoad();
        }
    }

    void setHolder(T holder) {
        this.holder = holder;
        // Passing null just detaches the row.
        if (holder != null) {
            loadAd2();
        }
    }

    protected String getDescription() {
        return "provider: " + getAdsProvider().getType();
    }

    public Context getContext() {
        return context;
    }

    public AdvertisingBanner getBanner() {
        return banner;
    }

    public Advertising.Location getLocation() {
        return location;
    }

    public AdsProvider getAdsProvider() {
        return banner.getCurrentProvider();
    }

    public T getHolder() {
        return holder;
    }

    boolean isAdEnabled() {
        return adEnabled;
    }

    void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    /**
     * A banner without a provider only keeps its place in the list.
     */
    boolean isPlaceholder() {
        return getAdsProvider() == null;
    }

    /**
     * Unlike loadIfNeeded, marks the banner as loading first and requests even when an ad is
     * already loaded.
     */
    void startLoading() {
        setBannerState("loading");
        requestAdLoad();
    }

    void requestAdLoad() {
        requestAds();
    }

    void setBannerState(String state) {
        bannerState = state;
        // The state is also written into the current row's state bundle under "banner_state"; with
        // no row only the field keeps it.
        if (holder != null) {
            holder.getState().putString("banner_state", state);
        }
    }

    String getBannerState() {
        return bannerState;
    }

    void notifyBannerReady() {
        setBannerState("ready");
        listener.onItemsChanged();
    }

    /**
     * Takes what a previous ad left in the row away.
     */
    void resetHolder(T holder) {
        if (holder != null) {
            holder.subjectView.setText(null);
            holder.snippetView.setText(null);
            holder.installButton.setOnClickListener(null);
            // The holder itself takes row taps again in place of an ad's click listener.
            holder.itemView.setOnClickListener(holder);
        }
    }

    void setupRootContainer(ViewGroup root, T holder) {
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap on the row or its button opens the ad.
     */
    void attachClickListener() {
        // One listener serves both the row and its button, so either tap goes through onAdClicked.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        };
        holder.itemView.setOnClickListener(open);
        holder.installButton.setOnClickListener(open);
    }

    protected void onAdClicked() {
        holder.onItemClicked();
    }

    BinderRegistry getBinders() {
        return binders;
    }

    BinderRegistry getDataBinders() {
        return dataBinders;
    }

    int getTitleStyle() {
        return android.R.style.TextAppearance_Medium;
    }

    int getBodyStyle() {
        return android.R.style.TextAppearance_Small;
    }

    /**
     * The banner's place among the banners of its content.
     */
    int getPosition() {
        // Gives 0 when the banner has no content, and indexOf gives -1 when the banner is not in
        // its content's list.
        return banner.getBannersContent() == null ? 0 : banner.getBannersContent().getBanners().indexOf(banner);
    }

    /**
     * The provider the ad comes from.
     */
    int getMediation() {
        return getAdsProvider() == null ? 0 : getAdsProvider().getId();
    }

    void trackBannerShown(T holder, String network, String fields, String placementId) {
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("network", network);
        parameters.put("fields", fields);
        parameters.put("placement", placementId);
        parameters.put("position", String.valueOf(getPosition()));
        AnalyticsTracker.getInstance(context).trackEvent("Ad_Shown_Event", parameters);
    }

    static void appendField(List<String> fields, Object value, String name) {
        // Example: a value of 42 prints as "42", so its name is added; a null value adds nothing.
        if (value != null && value.toString().length() > 0) {
            fields.add(name);
        }
    }
}
