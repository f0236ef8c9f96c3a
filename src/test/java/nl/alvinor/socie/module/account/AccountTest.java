package nl.alvinor.socie.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.act_user.ActStart;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The screen on top of the selected tab. */
    private static Fragment screen(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static String password(String userId) {
        return Store.str(TestServer.start().store.find("accounts", userId), "password");
    }

    private static String lastToast(MainActivity activity) {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text_toast)).getText().toString();
    }

    private static MainActivity openMyAccount(String email, String password) {
        MainActivity activity = TestServer.startMain(email, password);
        NavigationHelper.navigate(activity, R.id.my_account_fragment);
        assertTrue(screen(activity) instanceof MyAccountFragment);
        return activity;
    }

    @Test
    public void changePasswordChecksTheRuleAndTheOldPassword() {
        MainActivity activity = openMyAccount("dirk@example.org", "dirk-pass1");
        screen(activity).requireView().findViewById(R.id.change_password_option_widget).performClick();
        View view = screen(activity).requireView();
        EditText oldPassword = view.findViewById(R.id.old_password_edit_text);
        EditText newPassword = view.findViewById(R.id.new_password_edit_text);

        // Too weak (no capital): a toast, and nothing reaches the server.
        oldPassword.setText("dirk-pass1");
        newPassword.setText("weakpass1");
        view.findViewById(R.id.save_button).performClick();
        assertEquals(activity.getString(R.string.registration_invalid_password), lastToast(activity));

        // Wrong old password: the server refuses.
        oldPassword.setText("wrong-pass1");
        newPassword.setText("Strong-pass2");
        view.findViewById(R.id.save_button).performClick();
        String incorrect = activity.getString(R.string.login_login_password_incorrect);
        TestServer.idleUntil("refusal", () -> incorrect.equals(lastToast(activity)));
        assertEquals("dirk-pass1", password("u-dirk"));

        oldPassword.setText(" dirk-pass1 ");
        view.findViewById(R.id.save_button).performClick();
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
        int[] plays = {0};
        animation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                plays[0]++;
            }
        });
        for (int tap = 1; tap <= 7; tap++) {
            view.findViewById(R.id.app_version_option_widget).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(tap == 7 ? 1 : 0, plays[0]);
        }
        // Robolectric runs animations at once, so it has already ended and hidden itself again.
        assertEquals(View.GONE, animation.getVisibility());
    }

    @Test
    public void removeAccountNeedsAValidPasswordThenLogsOut() {
        MainActivity activity = openMyAccount("eva@example.org", "Eva-pass12");
        screen(activity).requireView().findViewById(R.id.remove_account_option_widget).performClick();
        RemoveAccountDialog dialog = (RemoveAccountDialog) ShadowDialog.getLatestDialog();
        EditText passwordEditText = dialog.findViewById(R.id.password_edit_text);

        passwordEditText.setText("short");
        dialog.findViewById(R.id.remove_button).performClick();
        assertEquals(activity.getString(R.string.registration_invalid_password), lastToast(activity));

        passwordEditText.setText("Eva-pass12");
        dialog.findViewById(R.id.remove_button).performClick();
        assertEquals(ActStart.class.getName(), TestServer.nextStartedActivity(activity).getComponent().getClassName());
        assertNull(TestServer.start().store.find("accounts", "u-eva"));
        assertNull(TestServer.start().store.find("memberships", "m-eva-village"));
    }
}
