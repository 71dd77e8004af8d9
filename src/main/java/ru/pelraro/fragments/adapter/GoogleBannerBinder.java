/*
 * Loads one native Google ad for a banner slot and binds it into a NativeAdHolder. requestAds
 * starts the MailboxDataLoader, and its data callback runs loadAdInternal, which sends an AdLoader
 * request with mailbox data and account targeting and logs a request event. LoadedListener
 * receives either ad format, wraps it in a NativeAdWrapper, registers the view and data binders
 * and signals the banner is ready; loadAd2 then reaches bindView, which binds the ad and adjusts
 * margins. AdEventListener records failures, which make canLoad false, and reports analytics. Both
 * listeners hold the binder weakly, and the margin maps are static, so all binders share them.
 */
package ru.pelraro.fragments.adapter;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.adapter.nativead.NativeAdWrapper;
import ru.pelraro.fragments.adapter.nativead.NativeAppInstallAdWrapper;
import ru.pelraro.fragments.adapter.nativead.NativeContentAdWrapper;
import ru.pelraro.fragments.adapter.viewbinder.AdBaseViewBinder;
import ru.pelraro.fragments.adapter.viewbinder.CheckboxViewBinder;
import ru.pelraro.fragments.adapter.viewbinder.LabelViewBinder;
import ru.pelraro.fragments.adapter.viewbinder.NativeAdViewBinder;
import ru.pelraro.fragments.mailbox.MailboxDataLoader;
import ru.pelraro.mailbox.content.AdParamsKeys;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GoogleBannerBinder")
public class GoogleBannerBinder extends BaseBannerBinder<BannersAdapter.NativeAdHolder> {

    private static final Log LOG = Log.getLog(GoogleBannerBinder.class);

    /**
     * Shared by every binder: holds each title view's top margin as first seen by applyMargins,
     * keyed weakly so an entry goes once its view is collected.
     */
    private static final Map<View, Integer> BASE_TOP_MARGINS = new WeakHashMap<>();
    /**
     * Same as the top-margin map, but for each snippet view's bottom margin.
     */
    private static final Map<View, Integer> BASE_BOTTOM_MARGINS = new WeakHashMap<>();

    @NonNull
    private final MailboxDataLoader dataLoader;
    /**
     * Null until a load callback stores a wrapper; hasNativeAd and canLoad read it, and bindView,
     * getDescription and the binder registrations dereference it.
     */
    private NativeAdWrapper nativeAd;
    @NonNull
    private final AdEventListener adListener = new AdEventListener(this);
    @NonNull
    private final LoadedListener loadedListener = new LoadedListener(this);

    @NonNull
    private final MailboxDataLoader.DataListener dataListener = new MailboxDataLoader.DataListener() {

        @Override
        public void onDataLoaded(@NonNull Map<String, List<String>> data) {
            loadAdInternal(data);
        }
    };

    protected GoogleBannerBinder(Context context, AdvertisingBanner advertisingBanner,
                                 Advertising.Location location, AdapterItemsListener listener) {
        super(context, advertisingBanner, location, listener);
        // Field initializers run before the constructor body, so dataListener already exists when
        // the loader is created.
        dataLoader = new MailboxDataLoader(dataListener);
    }

    @Keep
    public static String getPlacementId(@Nullable AdsProvider provider) {
        if (provider == null) {
            return "/6499/example/native";
        } else {
            String id = provider.getPlacementId();
            if (TextUtils.isEmpty(id)) {
                return "/6499/example/native";
            }
            return id;
        }
    }

    @Override
    protected void loadAd2() {
        super.loadAd2();
        getHolder().showLoading();
        if (hasNativeAd()) {
            bindView();
        } else {
            // After a failed request canLoad is false, so the slot stays in "loading" instead of
            // asking again.
            if (canLoad() && !isPlaceholder()) {
                startLoading();
            } else {
                setBannerState("loading");
            }
        }
    }

    /**
     * Does nothing without a holder. Its only caller is loadAd2, and only when hasNativeAd is
     * true, which keeps nativeAd non-null in the content branch.
     */
    private void bindView() {
        if (getHolder() != null) {
            if (isPlaceholder()) {
                resetHolder(getHolder());
                setupRootContainer(getHolder().rootContainer, getHolder());
                getHolder().showLoading();
            } else {
                getHolder().showContent();
                attachClickListener();
                // clear any click listener left on the base view
                getHolder().baseView.setOnClickListener(null);
                nativeAd.bind(getHolder());

                // The install button and the base view are enabled only while isAdEnabled returns
                // true.
                getHolder().installButton.setEnabled(isAdEnabled());
                getHolder().baseView.setEnabled(isAdEnabled());

                // Runs after nativeAd.bind, so the root container, logging and margins act on
                // views already filled with the ad.
                bindHolderViews();
            }
        }
    }

    @Override
    protected void release() {
        resetHolder(getHolder());
        super.release();
    }

    @Override
    protected void requestAds() {
        dataLoader.load(getContext());
    }

    @Analytics
    private void loadAdInternal(@NonNull Map<String, List<String>> data) {
        LOG.d("loadAdInternal");
        Context context = getContext();
        String placementId = getPlacementId(getAdsProvider());
        AdLoader adLoader = new AdLoader.Builder(context, placementId)
                .forAppInstallAd(loadedListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .build())
                .forContentAd(loadedListener)
                .withAdListener(createAdListener(getPosition(), getMediation()))
                .build();
        // The request combines the loaded mailbox data with the account targeting pairs.
        GoogleAdRequest request = GoogleAdRequest.builder().setData(data).setTargeting(getFilters(context)).build();
        adLoader.loadAd(request.toAdRequest());
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("position", String.valueOf(getPosition()));
        parameters.put("mediation", String.valueOf(getMediation()));
        // A DetachedContext means there is no real context, so the analytics event is skipped.
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("Ad_Goo_Request_Event", parameters);
        }
    }

    /**
     * Builds targeting pairs from the stored user data of the current profile's account, in the
     * order age, gender, location, premium. Keys with no value are left out: if only age and
     * premium are stored, the list has two pairs.
     */
    private static List<Pair<String, String>> getFilters(Context context) {
        MailboxProfile profile = CommonDataManager.from(context).getMailboxContext().getProfile();
        Account account = new Account(profile.getLogin(), "com.my.mail");
        AccountDataStore dataStore = Authenticator.getAccountDataStore(context);
        List<Pair<String, String>> result = new ArrayList<>();
        addParam(dataStore, account, AdParamsKeys.AGE, result);
        addParam(dataStore, account, AdParamsKeys.GENDER, result);
        addParam(dataStore, account, AdParamsKeys.LOCATION, result);
        addParam(dataStore, account, AdParamsKeys.PREMIUM, result);
        return result;
    }

    /**
     * Reads the value under the key's userData name and stores it under its targeting name; null
     * or empty values add nothing.
     */
    private static void addParam(AccountDataStore dataStore, Account account, AdParamsKeys param, List<Pair<String, String>> result) {
        String value = dataStore.getUserData(account, param.userData());
        if (!TextUtils.isEmpty(value)) {
            result.add(new Pair<>(param.targeting(), value));
        }
    }

    @Override
    protected boolean hasNativeAd() {
        return nativeAd != null;
    }

    /**
     * False once an ad is held, or after the last request failed; only onAdLoaded clears the
     * failure flag.
     */
    protected boolean canLoad() {
        return !hasNativeAd() && !adListener.adFailed;
    }

    /**
     * Returns the same listener instance each time, after overwriting its position and mediation.
     */
    @NonNull
    private AdListener createAdListener(int position, int mediation) {
        return adListener.withParams(position, mediation);
    }

    protected void bindHolderViews() {
        BannersAdapter.NativeAdHolder holder = getHolder();
        setupRootContainer(nativeAd.getRootContainer(holder), holder);

        logNativeAd(nativeAd);
        applyMargins(holder);
    }

    /**
     * The icon URL is null when the ad has no icon. The main view is INVISIBLE for a placeholder,
     * and the label binder is always registered as GONE.
     */
    private void registerBinders() {
        String imageUrl = nativeAd.getIcon() != null ? nativeAd.getIcon().toString() : null;
        int visibility = isPlaceholder() ? View.INVISIBLE : View.VISIBLE;
        getBinders()
                .register(BannersAdapter.NativeAdHolder.class, NativeAdViewBinder.create(getBanner(), getContext()).setTitleStyle(getTitleStyle()).setBodyStyle(getBodyStyle()).setVisibility(visibility))
                .register(BannersAdapter.LabelHolder.class, LabelViewBinder.create(getBanner()).setVisibility(View.GONE))
                .register(BannersAdapter.CheckboxHolder.class, CheckboxViewBinder.create(getBanner()).setIconUrl(imageUrl))
                .register(BannersAdapter.AdBaseHolder.class, AdBaseViewBinder.create(getBanner(), getContext()));
    }

    /**
     * The data binders capture the current nativeAd, so both load callbacks register them again
     * after replacing the wrapper.
     */
    private void registerDataBinders() {
        getDataBinders()
                .register(BannersAdapter.NativeAdHolder.class, NativeAdDataBinder.create(nativeAd))
                .register(BannersAdapter.CheckboxHolder.class, new BannerFactory())
                .register(BannersAdapter.GoogleBannerHolder.class, GoogleBannerDataBinder.create(nativeAd).setBanner(getBanner()));
    }

    /**
     * Besides debug logging, this records the banner as shown, so a show is tracked every time
     * bindHolderViews runs.
     */
    private void logNativeAd(NativeAdWrapper nativeAd) {
        LOG.d("Subject : " + nativeAd.getTitle());
        LOG.d("Snippet : " + nativeAd.getBody());
        if (nativeAd.getImages() != null) {
            LOG.d("images url : " + Arrays.toString(nativeAd.getImages().toArray()));
        }

        if (nativeAd.getIcon() != null) {
            LOG.d("icon url : " + nativeAd.getIcon());
        }
        trackBannerShown(getHolder(), "Google", describeFields(), getPlacementId(getAdsProvider()));
    }

    @Override
    protected String getDescription() {
        return "placementId: " + getPlacementId(getAdsProvider()) + "\n" + nativeAd.describe();
    }

    /**
     * Passes the title, body, call to action and icon to appendField under the labels title,
     * snippet, btnTitle and icon, then joins the collected entries with commas.
     */
    private String describeFields() {
        ArrayList<String> fields = new ArrayList<>();
        appendField(fields, nativeAd.getTitle(), "title");
        appendField(fields, nativeAd.getBody(), "snippet");
        appendField(fields, nativeAd.getCallToAction(), "btnTitle");
        appendField(fields, nativeAd.getIcon(), "icon");
        return TextUtils.join(",", fields);
    }

    /**
     * Both deltas are pixel sizes read from dimension resources.
     */
    protected static int getTopMarginDelta(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.google_banner_margin_top_delta);
    }

    protected static int getBottomMarginDelta(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.google_banner_margin_bottom_delta);
    }

    /**
     * No extra margin is added while no ad is held.
     */
    private int topMarginDelta() {
        return hasNativeAd() ? getTopMarginDelta(getContext()) : 0;
    }

    private int bottomMarginDelta() {
        return hasNativeAd() ? getBottomMarginDelta(getContext()) : 0;
    }

    /**
     * Stores the first value seen for a view and returns it from then on. For example, a first
     * call with 8 stores 8; a later call with 20 (8 plus an earlier delta of 12) still returns 8.
     */
    private static int baseMargin(Map<View, Integer> bases, View view, int current) {
        Integer base = bases.get(view);
        if (base == null) {
            base = current;
            bases.put(view, base);
        }
        return base;
    }

    /**
     * Skipped for the GOOGLE_BIG provider. Otherwise the deltas are scaled by the holder's snippet
     * line count: a 4px delta with 2 lines adds 8px to the stored base margin.
     */
    private <T extends BannersAdapter.NativeAdHolder> void applyMargins(T holder) {
        if (getBanner().getCurrentProvider().getType() != AdsProvider.Type.GOOGLE_BIG) {
            int newTopMargin = topMarginDelta() * holder.getSnippetLinesCount();
            int newBottomMargin = bottomMarginDelta() * holder.getSnippetLinesCount();
            // новые LayoutParams создаются поверх старых
            View titleView = holder.subjectView;
            // The delta is added to the margin the view had when first seen, so repeated binds
            // on the same holder do not stack the extra margin.
            ViewGroup.MarginLayoutParams titleParams
                    = new ViewGroup.MarginLayoutParams(titleView.getLayoutParams());
            titleParams.topMargin = baseMargin(BASE_TOP_MARGINS, titleView, titleParams.topMargin) + newTopMargin;
            titleView.setLayoutParams(titleParams);

            TextView snippetView = holder.snippetView;
            ViewGroup.MarginLayoutParams snippetParams
                    = new ViewGroup.MarginLayoutParams(snippetView.getLayoutParams());
            snippetParams.bottomMargin = baseMargin(BASE_BOTTOM_MARGINS, snippetView, snippetParams.bottomMargin) + newBottomMargin;
            snippetView.setLayoutParams(snippetParams);
            snippetView.setLines(holder.getMarginFactor());
        }
    }

    /**
     * nativeAd must be set before registering binders, since both registrations read it; the ready
     * notification comes last.
     */
    public void onAppInstallAd(NativeAppInstallAd ad) {
        LOG.d("NativeAppInstallAd OK RESULT : ");
        nativeAd = new NativeAppInstallAdWrapper(ad);
        registerBinders();
        registerDataBinders();
        notifyBannerReady();
    }

    /**
     * Same sequence as for app-install ads, using the content-ad wrapper.
     */
    public void onContentAd(NativeContentAd ad) {
        LOG.d("NativeContentAd OK RESULT : ");
        nativeAd = new NativeContentAdWrapper(ad);
        registerBinders();
        registerDataBinders();
        notifyBannerReady();
    }

    /**
     * Treats the ad being opened as a click on the holder's item.
     */
    private void notifyAdOpened() {
        getHolder().onItemClicked();
    }

    private DataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }

    @Override
    void loadIfNeeded() {
        // Requests a load only while canLoad holds, which also requires that no ad is held.
        if (canLoad() && !hasNativeAd()) {
            requestAdLoad();
        }
    }

    /**
     * Holds the binder weakly, so a pending SDK callback does not keep it alive; results that
     * arrive after the binder is collected are dropped.
     */
    private static final class LoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

        private final WeakReference<GoogleBannerBinder> binderRef;

        private LoadedListener(GoogleBannerBinder binder) {
            this.binderRef = new WeakReference<>(binder);
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            GoogleBannerBinder binder = binderRef.get();
            if (binder != null) {
                binder.onAppInstallAd(ad);
            }
        }

        @Override
        public void onContentAdLoaded(NativeContentAd ad) {
            GoogleBannerBinder binder = binderRef.get();
            if (binder != null) {
                binder.onContentAd(ad);
            }
        }
    }

    /**
     * Holds the binder weakly as well; position and mediation are those from the most recent
     * withParams call and are reported in every later event.
     */
    private static class AdEventListener extends AdListener {

        private int position;
        private int mediation;
        private boolean adFailed;
        private final WeakReference<GoogleBannerBinder> binderRef;

        private AdEventListener(GoogleBannerBinder binder) {
            this.binderRef = new WeakReference<>(binder);
        }

        public AdEventListener withParams(int position, int mediation) {
            this.position = position;
            this.mediation = mediation;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public int getMediation() {
            return mediation;
        }

        @Analytics
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adFailed = false;
            Context context = getContext();
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("status", String.valueOf("ok"));
            parameters.put("position", String.valueOf(getPosition()));
            parameters.put("mediation", String.valueOf(getMediation()));
            if (!(context instanceof DetachedContext)) {
                AnalyticsTracker.getInstance(context).trackEvent("Ad_Goo_Receive_Event", parameters);
            }
        }

        @Analytics
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            LOG.d("onAdFailedToLoad errorCode = " + errorCode);
            adFailed = true;
            GoogleBannerBinder binder = binderRef.get();
            if (binder != null) {
                binder.getDataManager().getAdsManager().tracker(binder.getLocation())
                        .trackBannersContent(binder.getBanner().getBannersContent().getId())
                        .externalProviderError();
                binder.setBannerState("loading");
            }
            Context context = getContext();
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("status", String.valueOf("error"));
            parameters.put("position", String.valueOf(getPosition()));
            parameters.put("mediation", String.valueOf(getMediation()));
            parameters.put("error_code", String.valueOf(errorCode));
            if (!(context instanceof DetachedContext)) {
                AnalyticsTracker.getInstance(context).trackEvent("Ad_Goo_Receive_Event", parameters);
            }
        }

        @Override
        public void onAdOpened() {
            GoogleBannerBinder binder = binderRef.get();
            if (binder != null) {
                binder.notifyAdOpened();
            }
        }

        /**
         * Returns a DetachedContext once the binder is gone, which makes the analytics checks skip
         * their events.
         */
        Context getContext() {
            GoogleBannerBinder binder = binderRef.get();
            return binder == null ? new DetachedContext() : binder.getContext();
        }
    }
}
