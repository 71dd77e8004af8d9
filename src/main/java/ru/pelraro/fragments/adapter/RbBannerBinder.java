package ru.pelraro.fragments.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Shows a banner of the app's own ad server (RB): its title, text and button come with the banner's row in the
 * database, so the ad is there as soon as it is asked for and goes straight into the bound row (no one waits to be
 * told); a tap opens its url and is counted.
 */
public class RbBannerBinder extends BaseBannerBinder<BannersAdapter.NativeAdHolder> {

    private boolean loaded;

    RbBannerBinder(Context context, AdvertisingBanner banner, Advertising.Location location, AdapterItemsListener listener) {
        super(context, banner, location, listener);
    }

    @Override
    protected void requestAds() {
        // The banner's texts come with its database row, so asking for the ad makes it ready at
        // once, with nothing to wait for.
        loaded = true;
        setBannerState("ready");
        // With no row bound yet, there is nowhere to draw; the ad stays ready for when a row is
        // bound.
        if (getHolder() != null) {
            loadAd2();
        }
    }

    @Override
    protected boolean hasNativeAd() {
        return loaded;
    }

    @Override
    protected void loadAd2() {
        super.loadAd2();
        BannersAdapter.NativeAdHolder holder = getHolder();
        // Until requestAds has run the row shows loading; a placeholder row starts no request of
        // its own.
        if (!loaded) {
            holder.showLoading();
            if (!isPlaceholder()) {
                startLoading();
            }
            return;
        }
        holder.subjectView.setText(getAdsProvider().getTitle());
        holder.snippetView.setText(getAdsProvider().getDescription());
        holder.installButton.setText(getAdsProvider().getCtaTitle());
        holder.installButton.setEnabled(isAdEnabled());
        holder.showContent();
        attachClickListener();
    }

    @Override
    protected void onAdClicked() {
        super.onAdClicked();
        // The open is counted before the url is tried, so it counts even when no app can open it.
        CommonDataManager.from(getContext()).getAdsManager().tracker(getLocation())
                .trackAdsProviders(getAdsProvider()).open().requestSync();
        String url = getAdsProvider().getUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                // NEW_TASK lets this start from a context that is not an activity.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // No app handles the url: the tap stays counted and the state records why nothing
                // opened.
                setBannerState("no_browser");
            }
        }
    }

    @Override
    protected String getDescription() {
        return super.getDescription() + "\ntitle: " + getAdsProvider().getTitle() + "\nurl: " + getAdsProvider().getUrl();
    }
}
