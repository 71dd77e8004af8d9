// Stand-in for Google Mobile Ads' native app-install ad (com.google.android.gms.ads.formats.NativeAppInstallAd), which no reachable
// registry serves: the stand-in AdLoader never delivers one, so only its assets' getters are declared.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();
}
