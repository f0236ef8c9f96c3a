/*
 * Checks EventHelper's text for event times, whether an event shows on a given day, and who may
 * register. Events come from event() with March 2021 DateTimes in the default time zone. setUp
 * makes English the default Locale because month names depend on it, and tearDown puts the earlier
 * default back so other tests keep their locale.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import nl.alvinor.socie.model.Event;

@RunWith(RobolectricTestRunner.class)
public class EventHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Locale defaultLocale;

    @Before
    public void setUp() {
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    private static Event event(DateTime begin, DateTime end) {
        Event event = new Event();
        event.beginDate = begin.toDate();
        // A null end leaves endDate null, the case of an event with only a start.
        event.endDate = end != null ? end.toDate() : null;
        return event;
    }

    private static DateTime march(int day, int hour, int minute) {
        return new DateTime(2021, 3, day, hour, minute);
    }

    @Test
    public void displayDateTimeInAListing() {
        // A null third argument means a listing rather than one particular day. Without an end,
        // only the start time shows.
        assertEquals("09:30", EventHelper.getDisplayDateTime(context, event(march(5, 9, 30), null), null));
        // An end equal to the begin reads as "Until" that time.
        assertEquals("Until 09:30", EventHelper.getDisplayDateTime(context, event(march(5, 9, 30), march(5, 9, 30)), null));
        assertEquals("5 March 09:00 - 11:00", EventHelper.getDisplayDateTime(context, event(march(5, 9, 0), march(5, 11, 0)), null));
        // 00:00 to 23:59 on one day counts as all day. Across several days, the same times give
        // just the date range.
        assertEquals("All day", EventHelper.getDisplayDateTime(context, event(march(5, 0, 0), march(5, 23, 59)), null));
        assertEquals("5 March - 7 March", EventHelper.getDisplayDateTime(context, event(march(5, 0, 0), march(7, 23, 59)), null));
        // A span across midnight that has times shows both dates with their times.
        assertEquals("5 March 22:00 - 6 March 02:00", EventHelper.getDisplayDateTime(context, event(march(5, 22, 0), march(6, 2, 0)), null));
    }

    @Test
    public void displayDateTimeForOneDayOfAMultiDayEvent() {
        Event event = event(march(5, 10, 0), march(7, 18, 0));
        // For a given day of a multi-day event, the first day shows the start time and the last
        // day shows "until" with the end time, in lowercase unlike the listing's "Until".
        assertEquals("10:00", EventHelper.getDisplayDateTime(context, event, march(5, 0, 0)));
        assertEquals("until 18:00", EventHelper.getDisplayDateTime(context, event, march(7, 0, 0)));
        // A single-day event shown on its own day gives start and end times without the date.
        assertEquals("09:00 - 11:00", EventHelper.getDisplayDateTime(context, event(march(5, 9, 0), march(5, 11, 0)), march(5, 0, 0)));
    }

    @Test
    public void visibleOnDateCoversTheDaysOfTheEvent() {
        // Without an end only the begin day.
        assertTrue(EventHelper.isVisibleOnDate(march(5, 10, 0), null, march(5, 0, 0)));
        assertFalse(EventHelper.isVisibleOnDate(march(5, 10, 0), null, march(6, 0, 0)));

        // Longer than a day: every day from begin to end.
        assertTrue(EventHelper.isVisibleOnDate(march(5, 10, 0), march(7, 18, 0), march(6, 0, 0)));
        // The end day itself is included and the day after is not.
        assertTrue(EventHelper.isVisibleOnDate(march(5, 10, 0), march(7, 18, 0), march(7, 0, 0)));
        assertFalse(EventHelper.isVisibleOnDate(march(5, 10, 0), march(7, 18, 0), march(8, 0, 0)));

        // At most a day long: not again on the next day.
        assertTrue(EventHelper.isVisibleOnDate(march(5, 22, 0), march(6, 2, 0), march(5, 0, 0)));
        // 22:00 to 02:00 is under a day long, so it shows only on the begin day although it ends
        // on the 6th.
        assertFalse(EventHelper.isVisibleOnDate(march(5, 22, 0), march(6, 2, 0), march(6, 0, 0)));
    }

    @Test
    public void registrationIsLimitedToTheAllowedMemberships() {
        // A null registration, or one without an allowed list, lets any membership register.
        assertTrue(EventHelper.canMembershipRegister("m1", null));

        Event.Registration registration = new Event.Registration();
        assertTrue(EventHelper.canMembershipRegister("m1", registration));

        registration.allowedMembershipIds = new String[]{"m1", "m2"};
        assertTrue(EventHelper.canMembershipRegister("m2", registration));
        assertFalse(EventHelper.canMembershipRegister("m3", registration));
        // Ids in the allowed list must match exactly, case included.
        assertFalse(EventHelper.canMembershipRegister("M1", registration));
    }
}
