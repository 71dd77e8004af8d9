package ru.pelraro.mailapp.deeplink.handlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailapp.deeplink.ViewPresenter;

/**
 * One way to open a link: a presenter for the URL, or null when this handler does not take it.
 */
public interface UrlHandler {
    /**
     * Returns null when the link is not taken, so the next handler may try it.
     */
    @Nullable
    ViewPresenter handle(@NonNull String url);
}
