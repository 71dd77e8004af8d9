/*
 * Builds a browsable VIEW Intent for an http or https URL only when ExternalHandlerChecker finds
 * an app for it. WebLinkHandler tests the negated condition.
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
 * Hands an http(s) link that another app handles to that app.
 */
public class AppLinkHandler extends BaseUrlHandler {

    public AppLinkHandler(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public ViewPresenter handle(@NonNull String url) {
        // A URL of another scheme returns null before the package check runs.
        if (isWebLink(url) && new ExternalHandlerChecker(getContext()).hasExternalHandler(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            return new IntentPresenter(intent);
        }
        return null;
    }
}
