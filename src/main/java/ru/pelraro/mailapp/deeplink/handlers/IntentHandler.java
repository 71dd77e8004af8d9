/*
 * Parses an intent: URI into the Intent it describes and wraps it in a presenter. Any other
 * prefix, or a URI that parseUri rejects, yields null.
 */
package ru.pelraro.mailapp.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URISyntaxException;

import ru.pelraro.mailapp.deeplink.ViewPresenter;
import ru.pelraro.mailapp.deeplink.presenter.IntentPresenter;

/**
 * Opens an {@code intent:} link as the Intent it describes, limited to browsable activities.
 */
public class IntentHandler extends BaseUrlHandler {

    public IntentHandler(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public ViewPresenter handle(@NonNull String url) {
        if (!url.startsWith("intent:")) {
            return null;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Adding CATEGORY_BROWSABLE and clearing the component and selector make the Intent
            // resolve only through the intent filters of activities that accept browsable links,
            // not through any component the URI names.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return new IntentPresenter(intent);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
