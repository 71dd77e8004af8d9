package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Makes the binder that shows a banner of a provider's type.
 */
public class BannerBinderFactory {

    /**
     * Every call returns a new read-screen binder for the banner.
     */
    public ReadEmailBannerBinder createReadEmailBannerBinder(Context context, AdvertisingBanner banner) {
        return new ReadEmailBannerBinder(context, banner);
    }
}
