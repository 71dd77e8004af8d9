/*
 * Holds the context it was built with and returns that same context on every call.
 */
package ru.pelraro.util;

import android.content.Context;

public class AppContextImpl implements AppContext {
    private final Context context;

    public AppContextImpl(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
