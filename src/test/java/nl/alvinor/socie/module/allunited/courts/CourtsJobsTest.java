/*
 * Covers the club's court reservation module in MainActivity: the user's own reservations, the
 * per-day court overview, booking through the players and court-time steps, and an admin changing
 * the court status. Each test logs in to the club community with a chosen membership and opens the
 * module. It then uses waitFor to wait for a fragment of the wanted type anywhere in the
 * activity's fragment tree before reading views. Checks compare the screens with Store records
 * such as courtStatuses and tennisReservations. Recursive helpers collect views by class and
 * fragments by type, and keys() reads the TennisCourtSlotKey tags that the text views inside slot
 * views carry.
 */
package nl.alvinor.socie.module.allunited.courts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationPlayersFragment;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.CourtTimeFragment;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ReservationCreatedDialog;
import nl.alvinor.socie.module.allunited.courts.reservations.CourtsReservationsFragment;
import nl.alvinor.socie.module.allunited.courts.reservations.CourtsReservationsOverviewFragment;
import nl.alvinor.socie.module.allunited.courts.search.TennisSearchFragment;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.SlotView;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;
import nl.alvinor.socie.module.overview.AllUnitedTennisCourtSettingsFragment;
import nl.alvinor.socie.module.overview.OverviewFragment;
import nl.alvinor.socie.stubserver.Store;

/** The club's courts tab, against the stub server's seed-courts.json. */
@RunWith(RobolectricTestRunner.class)
public class CourtsJobsTest {

    @After
    public void closeActivities() {
        TestServer.closeActivities();
    }

    @Test
    public void myReservationsWithPlayersAndTheCourtStatus() {
        CourtsReservationsFragment screen = openCourts("anna@example.org", "Anna-pass1", "m-anna-club");
        View view = screen.requireView();

        View row = null;
        // The row is found through its court text and is that text view's parent; if several rows
        // match, the last one wins.
        for (View candidate : views(view, TextView.class)) {
            if (candidate.getId() == R.id.reservation_court_text_view && "Court 1".contentEquals(((TextView) candidate).getText())) {
                row = (View) candidate.getParent();
            }
        }
        assertNotNull(row);
        ViewGroup players = row.findViewById(R.id.reservation_players_view_group);
        // Two player entries; texts collects every TextView under them, so the names can be
        // checked in any order.
        assertEquals(2, players.getChildCount());
        assertTrue(texts(players).contains("Anna Visser"));
        assertTrue(texts(players).contains("Tess Jansen"));
        // Anna brings one guest: her avatar and a guest avatar.
        ViewGroup annaAvatars = ((ViewGroup) players.getChildAt(0)).findViewById(R.id.avatars_view_group);
        assertEquals(2, annaAvatars.getChildCount());

        assertEquals(View.VISIBLE, view.findViewById(R.id.tennis_court_widget).getVisibility());
        // The expected label follows the stored status: OPEN gives Playable, CLOSED gives Closed,
        // and anything else gives Other. For example, a stored OPEN expects Playable.
        String status = Store.str(TestServer.start().store.find("courtStatuses", "status-club"), "currentVisibleStatus");
        String expected = "OPEN".equals(status) ? "Playable" : "CLOSED".equals(status) ? "Closed" : "Other";
        assertEquals(expected, text(view, R.id.court_status_text_view));
        // Only admins may change it.
        assertEquals(View.GONE, view.findViewById(R.id.court_status_settings_button).getVisibility());

        // Find a tennis buddy: the club's other players, filtered by name.
        view.findViewById(R.id.find_tennis_buddy_button).performClick();
        // The search screen may sit anywhere in the activity's fragment tree, which waitFor
        // searches from the support fragment manager.
        TennisSearchFragment search = waitFor(screen.requireActivity(), TennisSearchFragment.class);
        RecyclerView results = search.requireView().findViewById(R.id.search_recycler_view);
        // At least three players must be listed before filtering.
        TestServer.idleUntil("players", () -> results.getAdapter().getItemCount() >= 3);
        ((TextView) search.requireView().findViewById(R.id.search_edit_text)).setText("noor");
        // Idling runs the filter the text change set off. The lower-case query leaves one result,
        // so the match ignores case.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.getAdapter().getItemCount());
        // text() finds the first name view under the list, which is the only remaining row.
        assertEquals("Noor Bakker", text(results, R.id.search_name_text_view));
    }

    @Test
    public void overviewHasOneTabPerDay() {
        CourtsReservationsFragment screen = openCourts("anna@example.org", "Anna-pass1", "m-anna-club");
        screen.requireView().findViewById(R.id.court_overview_button).performClick();
        CourtsReservationsOverviewFragment overview = waitFor(screen.requireActivity(), CourtsReservationsOverviewFragment.class);
        TabLayout tabs = overview.requireView().findViewById(R.id.tab_layout);
        // Four tabs mean all days have loaded; the first two are labelled Today and Tomorrow.
        TestServer.idleUntil("days", () -> tabs.getTabCount() == 4);

        assertEquals("Today", tabs.getTabAt(0).getText().toString());
        assertEquals("Tomorrow", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, overview.requireView().findViewById(R.id.new_reservation_button).getVisibility());

        // Tomorrow: four courts in two groups, the seeded reservations taken.
        tabs.getTabAt(1).select();
        // waitForGrid takes the resumed page's grid, so the checks below read tomorrow's courts
        // and not a neighbour page.
        TennisCourtsFragment tomorrow = waitForGrid(overview);
        List<String> locations = new ArrayList<>();
        List<String> reserved = new ArrayList<>();
        for (View location : views(tomorrow.requireView(), TextView.class)) {
            if (location.getId() == R.id.location_name_text_view) {
                locations.add(((TextView) location).getText().toString());
            }
            // Any TextView reading Reserved counts; at least two must come from the seeded
            // reservations.
            if ("Reserved".contentEquals(((TextView) location).getText())) {
                reserved.add("Reserved");
            }
        }
        assertEquals(4, locations.size());
        assertTrue(reserved.size() >= 2);

        // The fourth day the park is closed.
        tabs.getTabAt(3).select();
        // A closed day shows the no-results view instead of slots. waitForGrid, which needs slot
        // views, would never pass here, so the wait uses resumedGrid directly.
        TestServer.idleUntil("closed day", () -> {
            TennisCourtsFragment closed = resumedGrid(overview);
            return closed != null && closed.requireView().findViewById(R.id.no_results_view).getVisibility() == View.VISIBLE;
        });
        assertEquals("The park is closed on this day", text(resumedGrid(overview).requireView(), R.id.no_results_text_view));
    }

    @Test
    public void reservingAFreeSlotTakesIt() {
        CourtsReservationsFragment screen = openCourts("anna@example.org", "Anna-pass1", "m-anna-club");
        screen.requireView().findViewById(R.id.new_reservation_button).performClick();

        // Players: Anna herself, Lars and one guest.
        NewReservationPlayersFragment players = waitFor(screen.requireActivity(), NewReservationPlayersFragment.class);
        ViewGroup checkBoxes = players.requireView().findViewById(R.id.players_view_group);
        // At least four rows must be present before any are ticked.
        TestServer.idleUntil("players", () -> checkBoxes.getChildCount() >= 4);
        // The first row, the signed-in player, is disabled so it cannot be unticked.
        assertFalse(checkBoxes.getChildAt(0).isEnabled());
        // The player to add is found by the start of its text.
        for (View checkBox : views(checkBoxes, TextView.class)) {
            if (((TextView) checkBox).getText().toString().startsWith("Lars")) {
                checkBox.performClick();
            }
        }
        // One guest is added before moving on.
        players.requireView().findViewById(R.id.guests_increase_button).performClick();
        players.requireView().findViewById(R.id.next_button).performClick();

        // Tomorrow, Court 3: the first key has no previous one; increase moves to the next hour.
        CourtTimeFragment courtTime = waitFor(screen.requireActivity(), CourtTimeFragment.class);
        TabLayout tabs = courtTime.requireView().findViewById(R.id.tab_layout);
        TestServer.idleUntil("days", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(1).select();
        TennisCourtsFragment grid = waitForGrid(courtTime);
        // firstKey is set only once, so it is the first Court 3 key in layout order.
        View firstKey = null;
        for (View key : keys(grid)) {
            if (firstKey == null && "Court 3".equals(((TennisCourtSlotKey) key.getTag()).courtName)) {
                firstKey = key;
            }
        }
        assertNotNull(firstKey);
        // Cancelling a picked key leaves no slot selected.
        firstKey.performClick();
        // isInSelectedSlot reflects the pick at once; the cancel button clears it.
        assertTrue(grid.isInSelectedSlot((TennisCourtSlotKey) firstKey.getTag()));
        grid.requireView().findViewById(R.id.confirm_cancel_button).performClick();
        assertFalse(grid.isInSelectedSlot((TennisCourtSlotKey) firstKey.getTag()));
        firstKey.performClick();
        // The second pick is idled through so that the confirm view appears and the row rebinds.
        ShadowLooper.idleMainLooper();
        View confirm = grid.requireView().findViewById(R.id.confirm_view);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // The pick binds the row again, so the key's current view shows it.
        boolean selected = false;
        for (View key : keys(grid)) {
            // After the rebind the key view may be another instance, so keys are matched by
            // md5slotkey and not by view identity.
            selected |= ((TennisCourtSlotKey) key.getTag()).md5slotkey.equals(((TennisCourtSlotKey) firstKey.getTag()).md5slotkey) && key.isSelected();
        }
        assertTrue(selected);
        // On the court's first key, decrease is disabled and increase is enabled. One increase
        // moves the selection an hour later, so a key beginning at 9:00 gives a selected begin of
        // 10:00.
        assertFalse(confirm.findViewById(R.id.confirm_decrease_button).isEnabled());
        assertTrue(confirm.findViewById(R.id.confirm_increase_button).isEnabled());
        confirm.findViewById(R.id.confirm_increase_button).performClick();
        ShadowLooper.idleMainLooper();
        TennisCourtSlotKey chosen = grid.getSelectedSlotKey();
        assertEquals(((TennisCourtSlotKey) firstKey.getTag()).beginDate.plusHours(1), chosen.beginDate);
        assertTrue(confirm.findViewById(R.id.confirm_decrease_button).isEnabled());

        // Confirming sends the reservation; the wait ends when ReservationCreatedDialog is the
        // latest dialog.
        confirm.findViewById(R.id.confirm_button).performClick();
        TestServer.idleUntil("reservation", () -> ShadowDialog.getLatestDialog() instanceof ReservationCreatedDialog);

        JsonObject made = null;
        // Finds the court-3 reservation whose stored beginDate parses to the chosen begin. Joda's
        // isEqual compares instants, so time zone offsets do not matter.
        for (JsonObject reservation : TestServer.start().store.where("tennisReservations", "court_id", "court-3")) {
            if (chosen.beginDate.isEqual(org.joda.time.DateTime.parse(Store.str(reservation, "beginDate")))) {
                made = reservation;
            }
        }
        assertNotNull(made);
        List<String> references = new ArrayList<>();
        int guests = 0;
        // Each player carries an external reference and a guest amount. Two players with one guest
        // in total confirm the ticked player and the single guest.
        for (JsonElement player : made.getAsJsonArray("players")) {
            references.add(Store.str(player.getAsJsonObject(), "externalReference"));
            guests += player.getAsJsonObject().get("guestAmount").getAsInt();
        }
        assertEquals(2, references.size());
        assertTrue(references.contains("AU-1001") && references.contains("AU-1003"));
        assertEquals(1, guests);

        // The slot is taken now: tomorrow's overview has no such key any more.
        screen.requireView().findViewById(R.id.court_overview_button).performClick();
        CourtsReservationsOverviewFragment overview = waitFor(screen.requireActivity(), CourtsReservationsOverviewFragment.class);
        TabLayout days = overview.requireView().findViewById(R.id.tab_layout);
        TestServer.idleUntil("days", () -> days.getTabCount() == 4);
        days.getTabAt(1).select();
        TennisCourtsFragment after = waitForGrid(overview);
        // The list must not be empty, so the loop below checks at least one key for the taken
        // md5slotkey.
        assertFalse(keys(after).isEmpty());
        for (View key : keys(after)) {
            assertFalse(chosen.md5slotkey.equals(((TennisCourtSlotKey) key.getTag()).md5slotkey));
        }
    }

    @Test
    public void backFromCourtAndTimeKeepsThePickedPlayers() {
        CourtsReservationsFragment screen = openCourts("anna@example.org", "Anna-pass1", "m-anna-club");
        screen.requireView().findViewById(R.id.new_reservation_button).performClick();
        NewReservationPlayersFragment players = waitFor(screen.requireActivity(), NewReservationPlayersFragment.class);
        TestServer.idleUntil("players", () -> ((ViewGroup) players.requireView().findViewById(R.id.players_view_group)).getChildCount() >= 4);
        // TestServer.withText finds the player row by its visible text.
        TestServer.withText(players.requireView(), "Lars de Wit").performClick();
        players.requireView().findViewById(R.id.guests_increase_button).performClick();
        players.requireView().findViewById(R.id.next_button).performClick();
        waitFor(screen.requireActivity(), CourtTimeFragment.class);

        ((NewReservationFragment) find(screen.getChildFragmentManager(), NewReservationFragment.class)).requireDialog().onBackPressed();
        // The players view may be recreated, so the wait checks that it exists and holds its rows
        // before state is read.
        TestServer.idleUntil("players again", () -> players.getView() != null
                && ((ViewGroup) players.requireView().findViewById(R.id.players_view_group)).getChildCount() >= 4);
        assertTrue(((CheckBox) TestServer.withText(players.requireView(), "Lars de Wit")).isChecked());
        assertEquals("1", text(players.requireView(), R.id.guests_text_view));

        // Unticked again, Lars is not sent on: Anna and the guest.
        TestServer.withText(players.requireView(), "Lars de Wit").performClick();
        players.requireView().findViewById(R.id.next_button).performClick();
        CourtTimeFragment courtTime = waitFor(screen.requireActivity(), CourtTimeFragment.class);
        // The players argument CourtTimeFragment was created with holds two entries.
        assertEquals(2, ((List<?>) courtTime.requireArguments().getSerializable("players")).size());
    }

    @Test
    public void adminChangesTheStatusAndTheHeaderShowsIt() {
        // This membership sees the status settings button.
        CourtsReservationsFragment screen = openCourts("tess@example.org", "Tess-pass1", "m-tess-club");
        View view = screen.requireView();
        View settings = view.findViewById(R.id.court_status_settings_button);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // Picks the Other option and confirms it.
        saveStatus(screen, R.id.other_option_widget);
        assertEquals("OTHER", Store.str(TestServer.start().store.find("courtStatuses", "status-club"), "currentVisibleStatus"));
        // The store already holds the new status when saveStatus returns; the header shows it only
        // after the reload.
        TestServer.idleUntil("new status", () -> "Other".equals(text(view, R.id.court_status_text_view)));
    }

    @Test
    public void statusSavedFromTheOverviewWidgetShowsThere() {
        MainActivity activity = TestServer.startMain("tess@example.org", "Tess-pass1", "c-club", "m-tess-club");
        activity.openModule("mod-club-overview");
        OverviewFragment overview = waitFor(activity, OverviewFragment.class);
        View view = overview.requireView();
        TestServer.idleUntil("court widget", () -> view.findViewById(R.id.court_status_settings_button) != null
                && view.findViewById(R.id.court_status_settings_button).getVisibility() == View.VISIBLE);
        // The target is chosen from the shown state so the save always changes it. Closed switches
        // to Playable and is stored as OPEN; anything else switches to Closed and is stored as
        // CLOSED.
        boolean closed = "Closed".equals(text(view, R.id.court_status_text_view));
        view.findViewById(R.id.court_status_settings_button).performClick();
        saveStatus(overview, closed ? R.id.playable_option_widget : R.id.closed_option_widget);
        assertEquals(closed ? "OPEN" : "CLOSED", Store.str(TestServer.start().store.find("courtStatuses", "status-club"), "currentVisibleStatus"));
        TestServer.idleUntil("new status", () -> (closed ? "Playable" : "Closed").equals(text(view, R.id.court_status_text_view)));
    }

    /** Saves the option in the court settings sheet over the screen; then, back in the window, flagged screens reload. */
    private static void saveStatus(Fragment screen, int option) {
        AllUnitedTennisCourtSettingsFragment sheet = waitFor(screen.requireActivity(), AllUnitedTennisCourtSettingsFragment.class);
        sheet.requireView().findViewById(option).performClick();
        sheet.requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        // Saving asks a confirmation question in a dialog; the option label's parent is the
        // clickable row.
        ShadowLooper.idleMainLooper();
        Dialog question = ShadowDialog.getLatestDialog();
        ((View) question.findViewById(R.id.bottom_sheet_option_label).getParent()).performClick();
        // The sheet counts as closed once no instance that is not being removed remains in the
        // screen's child fragments.
        TestServer.idleUntil("sheet closed", () -> find(screen.getChildFragmentManager(), AllUnitedTennisCourtSettingsFragment.class) == null);
        ShadowViewRootImpl root = Shadow.extract(screen.requireActivity().getWindow().getDecorView().getViewRootImpl());
        // A window focus change is delivered by hand, as when the window regains focus; screens
        // flagged for a reload reload on it.
        root.callWindowFocusChanged(true);
    }

    /**
     * Logs in to the club community with the given membership, opens the courts module, and waits
     * for the reservations screen and then for its loading animation to become GONE.
     */
    private static CourtsReservationsFragment openCourts(String email, String password, String membershipId) {
        MainActivity activity = TestServer.startMain(email, password, "c-club", membershipId);
        activity.openModule("mod-club-courts");
        CourtsReservationsFragment screen = waitFor(activity, CourtsReservationsFragment.class);
        TestServer.idleUntil("reservations", () -> screen.requireView().findViewById(R.id.loading_animation_view).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Waits until a matching fragment anywhere in the activity's tree has a view, then calls find
     * again to return it.
     */
    private static <T extends Fragment> T waitFor(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        TestServer.idleUntil(type.getSimpleName(), () -> {
            Fragment fragment = find(activity.getSupportFragmentManager(), type);
            return fragment != null && fragment.getView() != null;
        });
        return type.cast(find(activity.getSupportFragmentManager(), type));
    }

    /** The resumed (shown) page's grid, once its slots are in. */
    private static TennisCourtsFragment waitForGrid(Fragment pager) {
        // A grid counts as loaded once it holds at least one SlotView.
        TestServer.idleUntil("grid", () -> {
            TennisCourtsFragment grid = resumedGrid(pager);
            return grid != null && !views(grid.requireView(), SlotView.class).isEmpty();
        });
        return resumedGrid(pager);
    }

    /**
     * Only the current page of a ViewPager2 is resumed, so the first resumed TennisCourtsFragment
     * with a view is the day on screen; the result is null while none is.
     */
    private static TennisCourtsFragment resumedGrid(Fragment pager) {
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (fragment instanceof TennisCourtsFragment && fragment.isResumed() && fragment.getView() != null) {
                return (TennisCourtsFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Searches depth-first through each fragment and its child manager. A fragment that is being
     * removed is not returned, but its children are still searched. Returns null when nothing
     * matches.
     */
    private static Fragment find(FragmentManager fragmentManager, Class<?> type) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (type.isInstance(fragment) && !fragment.isRemoving()) {
                return fragment;
            }
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Collects in pre-order, the root first and then each child subtree in child order; subclasses
     * of type match too.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The slot key views of a grid, in layout order. */
    private static List<View> keys(TennisCourtsFragment grid) {
        // Only TextViews inside slot views whose tag is a TennisCourtSlotKey count; other text in
        // a slot is left out.
        List<View> keys = new ArrayList<>();
        for (View slot : views(grid.requireView(), SlotView.class)) {
            for (View key : views(slot, TextView.class)) {
                if (key.getTag() instanceof TennisCourtSlotKey) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Gathers the text of every TextView under root, in the same pre-order as views().
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, TextView.class)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /**
     * Throws when the id is missing or the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
