/*
 * Adapts a Google native app-install ad to the wrapper's asset getters and binds it into the row's
 * app-install ad view. The headline, body, call to action and images pass straight through from
 * the ad. The icon is turned into a Uri that is null when the ad has no icon. Binding hands the ad
 * to that view and shows it.
 */
package ru.pelraro.fragments.adapter.nativead;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.util.List;

import ru.pelraro.fragments.adapter.BannersAdapter;

/**
 * A loaded Google native app-install ad, shown in the row's googleAppInstallAdView.
 */
public class NativeAppInstallAdWrapper extends NativeAdWrapper {

    /**
     * Set once in the constructor; every getter and bind read this same ad.
     */
    private final NativeAppInstallAd ad;

    public NativeAppInstallAdWrapper(NativeAppInstallAd ad) {
        this.ad = ad;
    }

    @Override
    public CharSequence getTitle() {
        return ad.getHeadline();
    }

    @Override
    public CharSequence getBody() {
        return ad.getBody();
    }

    @Override
    public CharSequence getCallToAction() {
        return ad.getCallToAction();
    }

    @Override
    public Uri getIcon() {
        // uriOf gives null for a missing icon image, so callers must accept a null Uri.
        return uriOf(ad.getIcon());
    }

    @Override
    public List<NativeAd.Image> getImages() {
        return ad.getImages();
    }

    @Override
    public ViewGroup getRootContainer(BannersAdapter.NativeAdHolder holder) {
        // Must name the same view that bind fills, so a caller sizing or laying out the root
        // reaches the shown ad.
        return holder.googleAppInstallAdView;
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        holder.googleAppInstallAdView.setNativeAd(ad);
        // Only this view is made visible here; the holder's content ad view is left as it was.
        holder.googleAppInstallAdView.setVisibility(View.VISIBLE);
    }
}
