/*
 * Copies the two OAuth button flags from the source into an immutable
 * Configuration.OAuthButtonAppearance: whether to show the email, and whether to show user info
 * when there are multiple accounts.
 */
package ru.pelraro.config.dto;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Configuration;

public class OAuthButtonAppearanceMapper {

    public Configuration.OAuthButtonAppearance map(final StickerCatalog.ConfigSource.OAuthButtonSource source) {
        // Both flags are read once, at mapping time, and held in final fields, so the result does
        // not follow later changes to the source.
        return new OAuthButtonAppearanceImpl(source.isShowEmail(), source.isShowUserInfoMultipleAccs());
    }

    private static class OAuthButtonAppearanceImpl implements Configuration.OAuthButtonAppearance {
        private final boolean showEmail;
        private final boolean showUserInfoMultipleAccs;

        OAuthButtonAppearanceImpl(final boolean showEmail, final boolean showUserInfoMultipleAccs) {
            this.showEmail = showEmail;
            this.showUserInfoMultipleAccs = showUserInfoMultipleAccs;
        }

        @Override
        public boolean isShowEmail() {
            return showEmail;
        }

        @Override
        public boolean isShowUserInfoMultipleAccs() {
            return showUserInfoMultipleAccs;
        }
    }
}
