/*
 * Adapts a Google native content ad to the wrapper's asset getters and binds it into the row's
 * content ad view. The headline, body, call to action and images pass straight through from the
 * ad. Content ads have no icon, so the ad's logo stands in as the icon. Binding hands the ad to
 * that view and shows it.
 */
package ru.pelraro.fragments.adapter.nativead;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

import ru.pelraro.fragments.adapter.BannersAdapter;

/**
 * A loaded Google native content ad, shown in the row's googleContentAdView.
 */
public class NativeContentAdWrapper extends NativeAdWrapper {

    /**
     * Set once in the constructor; every getter and bind read this same ad.
     */
    private final NativeContentAd ad;

    public NativeContentAdWrapper(NativeContentAd ad) {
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
        // The logo plays the icon's part; uriOf gives null when the ad has no logo.
        return uriOf(ad.getLogo());
    }

    @Override
    public List<NativeAd.Image> getImages() {
        return ad.getImages();
    }

    @Override
    public ViewGroup getRootContainer(BannersAdapter.NativeAdHolder holder) {
        return holder.googleContentAdView;
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        holder.googleContentAdView.setNativeAd(ad);
        // Only this view is made visible here; the holder's app-install ad view is left as it was.
        holder.googleContentAdView.setVisibility(View.VISIBLE);
    }
}
