// Stand-in for Google Mobile Ads' native app-install ad view (com.google.android.gms.ads.formats.NativeAppInstallAdView), which no registry
// serves; the stand-in SDK loads no ad, so the view stays an empty frame
// that keeps the ad it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private NativeAd nativeAd;

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
