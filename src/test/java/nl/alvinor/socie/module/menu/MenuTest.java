/*
 * Robolectric tests of the Menu tab: each test signs in, selects the last bottom-navigation item
 * through openMenu, clicks a menu row found by its string resource and reads the screen that
 * opens. screen() idles the main looper before it reads the selected tab's primary navigation
 * fragment, so the call after a click sees the new screen. row() creates and binds a fresh view
 * holder for any adapter position without layout, and rowTexts uses it to read every row. The push
 * test delivers its message to the messaging service before the menu is opened, so the badges
 * already reflect it.
 */
package nl.alvinor.socie.module.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.service.SocieFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static Fragment screen(MainActivity activity) {
        // idle() runs every task that is due now without advancing the clock, which commits
        // pending fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Starts signed in and selects the Menu tab (the last one). */
    private static MainActivity openMenu(String email, String password, String communityId, String membershipId) {
        MainActivity activity = TestServer.startMain(email, password, communityId, membershipId);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // The menu's item count minus one selects the last item, whatever number of modules came
        // before it.
        navigation.setSelectedItemId(navigation.getMenu().getItem(navigation.getMenu().size() - 1).getItemId());
        assertTrue(screen(activity) instanceof MenuFragment);
        return activity;
    }

    private static MenuItemView menuRow(MainActivity activity, int name) {
        ViewGroup rows = screen(activity).requireView().findViewById(R.id.menu_items_view_group);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView nameTextView = rows.getChildAt(i).findViewById(R.id.name_text_view);
            // Compares with the resolved string resource, so the lookup follows the app's resource
            // text rather than a fixed literal.
            if (nameTextView.getText().toString().equals(activity.getString(name))) {
                return (MenuItemView) rows.getChildAt(i);
            }
        }
        // Raises an AssertionError naming the row if no row shows that text.
        throw new AssertionError("No menu row " + activity.getString(name));
    }

    /** The list's row at the position, bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // createViewHolder and bindViewHolder work without layout, so any position can be read;
        // each call builds a new view whose clicks go to that holder's listeners.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of the rows of a list: headers, or a notification's message. */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView message = row(list, i).findViewById(R.id.message_text_view);
            // Rows without message_text_view are headers and are cast to TextView whole; a row of
            // neither kind would fail with ClassCastException.
            texts.add((message != null ? message : (TextView) row(list, i)).getText().toString());
        }
        return texts;
    }

    @After
    public void closeActivities() {
        TestServer.closeActivities();
    }

    @Test
    public void pushMarksUnreadAndNotificationsAreGroupedByAge() {
        Bundle push = new Bundle();
        push.putString("membership_id", "m-anna-town");
        push.putString("notification_id", "n-anna-1");
        // The push carries the membership and notification ids and goes straight to
        // onMessageReceived of a service that Robolectric sets up.
        Robolectric.setupService(SocieFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        MainActivity activity = openMenu("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        // Only the notifications row gets a badge from the push; the My groups row stays without
        // one.
        assertEquals(View.VISIBLE, menuRow(activity, R.string.members_notifications_title).findViewById(R.id.badge_view).getVisibility());
        assertEquals(View.GONE, menuRow(activity, R.string.groups_my_groups).findViewById(R.id.badge_view).getVisibility());

        menuRow(activity, R.string.members_notifications_title).performClick();
        RecyclerView list = screen(activity).requireView().findViewById(R.id.recycler_view);
        TestServer.idleUntil("notifications", () -> list.getAdapter().getItemCount() > 0);
        // Three age headers, each followed by its notifications; positions 1 and 5 below index
        // into this list.
        assertEquals(Arrays.asList("New", "The summer market starts on Saturday at ten.",
                "This week", "Ben Smit responded",
                "Earlier", "A new document was added.", "You are now a member of Sailing team"), rowTexts(list));
        // The CONTENT_ATTACHED notification links its content.
        View documentRow = row(list, 5);
        assertEquals(View.VISIBLE, documentRow.findViewById(R.id.content_reference_view_group).getVisibility());
        assertEquals("Spring newsletter", ((TextView) documentRow.findViewById(R.id.content_reference_text_view)).getText().toString());

        // A second later the unread set is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The counter key is the membership id followed by "_notificationCounter"; its absence
        // from the default preferences shows that it was removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("m-anna-town_notificationCounter"));

        // Position 1 is the summer market notification, and its detail screen shows the same
        // message.
        row(list, 1).performClick();
        assertTrue(screen(activity) instanceof NotificationFragment);
        TextView detail = screen(activity).requireView().findViewById(R.id.message_text_view);
        assertEquals("The summer market starts on Saturday at ten.", detail.getText().toString());

        // The document's chip opens its module.
        documentRow.findViewById(R.id.content_reference_view_group).performClick();
        // Clicking the chip of the detached holder view still navigates; the module_id argument of
        // the new screen names the documents module.
        assertEquals("mod-town-documents", screen(activity).requireArguments().getString("module_id"));
    }

    @Test
    public void aNotificationOpensWithoutACurrentMembership() {
        MainActivity activity = openMenu("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        menuRow(activity, R.string.members_notifications_title).performClick();
        RecyclerView list = screen(activity).requireView().findViewById(R.id.recycler_view);
        TestServer.idleUntil("notifications", () -> list.getAdapter().getItemCount() > 0);
        // The current membership is cleared only after the list has loaded, so the click has to
        // work without it.
        DataController.getInstance().setMeMembership(null);
        row(list, 1).performClick();
        assertTrue(screen(activity) instanceof NotificationFragment);
    }

    @Test
    public void menuRowsOpenMyGroupsAndModules() {
        MainActivity activity = openMenu("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        menuRow(activity, R.string.groups_my_groups).performClick();
        ViewGroup groups = screen(activity).requireView().findViewById(R.id.items_view_group);
        TestServer.idleUntil("my groups", () -> groups.getChildCount() > 0);
        // Anna is in exactly one group in the town community.
        assertEquals(1, groups.getChildCount());
        assertEquals("Sailing team", ((TextView) groups.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());

        // Back returns to the menu; screen() idles before the rows are read again.
        activity.onBackPressed();
        ViewGroup rows = screen(activity).requireView().findViewById(R.id.menu_items_view_group);
        rows.getChildAt(2).performClick(); // the documents module, which has a tab
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // A module that has its own tab is opened by selecting that tab in the bottom navigation.
        assertEquals("Documents", navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle().toString());
    }

    @Test
    public void myEventsListsTheUpcomingRegistrations() {
        MainActivity activity = openMenu("carl@example.org", "Carl-pass1", "c-church", "m-carl-church");
        menuRow(activity, R.string.events_my_events).performClick();
        ViewGroup events = screen(activity).requireView().findViewById(R.id.items_view_group);
        TestServer.idleUntil("my events", () -> events.getChildCount() > 0);
        // Carl's two upcoming registrations are listed in this order.
        assertEquals(2, events.getChildCount());
        assertEquals("Bible study", ((TextView) events.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Choir rehearsal", ((TextView) events.getChildAt(1).findViewById(R.id.title_text_view)).getText().toString());
    }

    @Test
    public void knltbCardShowsTheCardOfTheServer() {
        MainActivity activity = openMenu("anna@example.org", "Anna-pass1", "c-club", "m-anna-club");
        menuRow(activity, R.string.tennis_knltb_my_membership_card).performClick();
        // The card is a child fragment of the menu screen, found under the tag
        // "MY_KNLTB_MEMBERSHIP_CARD".
        MyKnltbMembershipCardFragment card = (MyKnltbMembershipCardFragment) screen(activity)
                .getChildFragmentManager().findFragmentByTag("MY_KNLTB_MEMBERSHIP_CARD");
        WebView webView = card.requireView().findViewById(R.id.web_view);
        // The shadow records the last loadDataWithBaseURL call; once one exists, its HTML must
        // contain the card number that the server sent.
        TestServer.idleUntil("card", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("12345678"));
    }
}
