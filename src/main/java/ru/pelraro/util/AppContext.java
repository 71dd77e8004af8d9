package ru.pelraro.util;

import android.content.Context;

/**
 * The application's context as a service, for code that must not hold an Activity.
 */
public interface AppContext {
    /**
     * Should return a context that outlives any single Activity.
     */
    Context getContext();
}
