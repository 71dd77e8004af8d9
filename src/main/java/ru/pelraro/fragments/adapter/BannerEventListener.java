package ru.pelraro.fragments.adapter;

import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Told when the user closes a banner of the list, by its quick action or by its own close button;
 * a screen whose banners can't be closed (the read screen's) listens to neither.
 */
public interface BannerEventListener {
    /**
     * Both default to doing nothing, so a listener overrides only the close it handles.
     */
    default void onBannerClosed(AdvertisingBanner banner) {
    }

    default void onBannerClosedAlt(AdvertisingBanner banner) {
    }
}
