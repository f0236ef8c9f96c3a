package nl.alvinor.socie.navigation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.module.menu.SocieFragmentNavigator;

/**
 * A NavHostFragment on the merged graph whose "fragment" navigator is SocieFragmentNavigator
 * (destinations are added on top of each other). It starts at the destination it is created with.
 */
public class SocieNavHostFragment extends NavHostFragment {
    private static final String TAG = "SocieNavHostFragment";

    private static final String ARG_START_DESTINATION = "start_destination";
    private static final String ARG_START_ARGUMENTS = "start_arguments";

    public static SocieNavHostFragment newInstance(@IdRes int startDestination, @Nullable Bundle startArguments) {
        Bundle args = new Bundle();
        args.putInt(ARG_START_DESTINATION, startDestination);
        args.putBundle(ARG_START_ARGUMENTS, startArguments);

        SocieNavHostFragment fragment = new SocieNavHostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set on every creation: after a restore, setGraph brings back the saved back stack.
        NavController navController = getNavController();
        NavGraph graph = NavGraphs.merged(navController);
        graph.setStartDestination(NavGraphs.resolve(graph, requireArguments().getInt(ARG_START_DESTINATION)));
        navController.setGraph(graph, requireArguments().getBundle(ARG_START_ARGUMENTS));
    }

    @NonNull
    @Override
    protected Navigator<? extends FragmentNavigator.Destination> createFragmentNavigator() {
        // The same container NavHostFragment gives its own view.
        int containerId = getId() != 0 && getId() != View.NO_ID ? getId() : androidx.navigation.fragment.R.id.nav_host_fragment_container;
        return new SocieFragmentNavigator(requireContext(), getChildFragmentManager(), containerId);
    }
}
