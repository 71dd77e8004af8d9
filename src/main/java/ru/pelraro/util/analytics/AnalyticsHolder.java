/*
 * Keeps one shared instance tied to the application context. It wraps an uncaught exception
 * handler so that each crash increments a counter in this class's own preferences file before the
 * wrapped handler runs.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's crash bookkeeping for analytics: counts crashes in its preferences before the wrapped handler runs.
 */
public class AnalyticsHolder {
    private static final String PREFS = "analytics_holder";
    private static final String CRASH_COUNT = "crash_count";
    private static AnalyticsHolder instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AnalyticsHolder(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AnalyticsHolder get(Context context) {
        // A new instance replaces the old one when none exists or when the held context is not the
        // same object as the current application context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AnalyticsHolder(context.getApplicationContext());
        }
        return instance;
    }

    public Thread.UncaughtExceptionHandler wrap(final Thread.UncaughtExceptionHandler handler) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // commit writes synchronously, unlike apply, so the new count is stored before
                // control passes on, even if the process ends right after. Example: a stored 2
                // becomes 3.
                preferences.edit().putInt(CRASH_COUNT, preferences.getInt(CRASH_COUNT, 0) + 1).commit();
                // Every crash still reaches the wrapped handler, which must not be null.
                handler.uncaughtException(thread, throwable);
            }
        };
    }
}
