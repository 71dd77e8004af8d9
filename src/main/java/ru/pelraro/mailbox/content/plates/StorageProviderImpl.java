/*
 * Supplies configuration storages for an account given by host and password. In-memory period
 * storages are cached in one process-wide map and shared by every provider instance. Persistent
 * storages and the helpers storage wrap SharedPreferences, and each call creates a new wrapper.
 */
package ru.pelraro.mailbox.content.plates;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.config.ConfigurationStorageProvider;
import ru.pelraro.config.HelpersStorage;

/**
 * Gives a stored configuration its storages: per-account period storages, in memory (kept for the process) or in
 * the app's preferences, and the helpers storage.
 */
public class StorageProviderImpl implements ConfigurationStorageProvider {

    /**
     * Static, so every provider instance shares it; each access is guarded by synchronizing on the
     * map itself.
     */
    private static final Map<String, PeriodStorage> IN_MEMORY = new HashMap<>();

    private final Context context;

    private StorageProviderImpl(Context context) {
        this.context = context;
    }

    public static StorageProviderImpl from(Context context) {
        // Only the application context is kept, so a provider made from an activity does not hold
        // on to that activity.
        return new StorageProviderImpl(context.getApplicationContext());
    }

    @NonNull
    @Override
    public PeriodStorage getInMemoryStorage(String host, String password) {
        synchronized (IN_MEMORY) {
            // The key joins host and password with a newline; for example, host "h" and password
            // "p" give "h\np", so an equal pair gets back the same PeriodStorage.
            PeriodStorage storage = IN_MEMORY.get(host + '\n' + password);
            if (storage == null) {
                storage = new PeriodStorage(null);
                IN_MEMORY.put(host + '\n' + password, storage);
            }
            return storage;
        }
    }

    @NonNull
    @Override
    public PeriodStorage getPersistentStorage(String host, String password) {
        // Only the host names the preferences file, so two accounts on one host with different
        // passwords read the same file.
        return new PeriodStorage(context.getSharedPreferences("plates_periods_" + host, Context.MODE_PRIVATE));
    }

    @NonNull
    @Override
    public HelpersStorage getHelpersStorage() {
        return new HelpersStorage(context.getSharedPreferences("configuration_helpers", Context.MODE_PRIVATE));
    }
}
