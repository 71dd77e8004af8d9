// Stand-in for myTarget's appwall ad loader (com.my.target.nativeads.NativeAppwallAd), which no reachable registry
// serves: load() loads no ad and tells the listener so (onNoAd) on the main thread.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

public class NativeAppwallAd {

    public interface AppwallAdListener {
        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);
    }

    private AppwallAdListener listener;

    public NativeAppwallAd(int slotId, Context context) {
    }

    public void setListener(AppwallAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAppwallAd.this);
                }
            }
        });
    }

    public List<NativeAppwallBanner> getBanners() {
        return new ArrayList<>();
    }
}
