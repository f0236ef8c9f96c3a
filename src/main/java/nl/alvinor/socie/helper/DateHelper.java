package nl.alvinor.socie.helper;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.alvinor.socie.R;

/**
 * Date texts in the device language. Recent moments and comments get a relative text.
 */
public final class DateHelper {
    private static final String TAG = "DateHelper";

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    private DateHelper() {
    }

    /**
     * Under a minute old: "just now"; under an hour: minutes ago; under a day: hours ago; older
     * (or in the future): the date with its time. A null date gives "".
     */
    public static String getSimpleDateFormat(Context context, Date date) {
        if (date == null) {
            return "";
        }

        long age = System.currentTimeMillis() - date.getTime();
        if (age >= 0 && age < MINUTE_MILLIS) {
            return context.getString(R.string.date_just_now);
        } else if (age >= 0 && age < HOUR_MILLIS) {
            int minutes = (int) (age / MINUTE_MILLIS);
            return context.getResources().getQuantityString(R.plurals.date_minutes_ago, minutes, minutes);
        } else if (age >= 0 && age < DAY_MILLIS) {
            int hours = (int) (age / HOUR_MILLIS);
            return context.getResources().getQuantityString(R.plurals.date_hours_ago, hours, hours);
        }

        return DateTimeFormat.forPattern("d MMM yyyy, HH:mm").withLocale(getLocale(context)).print(date.getTime());
    }

    /**
     * The date without its time, e.g. "3 March 2021".
     */
    public static String getDateNoTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return DateTimeFormat.forPattern("d MMMM yyyy").withLocale(getLocale(context)).print(date.getTime());
    }

    /**
     * A short date, e.g. "3 Mar 2021".
     */
    public static String formatDate(Context context, DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        return DateTimeFormat.forPattern("d MMM yyyy").withLocale(getLocale(context)).print(dateTime);
    }

    /**
     * "HH:mm", e.g. "09:05".
     */
    public static String getTimeOfDate(Date date) {
        if (date == null) {
            return "";
        }
        return DateTimeFormat.forPattern("HH:mm").print(date.getTime());
    }

    /**
     * "today", "tomorrow", or the weekday with its date, e.g. "friday 5 march". Lower case, so
     * callers can capitalize it.
     */
    public static String getDayOfWeek(Context context, LocalDate date) {
        LocalDate today = LocalDate.now();
        if (date.equals(today)) {
            return context.getString(R.string.date_today);
        } else if (date.equals(today.plusDays(1))) {
            return context.getString(R.string.date_tomorrow);
        }
        Locale locale = getLocale(context);
        return DateTimeFormat.forPattern("EEEE d MMMM").withLocale(locale).print(date).toLowerCase(locale);
    }

    /**
     * True when both dates fall on the same calendar day; false when either is null.
     */
    public static boolean onSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTime(second);
        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
    }

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
