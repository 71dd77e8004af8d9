package ru.pelraro.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * The threads settings of each account as the settings screen keeps them: whether mails are grouped in threads
 * (the server tells it with each folder load) and whether the inbox groups mails in meta threads (unless the
 * account chose otherwise, it does when mails are grouped in threads).
 */
public class ThreadPreferenceActivity {

    /**
     * Per-account keys are built by appending the login, so "threads_enabled_" + "user" gives
     * "threads_enabled_user".
     */
    private static final String PREF_THREADS = "threads_enabled_";
    private static final String PREF_META_THREADS = "meta_threads_enabled_";

    public static boolean isThreadModeEnabled(Context context, String account) {
        // False for an account that was never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_THREADS + account, false);
    }

    public static void setThreadModeEnabled(Context context, String account, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_THREADS + account, enabled).apply();
    }

    public static boolean isMetaThreadsEnabled(Context context, MailboxProfile profile) {
        // Keyed by the profile login, the same string the thread key uses. With no meta-thread
        // value stored, it follows the account's thread mode.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_META_THREADS + profile.getLogin(),
                isThreadModeEnabled(context, profile.getLogin()));
    }
}
