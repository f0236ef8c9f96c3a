/*
 * Hosts one SocieNavHostFragment that starts at the destination and arguments passed through
 * newIntent. The host is added as the primary navigation fragment so that Back goes through its
 * back stack. getNavController gives callers access to that host's controller.
 */
package nl.alvinor.socie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.navigation.SocieNavHostFragment;

/**
 * Hosts the merged navigation graph for screens opened outside MainActivity's tabs, starting at
 * the destination of the extra "destination" with the Bundle extra "arguments". Back from its
 * first screen closes it.
 */
public class FullScreenFragmentActivity extends AppCompatActivity {
    private static final String TAG = "FullScreenFragmentActivity";

    private static final String EXTRA_DESTINATION = "destination";
    private static final String EXTRA_ARGUMENTS = "arguments";

    /**
     * arguments may be null. In that case getBundleExtra returns null and the host starts without
     * arguments.
     */
    public static Intent newIntent(Context context, @IdRes int destination, @Nullable Bundle arguments) {
        Intent intent = new Intent(context, FullScreenFragmentActivity.class);
        intent.putExtra(EXTRA_DESTINATION, destination);
        intent.putExtra(EXTRA_ARGUMENTS, arguments);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_fragment);

        // After recreation the fragment manager restores the host itself, so adding it again would
        // create a second host.
        if (savedInstanceState == null) {
            SocieNavHostFragment host = SocieNavHostFragment.newInstance(
                    getIntent().getIntExtra(EXTRA_DESTINATION, 0), getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_view, host)
                    .setPrimaryNavigationFragment(host)
                    .commitNow();
        }
    }

    public NavController getNavController() {
        // This returns null when no host is in the container.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        return host != null ? host.getNavController() : null;
    }
}
