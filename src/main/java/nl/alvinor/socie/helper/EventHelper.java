package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.ReadableInstant;

/**
 * Static helpers for event colors, display texts, visibility and registration.
 */
public final class EventHelper {

    private EventHelper() {
    }

    private static final int[] pageColors = new int[]{
            R.color.btnPrimaryBlue,
            R.color.btnPrimaryYellow,
            R.color.btnPrimaryGreen,
            R.color.bgTerracotta,
            R.color.bg_label_purple
    };

    public static final int ALL_UNITED_COLOR = R.color.btnPrimaryRed;

    /**
     * Returns a resolved color int, or 0 without a context. A page's own hex color wins, and
     * Color.parseColor throws IllegalArgumentException if that color is malformed.
     */
    public static int getCalendarColor(Context context, String pageId) {
        if (context == null) {
            return 0;
        }

        Page page = DataController.getInstance().getPage(pageId);

        if (page != null) {
            String hexColor = page.getColor();
            if (!TextUtils.isEmpty(hexColor)) {
                return Color.parseColor(hexColor);
            }
        }

        int color = pageColors[0];
        // A null pageId gets the same resource as ALL_UNITED_COLOR. Any other page without a color
        // gets the first palette entry.
        if (pageId == null) {
            color = R.color.btnPrimaryRed;
        }

        return context.getResources().getColor(color);
    }

    /**
     * An event is all day long when it starts at 0:00 and ends at 23:59.
     *
     * @param start start
     * @param end   end
     * @return whether the event is all day long
     */
    public static boolean isAllDayLong(DateTime start, DateTime end) {
        return isAllDayLong(start, end, null);
    }

    /**
     * Accepts an optional day. If set, the event is also all day long on that day when the day lies
     * strictly between the start day and the end day.
     *
     * @param start start
     * @param end   end
     * @param day   day
     * @return whether the event is all day long
     */
    public static boolean isAllDayLong(DateTime start, DateTime end, DateTime day) {

        // Only the hour and minute are checked, never the dates. So 00:00 Monday to 23:59
        // Wednesday counts, and seconds are ignored.
        if (start.getHourOfDay() == 0 && start.getMinuteOfHour() == 0 && end.getHourOfDay() == 23 && end.getMinuteOfHour() == 59) {
            // is allday (default case)
            return true;
        } else if (day != null) {
            // This check is strict: the start day and the end day themselves give false.
            return start.withTimeAtStartOfDay().isBefore(day.withTimeAtStartOfDay()) && end.withTimeAtStartOfDay().isAfter(day.withTimeAtStartOfDay());
        }
        return false;
    }

    public static String getDisplayDateTime(Context context, Event event, DateTime displayDate) {
        DateTime begin = new DateTime(event.getBeginDate());
        // Without an end date, only the begin time is shown.
        if (event.getEndDate() == null) {
            return begin.toString("HH:mm");
        }

        DateTime end = new DateTime(event.getEndDate());

        if (begin.isEqual(end)) {
            return context.getString(R.string.common_stops_at, end.toString("HH:mm"));
        }

        final boolean showTimeInstead = displayDate != null;

        // Unlike isAllDayLong, an end of 00:00 also counts here. So 00:00 Monday to 00:00 Tuesday
        // is 24 hours and shows as all day.
        final boolean isAllDayLong = end.getHourOfDay() == 23 && end.getMinuteOfHour() == 59
                || end.getHourOfDay() == 0 && end.getMinuteOfHour() == 0;

        // Whole hours, truncated: 00:00 to 23:59 is 23 hours.
        Hours hoursBetween = Hours.hoursBetween(begin, end);
        final int hours = hoursBetween.getHours();

        final boolean sameDay = begin.getYear() == end.getYear() && begin.getDayOfYear() == end.getDayOfYear();

        boolean beginIsMidnight = begin.getHourOfDay() == 0 && begin.getMinuteOfHour() == 0;

        // A non-null displayDate means the text is for one day of a listing.
        if (showTimeInstead) {
            if (isAllDayLong && beginIsMidnight) {
                if (hours <= 24) {
                    return context.getString(R.string.events_all_day);
                }
                return context.getString(R.string.common_separate_dash, begin.toString("d MMMM"), end.toString("d MMMM"));
            }
            if (sameDay) {
                return context.getString(R.string.common_separate_dash, begin.toString("HH:mm"), end.toString("HH:mm"));
            }

            // This covers a short event across midnight, for example 22:00 to 02:00, which shows
            // both date-times.
            if (hours <= 24) {
                return context.getString(R.string.common_separate_dash, begin.toString("d MMMM HH:mm"), end.toString("d MMMM HH:mm"));
            }

            // on the first day show the begin time, on the last day show until the end time
            if (begin.getYear() == displayDate.getYear() && begin.getDayOfYear() == displayDate.getDayOfYear()) {
                return begin.toString("HH:mm");
            }
            if (end.getYear() == displayDate.getYear() && end.getDayOfYear() == displayDate.getDayOfYear()) {
                return context.getString(R.string.common_separate_space, context.getString(R.string.common_until), end.toString("HH:mm"));
            }
        }

        if (isAllDayLong && beginIsMidnight) {
            if (hours <= 24) {
                return context.getString(R.string.events_all_day);
            }
            return context.getString(R.string.common_separate_dash, begin.toString("d MMMM"), end.toString("d MMMM"));
        }


        if (sameDay) {
            return context.getString(R.string.common_separate_dash, begin.toString("d MMMM HH:mm"), end.toString("HH:mm"));
        } else {
            return context.getString(R.string.common_separate_dash, begin.toString("d MMMM HH:mm"), end.toString("d MMMM HH:mm"));
        }
    }

    /**
     * An explicit image url wins, otherwise the first image id is used. The result may be null or
     * empty.
     */
    public static String getPrimaryImageUrl(Context context, Event event) {
        String mainImageUrl = event.getImageUrl();
        if (TextUtils.isEmpty(mainImageUrl)) {
            List<KeyId> images = event.getImages();
            if (images != null && images.size() > 0) {
                String firstImageId = images.get(0).get_id();
                if (!TextUtils.isEmpty(firstImageId)) {
                    mainImageUrl = ImageHelper.getLargeImageById(context, firstImageId);
                }
            }
        }
        return mainImageUrl;
    }

    /**
     * Returns the category of the given user. This should be used for Group Events only.
     *
     * @param group        the group context to use for categories.
     * @param membershipId the membershipId to check for.
     * @return the name of the relevant category, or null if not set.
     */
    public static String getUserPresenceStatus(Group group, String membershipId) {
        if (group != null && membershipId != null) {
            List<GroupMembership> groupMemberships = group.getGroupMemberships();
            if (groupMemberships != null) {
                for (GroupMembership next : groupMemberships) {
                    // Ids are compared ignoring case. A matching entry with an empty category does
                    // not stop the search.
                    if (next != null && membershipId.equalsIgnoreCase(next.get_id())) {
                        String category = next.getCategory();
                        if (!TextUtils.isEmpty(category)) {
                            return category;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param beginDate date when event starts
     * @param endDate   date when event ends
     * @param date      the date to check the visibility of the event on
     * @return true if the event is visible on this date, false otherwise.
     */
    public static boolean isVisibleOnDate(DateTime beginDate, DateTime endDate, DateTime date) {
        if (endDate == null) {
            // Without an end date, the event is visible only on its begin day.
            if (beginDate.getYear() == date.getYear() && beginDate.getDayOfYear() == date.getDayOfYear()) {
                return true;
            }
        } else {

            // The range includes both the begin day and the end day, compared at the start of each
            // day.
            long checkStamp = date.withTimeAtStartOfDay().getMillis();

            if (beginDate.withTimeAtStartOfDay().getMillis() <= checkStamp && checkStamp <= endDate.withTimeAtStartOfDay().getMillis()) {

                // events of at most 24 hours are hidden on dates after their begin
                Hours hrs = Hours.hoursBetween(beginDate, date);
                boolean visibleOnSpan = hrs.getHours() > 0 && Hours.hoursBetween(beginDate, endDate).getHours() <= 24;

                return !visibleOnSpan;
            }
        }
        return false;
    }

    /**
     * @param membershipId the membershipId to check
     * @param registration the registration to check
     * @return true if the membership is allowed to register for the given registration, false otherwise.
     */
    public static boolean canMembershipRegister(String membershipId, Event.Registration registration) {
        // A null registration or a null allowed list lets everyone register. Otherwise the id must
        // match exactly, including case.
        if (registration != null) {
            if (registration.allowedMembershipIds != null) {
                List<String> membershipList = Arrays.asList(registration.allowedMembershipIds);
                if (!membershipList.contains(membershipId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param events to check
     * @param date   the moment to compare the begin dates with
     * @return the number of events that begin at or after the date
     */
    public static int getCountAfterDateTime(Iterable<Event> events, ReadableInstant date) {
        int count = 0;
        // Returns 0 when date is null; events must not be null. An event that begins exactly at
        // date is counted.
        if (date == null) {
            return count;
        }
        for (Event next : events) {
            if (next != null && next.getBeginDateTime() != null) {
                if (!next.getBeginDateTime().isBefore(date)) {
                    count++;
                }
            }
        }
        return count;
    }
}
