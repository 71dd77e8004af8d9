/*
 * Loads one appwall ad for a fixed slot and turns its banners into drawer rows. load only starts
 * the request. The result comes later through the ad's listener, which wraps the rows, or null
 * when no ad came, into a call. That call goes to the given callback, which can apply it to a
 * MyTargetAdsListener. Each from call makes a new loader.
 */
package ru.pelraro.ads;

import android.content.Context;

import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ads.callback.MyTargetAdsListener;
import ru.pelraro.fragments.adapter.AdapterMailItem;
import ru.pelraro.mailbox.content.DataManager;

/**
 * Loads the myTarget appwall ads of the mailbox drawer and hands them over as drawer rows (null when none came).
 */
public class MyTargetAdsLoader {

    private static final int APPWALL_SLOT_ID = 6590;

    private final Context context;

    private MyTargetAdsLoader(Context context) {
        // The application context is kept instead of the given one, so a pending ad request holds
        // no activity context.
        this.context = context.getApplicationContext();
    }

    public static MyTargetAdsLoader from(Context context) {
        return new MyTargetAdsLoader(context);
    }

    public void load(final DataManager.Callback<MyTargetAdsListener> callback) {
        NativeAppwallAd ad = new NativeAppwallAd(APPWALL_SLOT_ID, context);
        ad.setListener(new NativeAppwallAd.AppwallAdListener() {
            @Override
            public void onLoad(NativeAppwallAd loaded) {
                final List<AdapterMailItem> items = new ArrayList<>();
                // One row per banner, in the loaded order; an ad with no banners delivers an empty
                // list, not null.
                for (NativeAppwallBanner banner : loaded.getBanners()) {
                    items.add(new AppwallItem(banner));
                }
                deliver(callback, items);
            }

            @Override
            public void onNoAd(String reason, NativeAppwallAd failed) {
                // Null, unlike an empty list, tells the listener that no ad came at all.
                deliver(callback, null);
            }
        });
        ad.load();
    }

    private static void deliver(DataManager.Callback<MyTargetAdsListener> callback, final List<AdapterMailItem> items) {
        // The rows are captured in the call, so whoever runs the call later hands the same list to
        // the listener.
        callback.handle(new DataManager.Call<MyTargetAdsListener>() {
            @Override
            public void call(MyTargetAdsListener listener) {
                listener.onAdsLoaded(items);
            }
        });
    }

    /**
     * A drawer row showing one appwall banner.
     */
    public static class AppwallItem implements AdapterMailItem {
        private final NativeAppwallBanner banner;

        AppwallItem(NativeAppwallBanner banner) {
            this.banner = banner;
        }

        public NativeAppwallBanner getBanner() {
            return banner;
        }
    }
}
