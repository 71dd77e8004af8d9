package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How many times each account entered the app, kept per account and month in the preferences
 * {@code entrance_counter}.
 */
public class EntranceCounter {

    private final SharedPreferences mPreferences;

    private EntranceCounter(Context context) {
        mPreferences = context.getSharedPreferences("entrance_counter", Context.MODE_PRIVATE);
    }

    public static EntranceCounter from(Context context) {
        // Application context, so the counter holds on to no Activity.
        return new EntranceCounter(context.getApplicationContext());
    }

    public int getMonthlyEntranceCount(String login) {
        String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
        // Key is the login, an underscore and the month as yyyyMM, so counts restart at 0 each
        // month; Locale.US keeps the digits Latin.
        return mPreferences.getInt(login + "_" + month, 0);
    }
}
