// Stand-in for Google Mobile Ads' native content ad (com.google.android.gms.ads.formats.NativeContentAd), which no reachable
// registry serves: the stand-in AdLoader never delivers one, so only its assets' getters are declared.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();
}
