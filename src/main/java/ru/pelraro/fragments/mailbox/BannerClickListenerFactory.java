/*
 * Produces the click listener to set on the view of a given advertising banner.
 */
package ru.pelraro.fragments.mailbox;

import android.view.View;

import ru.pelraro.mailbox.content.AdvertisingBanner;

public interface BannerClickListenerFactory {
    View.OnClickListener getClickListener(AdvertisingBanner banner);
}
