/*
 * Converts the ads-management text of a config source into the matching
 * Configuration.AdsManagement constant.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Configuration;

public class AdsManagementMapper {
    @NonNull
    public Configuration.AdsManagement map(final StickerCatalog.ConfigSource source) {
        // The text is uppercased with the English locale first, so lowercase or mixed-case input
        // must still spell a constant name exactly.
        return Configuration.AdsManagement.valueOf(source.getAdsManagement().toUpperCase(Locale.ENGLISH));
    }
}
