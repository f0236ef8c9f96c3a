/*
 * Finds the navigation controller for whichever hosting activity a context belongs to and
 * navigates through it. In MainActivity it uses the currently selected NavHostFragment, and in
 * FullScreenFragmentActivity it uses that activity's own controller. In any other activity no
 * controller is found and the navigation calls do nothing.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.util.Util;

public final class NavigationHelper {

    private NavigationHelper() {}

    public static NavController getNavController(Context context) {
        Activity activity = Util.getActivityByContext(context);
        NavController navController = null;

        if (activity instanceof MainActivity) {
            NavHostFragment hostFragment = ((MainActivity) activity).getSelectedFragment();

            if (hostFragment != null) {
                navController = NavHostFragment.findNavController(hostFragment);
            }
        } else if (activity instanceof FullScreenFragmentActivity) {
            navController = ((FullScreenFragmentActivity) activity).getNavController();
        }

        return navController;
    }

    public static void navigate(Context context, @IdRes int id) {
        navigate(context, id, null);
    }

    /**
     * data may be null; it is passed to the destination as its arguments.
     */
    public static void navigate(Context context, @IdRes int id, Bundle data) {
        NavController navController = getNavController(context);

        if (navController != null) {
            navController.navigate(id, data);
        }
    }

    /**
     * Pops the back stack, and when nothing is left to pop it finishes the hosting activity
     * instead. Without a controller, nothing happens.
     */
    public static void navigateUp(Context context) {
        NavController navController = getNavController(context);

        if (navController != null) {
            if (!navController.navigateUp()) {
                Util.getActivityByContext(context).finish();
            }
        }
    }

    /**
     * Builds a fresh set of enter, exit and pop animations for callers to pass along with a
     * navigate call.
     */
    public static NavOptions getAnimationNavOptions() {
        return new NavOptions.Builder()
                .setEnterAnim(R.anim.nav_enter_anim)
                .setExitAnim(R.anim.nav_exit_anim)
                .setPopEnterAnim(R.anim.nav_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_pop_exit_anim)
                .build();
    }
}
