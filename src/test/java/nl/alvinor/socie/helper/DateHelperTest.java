/*
 * Checks DateHelper's date text under English resources. Recent times get relative phrases and
 * older dates an absolute format. Day names are relative to today, and two dates are compared by
 * calendar day. Times are built from the current clock, so the results depend on when the test
 * runs.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class DateHelperTest {
    private static final long MINUTE = 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    private static Date ago(long millis) {
        // Subtracts from the current time, so each call gives a moment that far in the past.
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void recentDatesAreRelativeAndOlderOnesAbsolute() {
        assertEquals("just now", DateHelper.getSimpleDateFormat(context, ago(30 * 1000L)));
        // The extra second puts each age just past a whole unit, so rounding down is tested: 61 s
        // reads "1 minute ago".
        assertEquals("1 minute ago", DateHelper.getSimpleDateFormat(context, ago(MINUTE + 1000)));
        assertEquals("5 minutes ago", DateHelper.getSimpleDateFormat(context, ago(5 * MINUTE + 1000)));
        assertEquals("3 hours ago", DateHelper.getSimpleDateFormat(context, ago(3 * 60 * MINUTE + 1000)));

        Date old = new DateTime(2021, 3, 5, 9, 7).toDate();
        // Day without a leading zero, short month name, and 24-hour time with a leading zero.
        assertEquals("5 Mar 2021, 09:07", DateHelper.getSimpleDateFormat(context, old));
        // A null date gives an empty string, not an exception.
        assertEquals("", DateHelper.getSimpleDateFormat(context, null));
    }

    @Test
    public void dayOfWeekNamesTodayAndTomorrow() {
        LocalDate today = LocalDate.now();
        assertEquals("today", DateHelper.getDayOfWeek(context, today));
        assertEquals("tomorrow", DateHelper.getDayOfWeek(context, today.plusDays(1)));
        // Other days give a lowercase weekday, the day and the full month name.
        assertEquals("friday 5 march", DateHelper.getDayOfWeek(context, new LocalDate(2021, 3, 5)));
    }

    @Test
    public void sameDayComparesCalendarDays() {
        // 00:01 and 23:59 of one day match. One minute on either side of midnight gives different
        // days, and a null date never matches.
        assertTrue(DateHelper.onSameDay(new DateTime(2021, 3, 5, 0, 1).toDate(), new DateTime(2021, 3, 5, 23, 59).toDate()));
        assertFalse(DateHelper.onSameDay(new DateTime(2021, 3, 5, 23, 59).toDate(), new DateTime(2021, 3, 6, 0, 1).toDate()));
        assertFalse(DateHelper.onSameDay(null, new Date()));
    }
}
