/*
 * Keeps the time of the last user-data refresh in the default shared preferences as epoch
 * milliseconds. Before each read it checks a stored settings version, and when that version is
 * missing or not 1 it resets the date to 0 and records version 1.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.Date;

import ru.pelraro.utils.Locator;

public class RefreshUserDataSettings {

    private static final String KEY_USER_DATA_REFRESH_DATE = "user_data_refresh_date";
    
    private static final String KEY_SETTINGS_VERSION = "user_data_settings_version";
    private static final int SETTINGS_VERSION = 1;

    private final SharedPreferences mSharedPreferences;

    public static RefreshUserDataSettings from(@NonNull Context context) {
        return Locator.from(context).locate(RefreshUserDataSettings.class);
    }

    public RefreshUserDataSettings(@NonNull Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Date getUserRefreshDate() {
        verifySettingsVersion();
        // With no stored value, or right after a reset, this yields a Date of 0 ms.
        return new Date(mSharedPreferences.getLong(KEY_USER_DATA_REFRESH_DATE, 0));
    }

    private void verifySettingsVersion() {
        final int version = mSharedPreferences.getInt(KEY_SETTINGS_VERSION, -1);
        if (version != SETTINGS_VERSION) {
            mSharedPreferences.edit()
                    .putInt(KEY_SETTINGS_VERSION, SETTINGS_VERSION)
                    .putLong(KEY_USER_DATA_REFRESH_DATE, 0)
                    .apply();
        }
    }

    /**
     * The version is checked only on read, so a date set before the first read on preferences
     * without the version key is cleared by that read.
     */
    public void setRefreshDate(@NonNull Date date) {
        mSharedPreferences
                .edit()
                .putLong(KEY_USER_DATA_REFRESH_DATE, date.getTime())
                .apply();
    }
}
