/*
 * Holds one resolved Intent and passes it unchanged to the DeeplinkAction given to present, so the
 * caller decides how the activity is started.
 */
package ru.pelraro.mailapp.deeplink.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.mailapp.deeplink.ViewPresenter;
import ru.pelraro.mailapp.deeplink.action.DeeplinkAction;

/**
 * Presents a link by starting the Intent it resolved to.
 */
public class IntentPresenter implements ViewPresenter {
    @NonNull
    private final Intent intent;

    public IntentPresenter(@NonNull Intent intent) {
        this.intent = intent;
    }

    @Override
    public void present(@NonNull DeeplinkAction action) {
        action.startActivity(intent);
    }
}
