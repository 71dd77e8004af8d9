/*
 * Resolves a URL asynchronously to the presenter that will display it.
 */
package ru.pelraro.mailapp.deeplink;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.ObservableFuture;

public interface UrlResolver {
    ObservableFuture<ViewPresenter> resolve(@NonNull String url);
}
