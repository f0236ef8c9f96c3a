package nl.alvinor.socie.navigation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.IdRes;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.FragmentNavigator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.FragmentNavigation;
import nl.alvinor.socie.model.Module;

/**
 * The app's one navigation graph: every graph file in res/navigation merged into a flat graph, so
 * any screen can navigate to any destination id. A module type T has its root destination at the
 * id module_t (T lower-cased); a module without one opens module_placeholder.
 */
public final class NavGraphs {
    private static final String TAG = "NavGraphs";

    private NavGraphs() {
    }

    /**
     * Inflates every graph of R.navigation with the controller's navigators and merges them.
     * The start destination is left for the caller to set.
     */
    public static NavGraph merged(NavController navController) {
        NavInflater inflater = navController.getNavInflater();
        NavGraph merged = new NavGraph(navController.getNavigatorProvider().getNavigator(NavGraphNavigator.class));
        merged.setId(R.id.merged_navigation);
        for (int graphId : graphIds()) {
            merged.addAll(inflater.inflate(graphId));
        }
        return merged;
    }

    /**
     * The resource ids of all graph files, in file name order.
     */
    private static List<Integer> graphIds() {
        Field[] fields = R.navigation.class.getFields();
        Arrays.sort(fields, Comparator.comparing(Field::getName));
        List<Integer> ids = new ArrayList<>();
        for (Field field : fields) {
            try {
                ids.add(field.getInt(null));
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Graph " + field.getName() + " unreadable", e);
            }
        }
        return ids;
    }

    /**
     * module_t for a module type T, or 0 when no resource has that id.
     */
    @IdRes
    public static int getModuleRootId(Context context, String moduleType) {
        if (moduleType == null) {
            return 0;
        }
        String name = "module_" + moduleType.toLowerCase(Locale.ROOT);
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * The start arguments of a module's root destination.
     */
    public static Bundle getModuleArguments(Module module) {
        Bundle arguments = new Bundle();
        arguments.putString("module_id", module.get_id());
        arguments.putSerializable("module", module);
        return arguments;
    }

    /**
     * The module's root destination in the graph (resolved), with its start arguments.
     */
    public static FragmentNavigation getModuleNavigation(Context context, NavGraph graph, Module module) {
        return new FragmentNavigation(resolve(graph, getModuleRootId(context, module.getType())), getModuleArguments(module));
    }

    /**
     * The destination itself when the graph holds it and its fragment class is in the build,
     * else the placeholder.
     */
    @IdRes
    public static int resolve(NavGraph graph, @IdRes int destinationId) {
        NavDestination destination = destinationId != 0 ? graph.findNode(destinationId) : null;
        if (destination instanceof FragmentNavigator.Destination) {
            try {
                Class.forName(((FragmentNavigator.Destination) destination).getClassName());
                return destinationId;
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "No fragment class for " + destination.getDisplayName());
            }
        } else if (destination != null) {
            return destinationId;
        }
        return R.id.module_placeholder;
    }
}
