package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Compares the installed version code with the one seen at the last check, and remembers the installed one.
 */
public class DefaultUpdateChecker implements UpdateChecker {

    @Override
    public boolean isAppUpdated(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info nothing is stored, and the app counts as not updated.
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored code, -1 makes the first check ever report an update.
        int lastVersionCode = preferences.getInt("last_checked_version_code", -1);
        // Stored before returning, so a second call returns false until the next update.
        preferences.edit().putInt("last_checked_version_code", versionCode).apply();
        return lastVersionCode != versionCode;
    }
}
