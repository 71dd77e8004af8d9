/*
 * Checks a URL against the configuration's trusted URL patterns and returns the key of the first
 * pattern that matches the whole URL, or null when none does.
 */
package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.ConfigurationHolder;

/**
 * Tells which of the configuration's trusted URL types a URL is.
 */
public class TrustedUrlHelper {
    private final Context context;

    public TrustedUrlHelper(Context context) {
        this.context = context;
    }

    @Nullable
    public String getUrlType(String url) {
        // The configuration is read on every call, so changes to it apply without a new helper.
        // When several patterns match, the map's iteration order decides the winner.
        for (Map.Entry<String, Pattern> entry : ConfigurationHolder.from(context).getConfiguration().getTrustedUrls().entrySet()) {
            if (entry.getValue().matcher(url).matches()) {
                return entry.getKey();
            }
        }
        return null;
    }
}
