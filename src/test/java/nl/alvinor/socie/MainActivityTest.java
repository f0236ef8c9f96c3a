/*
 * Robolectric tests that run the app's real start path against the stub server through TestServer,
 * with ActSplashscreen signing in and then opening MainActivity. They check the tabs built from
 * the community's modules, switching to another community from the apps switcher sheet, and
 * logging out. Results are read from DataController, from the default shared preferences and from
 * the intents that the activities start.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.act_user.ActStart;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.module.account.OnLogoutClickListener;
import nl.alvinor.socie.module.account.UserAppsSwitcherBottomSheet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void closeActivities() {
        // Runs after every test, failed ones included, and closes each activity that TestServer's
        // start and launch helpers tracked.
        TestServer.closeActivities();
    }

    @Test
    public void startOpensATabPerModuleAndTheMenu() {
        // No community or membership id is passed, so the assertions below check which ones the
        // start chose by itself.
        MainActivity activity = TestServer.startMain("ben@example.org", "Ben-pass1");

        assertEquals("c-town", DataController.getInstance().getCommunity().get_id());
        assertEquals("m-ben-town", DataController.getInstance().getMeMembership().get_id());
        BottomNavigationView bottomNavigation = activity.findViewById(R.id.bottom_navigation);
        Menu menu = bottomNavigation.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // Four of the community's eight modules fit, in the server's order; the rest are in the menu.
        assertEquals(Arrays.asList("Home", "Moments", "Photos", "Documents", "Menu"), titles);
        // The selected tab's fragment must be running the merged navigation graph.
        assertEquals(R.id.merged_navigation, activity.getSelectedFragment().getNavController().getGraph().getId());
    }

    @Test
    public void switchingToTheOtherCommunityRestartsWithItsMembership() {
        // This account is in more than one community (the test later switches it to c-club), so
        // both ids are given.
        MainActivity activity = TestServer.startMain("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        // The sheet the membership hub's change button shows.
        Dialog switcher = new UserAppsSwitcherBottomSheet(activity);
        switcher.show();
        RecyclerView apps = switcher.findViewById(R.id.apps_recycler_view);
        // The sheet fills its list from a server answer, so the looper is idled until a row exists
        // before the click.
        TestServer.idleUntil("the other communities", () -> apps.getChildCount() > 0);
        // Row 0 is the other community; choosing it restarts the app through ActSplashscreen
        // instead of swapping the data in place.
        apps.getChildAt(0).performClick();

        Intent restart = TestServer.nextStartedActivity(activity);
        assertEquals(ActSplashscreen.class.getName(), restart.getComponent().getClassName());
        // The chosen community is already saved in the default prefs by the time the restart
        // intent is sent.
        assertEquals("c-club", PreferenceManager.getDefaultSharedPreferences(activity).getString("community_id", null));
        // The restart is run by hand: first the splash from its intent, then the MainActivity it
        // opens, which reloads DataController for the new community.
        ActSplashscreen splash = TestServer.launch(ActSplashscreen.class, restart);
        TestServer.launch(MainActivity.class, TestServer.nextStartedActivity(splash));
        // The test only checked community_id, yet the membership now matches the new community
        // too.
        assertEquals("m-anna-club", DataController.getInstance().getMeMembership().get_id());
        assertEquals("Lakeside Tennis Club", DataController.getInstance().getCommunity().getName());
    }

    @Test
    public void logoutOpensStartWithoutTheSession() {
        MainActivity activity = TestServer.startMain("ben@example.org", "Ben-pass1");

        // The hub's logout button, then the sheet's confirm option.
        new OnLogoutClickListener().onClick(activity.findViewById(R.id.bottom_navigation));
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.generic_bottom_sheet_options);
        // Option 0 of the generic bottom sheet is the confirm option, so clicking it carries out
        // the logout.
        options.getChildAt(0).performClick();

        Intent next = TestServer.nextStartedActivity(activity);
        assertEquals(ActStart.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the task that holds MainActivity, so pressing back cannot
        // return into the signed-out session.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Logout has to clear every stored piece of the session: both prefs, the saved password
        // and the Firebase user.
        assertNull(preferences.getString("community_id", null));
        assertNull(preferences.getString("membership_id", null));
        assertNull(new SecurePreferences(activity).getString("AUTH_PASSWORD"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The ActStart intent was already taken above, so an empty queue proves that logout
        // started only that one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
