package ru.pelraro.mailapp.deeplink;

import android.support.annotation.NonNull;

import ru.pelraro.mailapp.deeplink.action.DeeplinkAction;

/**
 * What a resolved link leads to, shown through the caller's action.
 */
public interface ViewPresenter {
    /**
     * Shows the resolved target through the given non-null action.
     */
    void present(@NonNull DeeplinkAction action);
}
