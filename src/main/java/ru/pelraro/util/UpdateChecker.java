package ru.pelraro.util;

import android.content.Context;

/**
 * Tells whether the app was updated since the last check.
 */
public interface UpdateChecker {

    /**
     * A call may record the check, so a second call can answer differently.
     */
    boolean isAppUpdated(Context context);
}
