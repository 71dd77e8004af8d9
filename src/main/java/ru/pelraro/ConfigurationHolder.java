package ru.pelraro;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.utils.Locator;

/**
 * Holds the application's current configuration; registered in the Locator by ConfigurationProvider.
 */
public abstract class ConfigurationHolder {

    public static ConfigurationHolder from(Context context) {
        return Locator.from(context).locate(ConfigurationHolder.class);
    }

    @NonNull
    public abstract Configuration getConfiguration();
}
