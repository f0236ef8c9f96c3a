/*
 * A Robolectric test of the login screen against the stub server. It submits a seeded account's
 * email with a wrong password and expects the incorrect-password toast, an enabled form and no
 * navigation away from the screen.
 */
package nl.alvinor.socie.act_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {

    @Test
    public void wrongPasswordShowsAToastAndStaysOnTheForm() {
        // Points the app at the stub server, and the sign-out that follows makes sure ActLogin
        // starts without an earlier test's session.
        TestServer.start();
        FirebaseAuth.getInstance().signOut();
        ActLogin activity = Robolectric.buildActivity(ActLogin.class).setup().get();

        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("ben@example.org");
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText("not-his-password");
        activity.findViewById(R.id.login_button).performClick();
        // Idles the main looper until the login button is enabled again, which marks the end of
        // the failed attempt.
        TestServer.idleUntil("the login form back", () -> activity.findViewById(R.id.login_button).isEnabled());

        // The toast text is compared with the string resource itself, so a change to its wording
        // does not break the test.
        assertEquals(activity.getString(R.string.login_login_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.password_edit_text).isEnabled());
        // No activity was started, so a failed login keeps the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
