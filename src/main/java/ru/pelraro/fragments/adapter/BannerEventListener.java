package ru.pelraro.fragments.adapter;

import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Told when the user closes a banner of the list, by its quick action or by its own close button.
 */
public interface BannerEventListener {
    void onBannerClosed(AdvertisingBanner banner);

    void onBannerClosedAlt(AdvertisingBanner banner);
}
