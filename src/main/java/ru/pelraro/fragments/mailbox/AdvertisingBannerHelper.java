/*
 * Returns a fixed disabled flag and gives a banner's type name in lower case, or an empty string
 * when the banner has no current provider.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.AdvertisingBanner;

public class AdvertisingBannerHelper {
    public boolean isEnabled() {
        return false;
    }

    public String getBannerTypeName(AdvertisingBanner banner) {
        return banner.getCurrentProvider() != null ? banner.getCurrentProvider().getBannerType().toString().toLowerCase() : "";
    }
}
