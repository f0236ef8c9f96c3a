/*
 * Exercises the account and membership screens of MainActivity under Robolectric, checking both
 * what the views show and what lands in the stub server's Store. Tests log in through TestServer
 * and reach a screen either by navigation or by tapping through the Menu tab. They act on the
 * views, then wait with TestServer.idleUntil for each server round trip before reading Store
 * records by collection and id. Helpers find the screen on top of the selected tab, read a user's
 * stored password and read the text of the latest toast. That last helper relies on the toast
 * having a custom view with an R.id.text_toast text view.
 */
package nl.alvinor.socie.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.act_user.ActStart;
import nl.alvinor.socie.act_user.ActUserMemberships;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The screen on top of the selected tab. */
    private static Fragment screen(MainActivity activity) {
        // Idling first lets any pending navigation finish, so the primary navigation fragment is
        // the screen just navigated to.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static String password(String userId) {
        // Reads the current password from the accounts record of the store held by
        // TestServer.start(), rather than a fixed value.
        return Store.str(TestServer.start().store.find("accounts", userId), "password");
    }

    private static String lastToast(MainActivity activity) {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise it returns the text of the toast's
        // custom view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text_toast)).getText().toString();
    }

    private static MainActivity openMyAccount(String email, String password) {
        MainActivity activity = TestServer.startMain(email, password);
        NavigationHelper.navigate(activity, R.id.my_account_fragment);
        // Failing here, right after navigation, stops the test before any view lookup on the wrong
        // screen.
        assertTrue(screen(activity) instanceof MyAccountFragment);
        return activity;
    }

    /** Opens the membership hub as a user does: the Menu tab (the last), then its membership header. */
    private static MainActivity openHub(String email, String password, String communityId, String membershipId) {
        // Some callers pass null for both the community and the membership.
        MainActivity activity = TestServer.startMain(email, password, communityId, membershipId);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // The last menu item is the Menu tab; selecting it by id switches the bottom navigation
        // the way a tap does.
        navigation.setSelectedItemId(navigation.getMenu().getItem(navigation.getMenu().size() - 1).getItemId());
        // The membership header on the Menu screen leads to the hub.
        screen(activity).requireView().findViewById(R.id.membership_header).performClick();
        assertTrue(screen(activity) instanceof MyMembershipFragment);
        return activity;
    }

    private static long contentFollows(String moduleId) {
        // Counts only follower records of this module with type CONTENT. The constant goes first
        // in equals, so a record with no type is not counted and does not throw.
        return TestServer.start().store.where("followers", "module_id", moduleId).stream()
                .filter(follower -> "CONTENT".equals(Store.str(follower, "type"))).count();
    }

    @After
    public void closeActivities() {
        TestServer.closeActivities();
    }

    @Test
    public void membershipHubUnsubscribesAndRemovesAGuestMembership() {
        MainActivity activity = openHub("ben@example.org", "Ben-pass1", "c-town", "m-ben-town");
        View hub = screen(activity).requireView();
        // For this membership the remove and app-management options are hidden, while unsubscribe
        // is offered.
        assertEquals(View.GONE, hub.findViewById(R.id.remove_membership_option_widget).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.to_app_management_option_widget).getVisibility());
        // Unsubscribing does not call the server here. It starts ActTicketRegister with the
        // MEMBERSHIP_UNREGISTER type and the membership id as extras.
        hub.findViewById(R.id.unsubscribe_option_widget).performClick();
        Intent unsubscribe = TestServer.nextStartedActivity(activity);
        assertEquals(ActTicketRegister.class.getName(), unsubscribe.getComponent().getClassName());
        assertEquals("MEMBERSHIP_UNREGISTER", unsubscribe.getStringExtra("type"));
        assertEquals("m-ben-town", unsubscribe.getStringExtra("membership_id"));

        // A second user, started without a preset community, has a membership that offers remove
        // but not unsubscribe.
        activity = openHub("fenna@example.org", "Fenna-pass1", null, null);
        hub = screen(activity).requireView();
        assertEquals(View.GONE, hub.findViewById(R.id.unsubscribe_option_widget).getVisibility());
        hub.findViewById(R.id.remove_membership_option_widget).performClick();
        // The removal confirmation is a bottom sheet dialog whose first option confirms.
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.generic_bottom_sheet_options);
        Fragment hubScreen = screen(activity);
        // The guest leaves the hub before the answer comes (the server waits for the store).
        synchronized (TestServer.start().store) {
            options.getChildAt(0).performClick();
            activity.getSelectedFragment().getNavController().popBackStack();
            // Idling inside the lock lets the back navigation finish while the server still cannot
            // answer, so the hub is detached before the reply arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(hubScreen.isAdded());
        }
        // Once the lock is released the reply arrives. Even with the hub gone, ActUserMemberships
        // is started and the membership is deleted from the store.
        assertEquals(ActUserMemberships.class.getName(), TestServer.nextStartedActivity(activity).getComponent().getClassName());
        assertNull(TestServer.start().store.find("memberships", "m-fenna-village"));
    }

    @Test
    public void hubHeaderDoesNothingOnceAReloadFindsNoMembership() {
        MainActivity activity = openHub("ben@example.org", "Ben-pass1", "c-town", "m-ben-town");
        Fragment hub = screen(activity);
        // A reload on window focus that finds no membership.
        DataController.getInstance().setMeMembership(null);
        // Robolectric's ViewRootImpl shadow delivers a window focus change, as when the window
        // regains focus, which sets off the hub's reload.
        Shadow.<ShadowViewRootImpl>extract(activity.getWindow().getDecorView().getViewRootImpl()).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // With no membership loaded, the header tap must not navigate, so the same hub fragment
        // stays on top.
        hub.requireView().findViewById(R.id.membership_header).performClick();
        assertSame(hub, screen(activity));
    }

    @Test
    public void privacySaveSendsTheToggledValues() {
        // The password is read from the store rather than written out.
        MainActivity activity = openHub("dirk@example.org", password("u-dirk"), null, null);
        Fragment hub = screen(activity);
        hub.requireView().findViewById(R.id.edit_privacy_option_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy sheet is a child fragment of the hub, found by its PRIVACY_SETTINGS tag
        // after idling.
        PrivacySettingsFragment sheet = (PrivacySettingsFragment) hub.getChildFragmentManager().findFragmentByTag("PRIVACY_SETTINGS");
        View view = sheet.requireView();
        // The switches are filled only after the sheet's data load, which ends when the loading
        // animation becomes GONE.
        TestServer.idleUntil("privacy", () -> view.findViewById(R.id.loading_animation_view).getVisibility() == View.GONE);
        ViewGroup contact = view.findViewById(R.id.contact_information_group_view).findViewById(R.id.profile_data_view_group);
        // Rows are picked by position within the group. Each tap turns a field from VISIBLE to
        // HIDDEN, and the row at index 1 is left as it was.
        contact.getChildAt(0).findViewById(R.id.privacy_switch).performClick(); // email address
        contact.getChildAt(2).findViewById(R.id.privacy_switch).performClick(); // mobile number
        ViewGroup extra = view.findViewById(R.id.additional_information_group_view).findViewById(R.id.profile_data_view_group);
        extra.getChildAt(0).findViewById(R.id.privacy_switch).performClick(); // shirt size
        // The right-hand toolbar button saves; the sheet is removed only after the save completes,
        // which the wait below relies on.
        view.findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        TestServer.idleUntil("save", () -> !sheet.isAdded());

        // The visibility level is not touched by the sheet and stays VISIBLE.
        JsonObject privacy = TestServer.start().store.find("memberships", "m-dirk-village").getAsJsonObject("privacy");
        assertEquals("VISIBLE", Store.str(privacy, "visibilityLevel"));
        // Every listed field other than the two toggled ones must still read VISIBLE, so a save
        // that changes untouched fields fails here.
        for (String field : new String[]{"photo", "about", "birthDate", "gender", "emailAddress", "phoneNumber", "mobileNumber", "city"}) {
            boolean toggled = field.equals("emailAddress") || field.equals("mobileNumber");
            assertEquals(field, toggled ? "HIDDEN" : "VISIBLE", Store.str(privacy, field));
        }
        // Extra fields sit inside extraFields, keyed by their own id; the one toggled here must
        // read HIDDEN.
        assertEquals("HIDDEN", Store.str(privacy.getAsJsonObject("extraFields"), "xf-dirk-shirt"));
    }

    @Test
    public void notificationSettingsFollowAModuleAndSwitchPush() {
        MainActivity activity = openHub("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        screen(activity).requireView().findViewById(R.id.notifications_settings_option_widget).performClick();
        View view = screen(activity).requireView();
        ViewGroup modules = view.findViewById(R.id.modules_view_group);
        View moments = modules.getChildAt(2); // the title, Home, Moments
        assertEquals("Moments", ((TextView) moments.findViewById(R.id.name_text_view)).getText().toString());
        SwitchCompat follow = moments.findViewById(R.id.notification_switch);
        // The switch stays disabled while followers load and while a change is being sent, so
        // isEnabled marks the end of each round trip.
        TestServer.idleUntil("followers", follow::isEnabled);
        // The count is taken from the store before the tap, so the check holds whatever number of
        // followers the seed has.
        long follows = contentFollows("mod-town-moments");

        follow.performClick();
        TestServer.idleUntil("follow", follow::isEnabled);
        assertEquals(follows + 1, contentFollows("mod-town-moments"));
        follow.performClick();
        TestServer.idleUntil("unfollow", follow::isEnabled);
        assertEquals(follows, contentFollows("mod-town-moments"));

        SwitchCompat push = view.findViewById(R.id.push_switch);
        // Read from the store's membership record once, then checked after each toggle.
        JsonObject preferences = TestServer.start().store.find("memberships", "m-anna-town").getAsJsonObject("preferences");
        push.performClick();
        TestServer.idleUntil("push off", push::isEnabled);
        assertFalse(preferences.get("isPushEnabled").getAsBoolean());
        // With push off, the per-module switches are hidden.
        assertEquals(View.GONE, modules.getVisibility());
        push.performClick();
        TestServer.idleUntil("push on", push::isEnabled);
        assertTrue(preferences.get("isPushEnabled").getAsBoolean());
    }

    @Test
    public void changePasswordChecksTheRuleAndTheOldPassword() {
        MainActivity activity = openMyAccount("dirk@example.org", "Dirk-pass1");
        screen(activity).requireView().findViewById(R.id.change_password_option_widget).performClick();
        View view = screen(activity).requireView();
        EditText oldPassword = view.findViewById(R.id.old_password_edit_text);
        EditText newPassword = view.findViewById(R.id.new_password_edit_text);

        // Too weak (no capital): a toast, and nothing reaches the server.
        oldPassword.setText("Dirk-pass1");
        newPassword.setText("weakpass1");
        view.findViewById(R.id.save_button).performClick();
        // The rule is checked locally, so the toast is already there without waiting for the
        // server.
        assertEquals(activity.getString(R.string.registration_invalid_password), lastToast(activity));

        // Wrong old password: the server refuses.
        oldPassword.setText("wrong-pass1");
        newPassword.setText("Strong-pass2");
        view.findViewById(R.id.save_button).performClick();
        String incorrect = activity.getString(R.string.login_login_password_incorrect);
        TestServer.idleUntil("refusal", () -> incorrect.equals(lastToast(activity)));
        // The stored password is unchanged after the refusal.
        assertEquals("Dirk-pass1", password("u-dirk"));

        // The old password is padded with spaces and still accepted, so the field is trimmed
        // before sending. The new password field keeps the value set in the previous step.
        oldPassword.setText(" Dirk-pass1 ");
        view.findViewById(R.id.save_button).performClick();
        // Success returns to MyAccountFragment. The new password is then stored both on the server
        // and in SecurePreferences under AUTH_PASSWORD.
        TestServer.idleUntil("change", () -> screen(activity) instanceof MyAccountFragment);
        assertEquals("Strong-pass2", password("u-dirk"));
        assertEquals("Strong-pass2", new SecurePreferences(activity).getString("AUTH_PASSWORD"));
    }

    @Test
    public void versionRowPlaysTheConfettiOnTheSeventhTap() {
        // Robolectric's media player plays any source it is given media info for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        MainActivity activity = openMyAccount("dirk@example.org", password("u-dirk"));
        View view = screen(activity).requireView();
        LottieAnimationView animation = view.findViewById(R.id.easter_egg_animation_view);
        // A one-element array lets the anonymous listener count the starts of the animation.
        int[] plays = {0};
        animation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                plays[0]++;
            }
        });
        for (int tap = 1; tap <= 7; tap++) {
            view.findViewById(R.id.app_version_option_widget).performClick();
            // Each tap is followed by 100 ms of clock time; taps one to six must not start the
            // animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (tap < 7) {
                assertEquals(0, plays[0]);
            }
        }
        // Lottie loads the animation on a worker thread; Robolectric then runs it at once, so it
        // ends and hides itself again.
        TestServer.idleUntil("the confetti", () -> plays[0] == 1 && animation.getVisibility() == View.GONE);
    }

    @Test
    public void removeAccountNeedsAValidPasswordThenLogsOut() {
        MainActivity activity = openMyAccount("eva@example.org", "Eva-pass12");
        screen(activity).requireView().findViewById(R.id.remove_account_option_widget).performClick();
        // The removal dialog is the latest dialog shown, cast to RemoveAccountDialog.
        RemoveAccountDialog dialog = (RemoveAccountDialog) ShadowDialog.getLatestDialog();
        EditText passwordEditText = dialog.findViewById(R.id.password_edit_text);

        // A password that fails the registration rule is refused locally, with the same toast as
        // at sign-up.
        passwordEditText.setText("short");
        dialog.findViewById(R.id.remove_button).performClick();
        assertEquals(activity.getString(R.string.registration_invalid_password), lastToast(activity));

        passwordEditText.setText("Eva-pass12");
        // A valid password deletes the account and its membership in the store, and sends the user
        // to ActStart.
        dialog.findViewById(R.id.remove_button).performClick();
        assertEquals(ActStart.class.getName(), TestServer.nextStartedActivity(activity).getComponent().getClassName());
        assertNull(TestServer.start().store.find("accounts", "u-eva"));
        assertNull(TestServer.start().store.find("memberships", "m-eva-village"));
    }
}
