/*
 * Returns a fixed disabled flag and names a holder's style "parallax" for a ParallaxHolder, or an
 * empty string for any other holder.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.adapter.BannersAdapter;

public class ParallaxBannerHelper {
    public boolean isEnabled() {
        return false;
    }

    public String getBannerStyle(BannersAdapter.BannerHolder holder) {
        return holder instanceof BannersAdapter.ParallaxHolder ? "parallax" : "";
    }
}
