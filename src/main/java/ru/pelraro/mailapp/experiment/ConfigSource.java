/*
 * Looks up the configuration through ConfigurationHolder on every call instead of caching it, so
 * callers always get whatever the holder currently returns.
 */
package ru.pelraro.mailapp.experiment;

import android.content.Context;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.mailbox.content.Configuration;

/**
 * The app's current configuration, read when asked.
 */
class ConfigSource {

    private final Context context;

    public ConfigSource(Context context) {
        this.context = context;
    }

    public Configuration getConfiguration() {
        return ConfigurationHolder.from(context).getConfiguration();
    }
}
