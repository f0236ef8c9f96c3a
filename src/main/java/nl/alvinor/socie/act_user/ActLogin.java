package nl.alvinor.socie.act_user;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The login screen. Skeleton with what the sign-in code calls; the form comes with the start and
 * sign-in screens.
 */
public class ActLogin extends AppCompatActivity {
    private static final String TAG = "ActLogin";

    public void onFirebaseLoginFailed() {
    }
}
