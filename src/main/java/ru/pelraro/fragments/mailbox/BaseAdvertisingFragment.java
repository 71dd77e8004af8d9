package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Base of the screens that show banners.
 */
public abstract class BaseAdvertisingFragment extends BaseMailFragment {

    /**
     * Names the source of a banner's ad for the banner statistics.
     */
    public static class BannerAdSourceHelper {
        /**
         * Always false; banners get no ad source here.
         */
        public boolean isEnabled() {
            return false;
        }

        /**
         * The lower-cased provider type, empty without a provider.
         */
        public String getSource(AdvertisingBanner banner) {
            // Returns an empty string, never null, when the banner has no current provider.
            return banner.getCurrentProvider() != null ? banner.getCurrentProvider().getType().toString().toLowerCase() : "";
        }
    }
}
