package ru.pelraro.config;

import android.content.SharedPreferences;

/**
 * The preferences in which the configuration's helpers (hints shown once) are kept.
 */
public class HelpersStorage {

    private final SharedPreferences preferences;

    /**
     * The preferences are used as given; this class opens none itself.
     */
    public HelpersStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
