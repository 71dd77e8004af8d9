/*
 * Returns a plain VIEW Intent for an http or https URL when ExternalHandlerChecker finds no app
 * for it, the reverse of AppLinkHandler's test. Unlike that handler, it adds no BROWSABLE
 * category.
 */
package ru.pelraro.mailapp.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailapp.deeplink.ExternalHandlerChecker;
import ru.pelraro.mailapp.deeplink.ViewPresenter;
import ru.pelraro.mailapp.deeplink.presenter.IntentPresenter;

/**
 * Opens an http(s) link that no app but the browsers handles in the browser.
 */
public class WebLinkHandler extends BaseUrlHandler {

    public WebLinkHandler(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public ViewPresenter handle(@NonNull String url) {
        if (isWebLink(url) && !new ExternalHandlerChecker(getContext()).hasExternalHandler(url)) {
            return new IntentPresenter(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return null;
    }
}
