package ru.pelraro.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the settings screens; it also reads the settings that other screens follow.
 */
public abstract class BaseSettingsActivity extends AppCompatActivity {

    /**
     * Whether mail list rows show the sender's avatar (on unless switched off).
     */
    public static boolean isAvatarEnabled(Context context) {
        // Read from the default preferences on each call, so nothing is cached here; a key never
        // written counts as on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_key_appearance_avatar", true);
    }

    /**
     * Whether mail list rows show the first lines of the mail (on unless switched off).
     */
    public static boolean isSnippetsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_key_appearance_snippets", true);
    }

    /**
     * How long an edit can be undone before it goes to the server, in milliseconds (4 s unless set).
     */
    public static long getUndoDelay(Context context) {
        // Stored as a long. SharedPreferences throws ClassCastException if this key holds another
        // type, such as an int.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("prefs_key_undo_delay", 4000L);
    }

    /**
     * Whether the wave mode is switched on in the settings (off unless switched on).
     */
    public static boolean isInWaveMode(Context context) {
        // A key never written counts as off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_key_wave_mode", false);
    }

    /**
     * The width the content of a screen takes: the whole screen, in pixels.
     */
    public static float getContentWidth(Context context) {
        // The int pixel width widened to float. It follows the current orientation: on a 1080×1920
        // screen it gives 1080 in portrait and 1920 in landscape.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Whether banners are shown (on unless switched off).
     */
    public static boolean isAdvertisingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_key_advertising", true);
    }
}
