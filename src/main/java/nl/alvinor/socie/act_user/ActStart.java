package nl.alvinor.socie.act_user;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The welcome screen shown without a session. Skeleton; it comes with the start and sign-in
 * screens.
 */
public class ActStart extends AppCompatActivity {
    private static final String TAG = "ActStart";
}
