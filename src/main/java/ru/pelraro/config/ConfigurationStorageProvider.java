/*
 * Supplies in-memory and persistent period storages for a host and password pair, plus a helpers
 * storage, and each method is declared non-null.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.plates.PeriodStorage;

public interface ConfigurationStorageProvider {

    @NonNull
    PeriodStorage getInMemoryStorage(String host, String password);

    @NonNull
    PeriodStorage getPersistentStorage(String host, String password);

    @NonNull
    HelpersStorage getHelpersStorage();
}
