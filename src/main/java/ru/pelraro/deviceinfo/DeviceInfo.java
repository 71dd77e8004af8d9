package ru.pelraro.deviceinfo;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the servers are told about the device: its id, Android version, language and time zone.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        // Keeps the application context, so this object never holds an activity.
        this.context = context.getApplicationContext();
    }

    public String getId() {
        return new AndroidIdProvider().getAndroidId(context);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getLanguage() {
        // Only the language code, e.g. "ru", without the country.
        return Locale.getDefault().getLanguage();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
