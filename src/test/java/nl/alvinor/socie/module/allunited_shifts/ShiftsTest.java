/*
 * Drives the app from MainActivity against a stub server (TestServer) to check shifts and team
 * matches. It covers registering for a shift, releasing one, another member taking it over, the
 * coloured day dots per category in the month picker, and the teams module's match and result
 * lists. Each test logs in with TestServer.startMain and opens a module. It then polls with
 * TestServer.idleUntil until fragments found by the recursive find helper reach the expected
 * state. After a sheet is confirmed, the stub server's store is read through volunteer to check
 * what was saved. The activity field is set by each test and read by find and assertColors, so
 * those helpers only work after a login.
 */
package nl.alvinor.socie.module.allunited_shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_teams.FragmentTeams;
import nl.alvinor.socie.module.events.WidgetMonthPickerDay;
import nl.alvinor.socie.stubserver.Store;

/** Shifts and team matches from MainActivity, against seed-shifts.json. */
@RunWith(RobolectricTestRunner.class)
public class ShiftsTest {
    private MainActivity activity;

    @After
    public void closeActivities() {
        // Closes every activity started in the test so the next test logs in afresh.
        TestServer.closeActivities();
    }

    @Test
    public void registerForAnOpenShiftTurnsItsDayGrey() {
        FragmentShifts screen = openShifts("anna@example.org", "Anna-pass1", "m-anna-club");
        DateTime day = DateTime.now().plusDays(2);
        // Two days ahead the seed holds an open shift, shown as one green dot.
        assertColors(screen, day, R.color.btnPrimaryGreen);

        BottomSheetRegisterShift sheet = openShift(screen, day, "Bar duty");
        assertEquals(activity.getString(R.string.allunited_shifts_register_shift), text(sheet, R.id.text_title));
        assertEquals(View.GONE, sheet.findViewById(R.id.view_release_warning).getVisibility());
        confirm(sheet);

        assertColors(screen, day, R.color.txtSecondary);
        // The first volunteer entry now carries Anna's reference, the same AU-1001 used for her in
        // takeOverSheetWithoutAVolunteerToTakeOverFrom.
        assertEquals("AU-1001", volunteer("shift-bar", 0).get("externalReference").getAsString());
    }

    @Test
    public void releaseThenTakeOverAsAnotherMember() {
        FragmentShifts screen = openShifts("anna@example.org", "Anna-pass1", "m-anna-club");
        DateTime day = DateTime.now().plusDays(3);
        BottomSheetRegisterShift sheet = openShift(screen, day, "Court maintenance");
        // Anna is already on this shift, so the sheet offers to make it available and shows the
        // release warning.
        assertEquals(activity.getString(R.string.allunited_shifts_make_shift_available), text(sheet, R.id.text_title));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.view_release_warning).getVisibility());
        confirm(sheet);
        // A released shift turns the day yellow, and the store marks Anna's entry as released.
        assertColors(screen, day, R.color.btnPrimaryYellow);
        assertTrue(volunteer("shift-maintenance", 0).get("isReleased").getAsBoolean());

        // A second login as Tess reopens the same day and shift; the details text names the member
        // being taken over from.
        screen = openShifts("tess@example.org", "Tess-pass1", "m-tess-club");
        sheet = openShift(screen, day, "Court maintenance");
        assertEquals(activity.getString(R.string.allunited_shifts_take_over_shift_details, "Anna Visser"), text(sheet, R.id.text_details));
        confirm(sheet);
        assertColors(screen, day, R.color.txtSecondary);
        JsonObject volunteer = volunteer("shift-maintenance", 0);
        assertEquals("AU-1002", volunteer.get("externalReference").getAsString());
        // Index 0 now holds Tess's reference with isReleased false, so the released entry is
        // replaced in its place rather than a new entry being appended.
        assertTrue(!volunteer.get("isReleased").getAsBoolean());
    }

    /** ALL colours every shift; MY only the user's; OPEN only coming ones with open places. */
    @Test
    public void dayColoursPerCategory() {
        FragmentShifts screen = openShifts("anna@example.org", "Anna-pass1", "m-anna-club");
        DateTime today = DateTime.now();
        // Under ALL, day +5 shows both a green and a grey dot, because the set compares the
        // distinct colours present.
        assertColors(screen, today.plusDays(5), R.color.btnPrimaryGreen, R.color.txtSecondary);
        assertColors(screen, today.plusDays(6), R.color.txtSecondary);
        assertColors(screen, today.plusDays(7), R.color.btnPrimaryYellow);
        assertColors(screen, today, R.color.btnPrimaryGreen);

        // Switching to MY keeps only day +6's grey dot; days with no colours passed must lose
        // their dots and click listener.
        screen.requireView().findViewById(R.id.shifts_category_my).performClick();
        assertColors(screen, today.plusDays(6), R.color.txtSecondary);
        assertColors(screen, today.plusDays(5));
        assertColors(screen, today.plusDays(7));
        assertColors(screen, today);

        screen.requireView().findViewById(R.id.shifts_category_open).performClick();
        // Under OPEN, today's green dot is dropped while day +5 keeps only its green one.
        assertColors(screen, today.plusDays(5), R.color.btnPrimaryGreen);
        assertColors(screen, today.plusDays(6));
        assertColors(screen, today.plusDays(7));
        assertColors(screen, today);
    }

    /** A take-over sheet built without a volunteer to take over from, on a shift the user is on. */
    @Test
    public void takeOverSheetWithoutAVolunteerToTakeOverFrom() {
        activity = TestServer.startMain("anna@example.org", "Anna-pass1", "c-club", "m-anna-club");
        AllUnitedShift shift = new AllUnitedShift();
        shift.beginDate = new Date();
        AllUnitedShiftVolunteer anna = new AllUnitedShiftVolunteer();
        anna.externalReference = "AU-1001";
        shift.volunteers = new ArrayList<>(Collections.singletonList(anna));
        // The sheet is built directly with TAKE_OVER, and its only volunteer carries Anna's own
        // reference.
        BottomSheetRegisterShift sheet = new BottomSheetRegisterShift(activity, "mod-club-shifts", shift, BottomSheetRegisterShift.Action.TAKE_OVER);
        assertEquals(activity.getString(R.string.allunited_shifts_take_over_shift), text(sheet, R.id.text_title));
    }

    @Test
    public void teamMatchesWithDayHeaders() {
        activity = TestServer.startMain("anna@example.org", "Anna-pass1", "c-club", "m-anna-club");
        activity.openModule("mod-club-teams");
        // Waits until the teams list shows both teams; clicking the first opens the matches
        // screen, which is told apart by its team_id argument.
        TestServer.idleUntil("teams", () -> find(FragmentTeams.class, f -> true) != null
                && list(find(FragmentTeams.class, f -> true)).getCount() == 2);
        ListView teams = list(find(FragmentTeams.class, f -> true));
        teams.performItemClick(null, 0, 0);
        Predicate<FragmentTeams> isMatches = f -> f.requireArguments().getString("team_id") != null;
        TestServer.idleUntil("matches", () -> find(FragmentTeams.class, isMatches) != null
                && list(find(FragmentTeams.class, isMatches)).getCount() == 3);
        FragmentTeams matches = find(FragmentTeams.class, isMatches);
        ListView upcoming = list(matches);

        // Two matches under the first day's date, then one under another day's date; its time is not known yet.
        assertEquals(View.VISIBLE, row(upcoming, 0).findViewById(R.id.rlHeader).getVisibility());
        assertEquals(nl.alvinor.socie.helper.DateHelper.getDateNoTime(activity,
                DateTime.now().plusDays(4).withTimeAtStartOfDay().toDate()), text(row(upcoming, 0), R.id.tvHeader));
        assertEquals(View.GONE, row(upcoming, 1).findViewById(R.id.rlHeader).getVisibility());
        assertEquals(View.VISIBLE, row(upcoming, 1).findViewById(R.id.tvCanceled).getVisibility());
        View third = row(upcoming, 2);
        assertEquals(View.VISIBLE, third.findViewById(R.id.rlHeader).getVisibility());
        assertEquals(nl.alvinor.socie.helper.DateHelper.getDateNoTime(activity,
                DateTime.now().plusDays(11).withTimeAtStartOfDay().toDate()), text(third, R.id.tvHeader));
        assertEquals(activity.getString(R.string.teams_tba), text(third, R.id.tvTime));

        // Results: scores, the winner in bold, a header for the second day.
        matches.requireView().findViewById(R.id.matches_results).performClick();
        ListView results = list(matches);
        assertEquals(2, results.getCount());
        assertEquals("4", text(row(results, 0), R.id.tvScore1));
        assertEquals(Typeface.BOLD, ((TextView) row(results, 0).findViewById(R.id.tvScore1)).getTypeface().getStyle());
        assertEquals(View.VISIBLE, row(results, 1).findViewById(R.id.rlHeader).getVisibility());
    }

    /**
     * Each call starts a new main activity for the given member and replaces the activity field,
     * then waits for the shifts screen to be attached with a view.
     */
    private FragmentShifts openShifts(String email, String password, String membershipId) {
        activity = TestServer.startMain(email, password, "c-club", membershipId);
        activity.openModule("mod-club-shifts");
        TestServer.idleUntil("shifts screen", () -> find(FragmentShifts.class, f -> true) != null);
        return find(FragmentShifts.class, f -> true);
    }

    private static FragmentMonthPickerShifts picker(FragmentShifts screen) {
        // Looked up again on every call, so the helpers use whichever picker fragment is current
        // after a month change.
        return (FragmentMonthPickerShifts) screen.getChildFragmentManager().findFragmentById(R.id.month_container);
    }

    /** Goes to the day's month and returns its widget. */
    private static WidgetMonthPickerDay dayWidget(FragmentShifts screen, DateTime day) {
        // The target is normalised to the 1st at midnight so that equals against getMonth can
        // succeed. The loop clicks next or previous until the months match; for a June day while
        // April is shown, it clicks next twice. If the two never become equal, the loop does not
        // end.
        DateTime month = day.withDayOfMonth(1).withTimeAtStartOfDay();
        while (!picker(screen).getMonth().equals(month)) {
            screen.requireView().findViewById(picker(screen).getMonth().isBefore(month)
                    ? R.id.next_month_button : R.id.previous_month_button).performClick();
        }
        // Day widgets are indexed from zero, so the 15th is widget 14.
        return picker(screen).getDayWidget(day.getDayOfMonth() - 1);
    }

    /** Waits until the day has these colours once loaded (a day without any loses its click listener). */
    private void assertColors(FragmentShifts screen, DateTime day, int... colorIds) {
        Set<Integer> expected = new HashSet<>();
        for (int colorId : colorIds) {
            expected.add(activity.getColor(colorId));
        }
        TestServer.idleUntil("colours " + expected + " on " + day, () -> {
            WidgetMonthPickerDay widget = dayWidget(screen, day);
            return (expected.isEmpty() ? !widget.hasOnClickListeners() : !colors(widget).isEmpty()) && colors(widget).equals(expected);
        });
    }

    /**
     * Reads each dot's solid fill. A set is used, so two dots of the same colour count once.
     */
    private static Set<Integer> colors(WidgetMonthPickerDay widget) {
        ViewGroup dots = widget.findViewById(R.id.month_day_dots);
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            colors.add(((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor());
        }
        return colors;
    }

    private BottomSheetRegisterShift openShift(FragmentShifts screen, DateTime day, String name) {
        dayWidget(screen, day).performClick();
        ViewGroup shifts = screen.requireView().findViewById(R.id.shifts_layout);
        // Waits for the named shift to load into the day's list; clicking the text's parent opens
        // the latest dialog, which must be the register sheet.
        TestServer.idleUntil(name, () -> TestServer.withText(shifts, name) != null);
        ((View) TestServer.withText(shifts, name).getParent()).performClick();
        BottomSheetRegisterShift sheet = (BottomSheetRegisterShift) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static void confirm(BottomSheetRegisterShift sheet) {
        sheet.findViewById(R.id.button_register).performClick();
        // Confirming is done only once the sheet has dismissed itself, so the store and dots can
        // be checked afterwards.
        TestServer.idleUntil("sheet closed", () -> !sheet.isShowing());
    }

    private static JsonObject volunteer(String shiftId, int index) {
        // Reads the stub server's stored JSON for the shift, not the app's copy.
        return TestServer.start().store.get("shifts", shiftId).getAsJsonArray("volunteers").get(index).getAsJsonObject();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row with no recycled view, so checks work on any position whether or not
        // the ListView has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static ListView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.list_view);
    }

    private static String text(Object parent, int id) {
        // Takes either a View or a Dialog; any other object fails the cast.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Dialog) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private <T extends Fragment> T find(Class<T> type, Predicate<T> filter) {
        return find(activity.getSupportFragmentManager(), type, filter);
    }

    /**
     * Depth-first search over the manager and every child manager. It returns the first fragment
     * of the type that is added, has a view and passes the filter, or null if none does.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type, Predicate<T> filter) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null && filter.test(type.cast(fragment))) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type, filter);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
