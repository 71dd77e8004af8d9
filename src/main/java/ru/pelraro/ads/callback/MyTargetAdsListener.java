package ru.pelraro.ads.callback;

import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.fragments.adapter.AdapterMailItem;

/**
 * Told the drawer rows made of the loaded myTarget ads; null when no ad came.
 */
public interface MyTargetAdsListener {
    /**
     * An empty list means an ad loaded but carried no banners.
     */
    void onAdsLoaded(@Nullable List<AdapterMailItem> list);
}
