package ru.pelraro.mailbox.content.plates;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Where the show periods of one account's plates are kept: in the given preferences, or only in memory when none.
 */
public class PeriodStorage {

    @Nullable
    private final SharedPreferences preferences;

    /**
     * With null preferences the periods live only in memory and end with the process.
     */
    public PeriodStorage(@Nullable SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
