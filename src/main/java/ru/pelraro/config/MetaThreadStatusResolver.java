/*
 * Maps a flag string to a meta-thread status: the text after a single @ is trimmed and tested
 * against three patterns, and the configured default is returned when nothing matches.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Pattern;

import ru.pelraro.mailbox.content.Configuration;

public class MetaThreadStatusResolver {

    private final Pattern enabledPattern;
    private final Pattern disabledPattern;
    private final Pattern uiFlagPattern;

    private final Configuration.MetaThreadStatus defaultStatus;

    public MetaThreadStatusResolver(@NonNull Pattern enabledPattern, @NonNull Pattern disabledPattern,
                                    @NonNull Pattern uiFlagPattern,
                                    Configuration.MetaThreadStatus defaultStatus) {
        this.enabledPattern = enabledPattern;
        this.disabledPattern = disabledPattern;
        this.uiFlagPattern = uiFlagPattern;
        this.defaultStatus = defaultStatus;
    }

    /**
     * Patterns are tried in the order enabled, UI flag, disabled, and each must match the whole
     * value, so a value matching several patterns gets the first. For example, "abc@ x " yields
     * "x", which gives FORCE_ENABLED if the enabled pattern matches x.
     */
    public Configuration.MetaThreadStatus resolve(@NonNull String flags) {
        Configuration.MetaThreadStatus status = defaultStatus;
        String meta = extractMetaValue(flags);
        if (!TextUtils.isEmpty(meta)) {
            if (enabledPattern.matcher(meta).matches()) {
                status = Configuration.MetaThreadStatus.FORCE_ENABLED;
            } else if (uiFlagPattern.matcher(meta).matches()) {
                status = Configuration.MetaThreadStatus.USE_UI_FLAG;
            } else if (disabledPattern.matcher(meta).matches()) {
                status = Configuration.MetaThreadStatus.FORCE_DISABLED;
            }
        }
        return status;
    }

    @Nullable
    private String extractMetaValue(@NonNull String flags) {
        // Anything other than exactly one @ yields null. split drops trailing empty strings, so
        // "a@" gives one element and also yields null.
        String[] array = flags.split("@");
        return array.length == 2 ? array[1].trim() : null;
    }
}
