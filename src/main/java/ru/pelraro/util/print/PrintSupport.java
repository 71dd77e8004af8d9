package ru.pelraro.util.print;

import android.os.Build;

/**
 * Whether the device can print (and save as PDF): the print framework came with Android 4.4.
 */
public class PrintSupport {

    public static boolean isSupported() {
        // KITKAT is API 19; older devices lack the android.print classes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
