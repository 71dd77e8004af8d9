// Stand-in for Google Mobile Ads' native ad base (com.google.android.gms.ads.formats.NativeAd), which no reachable
// registry serves: an image asset is its url.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
