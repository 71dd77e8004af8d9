package ru.pelraro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings kept in its default preferences.
 */
public class AppSettings {

    static final String PREF_REQUEST_LIMIT = "request_limit";
    private static final int DEFAULT_REQUEST_LIMIT = 100;

    private final SharedPreferences mPreferences;

    private AppSettings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppSettings from(Context context) {
        return new AppSettings(context);
    }

    /**
     * The most mails one server request asks for.
     */
    public int getRequestLimit() {
        // Gives 100 while the preference is unset; a value stored under this key as another type
        // makes getInt throw.
        return mPreferences.getInt(PREF_REQUEST_LIMIT, DEFAULT_REQUEST_LIMIT);
    }
}
