/*
 * Accepts any URL for which the package manager finds at least one activity for a browsable VIEW
 * Intent, and returns null otherwise. It does not test the scheme itself.
 */
package ru.pelraro.mailapp.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailapp.deeplink.ViewPresenter;
import ru.pelraro.mailapp.deeplink.presenter.IntentPresenter;
import ru.pelraro.utils.safeutils.SafePackageManager;

/**
 * Opens a link of any other scheme ({@code mailto:}, {@code tel:}, an app's own) in an app that takes it.
 */
public class CustomSchemeHandler extends BaseUrlHandler {

    public CustomSchemeHandler(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public ViewPresenter handle(@NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // withDefault(null) turns a failed query into null, which, like an empty list, means no
        // activity takes the link and no presenter is returned.
        List<?> activities = SafePackageManager.from(getContext()).queryIntentActivities(intent, 0).withDefault(null).get();
        return activities == null || activities.isEmpty() ? null : new IntentPresenter(intent);
    }
}
