/*
 * Reads ANDROID_ID from the secure system settings through the context's content resolver.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id.
 */
public class AndroidIdProvider {

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
