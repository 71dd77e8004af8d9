/*
 * Reads the current and total session counters from the default shared preferences, each 0 when
 * never stored. Nothing here writes them.
 */
package ru.pelraro.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's session counters, as kept in the default preferences.
 */
public final class SessionUtils {

    /**
     * Static-only class; the private constructor keeps it from being instantiated.
     */
    private SessionUtils() {
    }

    public static int getCurrentSession(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("current_session", 0);
    }

    public static int getTotalSessions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("total_sessions", 0);
    }
}
