package ru.pelraro;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.utils.Locator;

/**
 * Holds the application's current configuration; registered in the Locator by ConfigurationProvider.
 */
public abstract class ConfigurationHolder {

    public static ConfigurationHolder from(Context context) {
        // Only has a holder once ConfigurationProvider has run during MailApplication.onCreate.
        return Locator.from(context).locate(ConfigurationHolder.class);
    }

    @NonNull
    public abstract Configuration getConfiguration();

    /**
     * The load of the up-to-date configuration: done with it, or with the current one when no refresh is due.
     */
    @NonNull
    public abstract ObservableFuture<Configuration> getConfigurationCommand();
}
