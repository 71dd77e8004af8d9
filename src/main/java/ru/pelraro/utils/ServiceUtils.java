package ru.pelraro.utils;

import android.os.Build;

/**
 * What the running Android allows in starting services.
 */
public class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Before Android 8 an app in the background may still start its services with startService.
     */
    public static boolean isDirectStartAllowed() {
        // False from Android 8 on, where a background app's startService throws.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
