package ru.pelraro.mailapp.deeplink.action;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * What the screen that resolved a link does with it: opens the Intent the link leads to.
 */
public interface DeeplinkAction {
    /**
     * Launches the given Intent, which must not be null.
     */
    void startActivity(@NonNull Intent intent);
}
