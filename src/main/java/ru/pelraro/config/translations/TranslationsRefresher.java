/*
 * On each updateTranslations call, decides whether cached translations are fresh enough to apply
 * or a network fetch is needed. The cache is read synchronously. A network result arrives on the
 * main thread; it is then saved back through the cache commands, time-stamped in the default
 * shared preferences, and installed into the application's MailResources.
 */
package ru.pelraro.config.translations;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.content.cache.MailResources;

public class TranslationsRefresher {

    private static final long REFRESH_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);
    private Context context;
    private final ArbiterFactory arbiter;
    private TranslationCommands cache;
    private TranslationCommands network;

    public TranslationsRefresher(Context context, TranslationCommands cache, TranslationCommands network) {
        this.context = context;
        arbiter = ArbiterFactory.getInstance(context);
        this.cache = cache;
        this.network = network;

    }

    public void updateTranslations() {
        final TranslationsResult cached = loadCached();
        if (isStale(cached)) {
            fetchFromNetwork();
        } else {
            applyTranslations(cached);
        }
    }

    @Nullable
    private TranslationsResult loadCached() {
        final TranslationsResult cached;
        try {
            // Waits at most one second for the cache; a timeout, an interruption or a failure
            // counts as having no cache.
            cached = (TranslationsResult) cache.createLoadCommand().execute(arbiter).get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return null;
        }
        return cached;
    }

    private boolean isStale(final TranslationsResult cached) {
        // With no stored time the value is -1, and -1 plus one day is below the current time, so
        // the cache is stale. When the cache is stale, its entries are not applied while the fetch
        // runs.
        return cached == null || getLastRequestTime() + REFRESH_INTERVAL_MS < System.currentTimeMillis();
    }

    private void applyTranslations(final TranslationsResult cached) {
        MailResources resources = ((MailApplication) context.getApplicationContext()).getResources();
        resources.invalidateStrings();
        resources.putStrings(cached.getEntries());
    }


    private void fetchFromNetwork() {
        network.createLoadCommand().execute(arbiter).observe(MainThreadExecutors.getMainThreadExecutor(), new DoneObserver() {
            @Override
            public void onDone(final Object result) {
                onFetched((TranslationsResult) result);
            }

            public void onFetched(final TranslationsResult result) {
                // A null result saves nothing and leaves the request time unchanged, so the next
                // call fetches again.
                if (result != null) {
                    // The save command is started without waiting for its result, and the request
                    // time is recorded whether or not the save works.
                    cache.createSaveCommand(result).execute(arbiter);
                    saveRequestTime();
                    applyTranslations(result);
                }
            }
        });
    }

    private long getLastRequestTime() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_trans_request", -1l);
    }

    private void saveRequestTime() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("last_trans_request", System.currentTimeMillis()).apply();
    }

}
