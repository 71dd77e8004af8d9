/*
 * Checks DateFormatter.format by content rather than by exact string. A time today shows a clock
 * time without the year. A date in an earlier year shows that year.
 */
package ru.pelraro.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void todayShowsTimeOnlyAndOlderYearsShowTheYear() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        String year = String.valueOf(now.get(Calendar.YEAR));
        String today = DateFormatter.getInstance().format(now.getTimeInMillis(), context);
        // The colon marks a clock time. The formatted string doubles as the failure message.
        assertTrue(today, today.contains(":"));
        // A date in the current year leaves the year out.
        assertFalse(today, today.contains(year));

        Calendar old = Calendar.getInstance();
        // 2001 is always before the current year, so the year must appear.
        old.set(2001, Calendar.MARCH, 5, 10, 0);
        assertTrue(DateFormatter.getInstance().format(old.getTimeInMillis(), context).contains("2001"));
    }
}
