/*
 * Puts an ad icon from a URL into the banner row's avatar spot, if a URL was given.
 */
package ru.pelraro.fragments.adapter.viewbinder;

import android.net.Uri;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.HolderBinder;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Shows the ad's icon where a mail row has its avatar.
 */
public class CheckboxViewBinder implements HolderBinder {
    /**
     * Stays null until setIconUrl is called.
     */
    private String iconUrl;

    public static CheckboxViewBinder create(AdvertisingBanner banner) {
        return new CheckboxViewBinder();
    }

    /**
     * Returns this, so the binder can be set up in a chain right after create.
     */
    public CheckboxViewBinder setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        // With no URL set, the view keeps whatever image it already had.
        if (iconUrl != null) {
            ((BannersAdapter.CheckboxHolder) holder).checkboxView.setImageURI(Uri.parse(iconUrl));
        }
    }
}
