package ru.pelraro.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Writes a mail's date as its reader shows it: the time for today's mails, the day and month for this year's,
 * the full date for older ones.
 */
public final class DateFormatter {

    /**
     * Keeps no state, so one shared instance serves every caller.
     */
    private static final DateFormatter INSTANCE = new DateFormatter();

    private DateFormatter() {
    }

    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    public String format(long time, Context context) {
        int flags;
        // Today's mails show only the time; earlier ones this year show day, month and time; those
        // from other years show a numeric date with the year.
        if (DateUtils.isToday(time)) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else if (isThisYear(time)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    private static boolean isThisYear(long time) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTimeInMillis(time);
        // Compares calendar years in the default time zone, so a mail from late last year switches
        // to the full date as soon as the new year begins.
        return now.get(java.util.Calendar.YEAR) == then.get(java.util.Calendar.YEAR);
    }
}
