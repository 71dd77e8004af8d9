package ru.pelraro.utils;

import android.os.Environment;

/**
 * The state of the shared storage.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static String getExternalStorageState() {
        // One of Environment's MEDIA_ strings, such as MEDIA_MOUNTED.
        return Environment.getExternalStorageState();
    }
}
