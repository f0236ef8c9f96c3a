package nl.alvinor.socie;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Skeleton with what the sign-in code calls; the start flow itself comes with the
 * start and sign-in screens.
 */
public class ActSplashscreen extends AppCompatActivity {
    private static final String TAG = "ActSplashscreen";

    public void onFirebaseLoginFailed() {
    }
}
