// Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads.AdListener), which no reachable registry
// serves (the real SDK needs Play services): the stand-in AdLoader tells it that no ad was loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
