/*
 * Fills a Google banner row's icon and main image from a loaded native ad. When the ad has no icon
 * or no images, that view is left as it was.
 */
package ru.pelraro.fragments.adapter;

import android.net.Uri;

import ru.pelraro.fragments.adapter.nativead.NativeAdWrapper;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Puts a loaded Google ad's icon and first image into a big Google banner row.
 */
public class GoogleBannerDataBinder implements HolderBinder {
    private final NativeAdWrapper ad;
    private AdvertisingBanner banner;

    private GoogleBannerDataBinder(NativeAdWrapper ad) {
        this.ad = ad;
    }

    public static GoogleBannerDataBinder create(NativeAdWrapper ad) {
        return new GoogleBannerDataBinder(ad);
    }

    public GoogleBannerDataBinder setBanner(AdvertisingBanner banner) {
        this.banner = banner;
        return this;
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        // The cast throws ClassCastException for any other holder, so this binder must be
        // registered only for GoogleBannerHolder rows.
        BannersAdapter.GoogleBannerHolder googleHolder = (BannersAdapter.GoogleBannerHolder) holder;
        if (ad.getIcon() != null) {
            googleHolder.iconView.setImageURI(ad.getIcon());
        }
        if (ad.getImages() != null && !ad.getImages().isEmpty()) {
            // Only the first image of the ad is shown.
            Uri image = ad.getImages().get(0).getUri();
            googleHolder.getAdImageView().setImageURI(image);
        }
    }
}
