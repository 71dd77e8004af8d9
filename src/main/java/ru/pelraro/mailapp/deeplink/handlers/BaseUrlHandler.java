/*
 * Holds the Context that subclasses use for package queries and gives the web-link handlers a
 * shared scheme test.
 */
package ru.pelraro.mailapp.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * A link handler with the context it resolves in.
 */
public abstract class BaseUrlHandler implements UrlHandler {
    @NonNull
    private final Context context;

    public BaseUrlHandler(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    protected Context getContext() {
        return context;
    }

    protected static boolean isWebLink(@NonNull String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
