/*
 * Registers under the navigator name fragment in place of the default fragment navigator. navigate
 * resolves the destination class, creates the fragment with the given arguments and commits an add
 * transaction with custom animations, marking it as the primary navigation fragment; popBackStack
 * undoes the latest push. The id deque and the FragmentManager entries stay matched through names
 * of the form index-id, where the index is the deque size after the push.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import java.util.ArrayDeque;

import nl.alvinor.socie.R;

// Adds each destination's fragment on top of the previous one and keeps its own back stack of destination ids.
@Navigator.Name("fragment")
public class SocieFragmentNavigator extends FragmentNavigator {

    private final Context context;

    private final FragmentManager fragmentManager;

    private final int containerId;

    /**
     * Destination ids in push order; the last element is the current destination.
     */
    private final ArrayDeque<Integer> backStack = new ArrayDeque<>();

    public SocieFragmentNavigator(@NonNull Context context, @NonNull FragmentManager fragmentManager, int containerId) {
        super(context, fragmentManager, containerId);

        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Nullable
    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        String className = destination.getClassName();

        // A class name that starts with a dot is relative to the app package, so the package name
        // is put in front of it.
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        }

        Fragment fragment = instantiateFragment(context, fragmentManager, className, args);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.nav_enter_anim, R.anim.nav_exit_anim, R.anim.nav_pop_enter_anim, R.anim.nav_pop_exit_anim);

        fragmentTransaction.add(containerId, fragment);

        fragmentTransaction.setPrimaryNavigationFragment(fragment);

        @IdRes
        int destId = destination.getId();

        // The first destination gets no FragmentManager back-stack entry, so it stays as the root.
        // Later entries are named from the size the deque will have after the push: with [A],
        // pushing B gives the name 2-B.
        if (!backStack.isEmpty()) {
            fragmentTransaction.addToBackStack(generateBackStackName(backStack.size() + 1, destId));
        }

        // Commits even when the host's state is already saved, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

        backStack.add(destId);

        return destination;
    }

    private static String generateBackStackName(int backStackIndex, int destId) {
        return backStackIndex + "-" + destId;
    }

    /**
     * Pops the FragmentManager up to and including the entry named from the current deque size and
     * last id, for example 2-B for [A, B], then drops that id. When only the root is left, there
     * is no FragmentManager entry, so only the id is removed and true is still returned. It
     * returns false only when the deque is empty.
     */
    @Override
    public boolean popBackStack() {
        if (backStack.isEmpty()) {
            return false;
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            @IdRes
            int finalDestId = backStack.peekLast();
            String backStackName = generateBackStackName(backStack.size(), finalDestId);
            fragmentManager.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        backStack.removeLast();

        return true;
    }
}
