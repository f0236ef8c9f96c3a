/*
 * Styles app toolbars in two ways and colors the status bar to match. The activity-based init
 * overloads find the activity's toolbar, make it the support action bar, and color the toolbar,
 * status bar, tab layout and icons with one text color chosen from how dark the background is. The
 * toolbar-based init overloads take a toolbar view instead. In the main activity they hook it to
 * the Navigation component; in other activities they make it the support action bar. They then
 * color it with ColorHelper's foreground color and hand its menu to MenuHelper.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Set;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.util.Util;

public final class ToolbarHelper {

    private ToolbarHelper() {
        // Private constructor.
    }

    /**
     * Shorthand for a title-less toolbar using the primary color; a null title ends up as an empty
     * title in the four-argument init.
     */
    public static void init(final AppCompatActivity appCompatActivity) {
        init(appCompatActivity, null);
    }

    public static void init(final AppCompatActivity appCompatActivity, String title) {
        init(appCompatActivity, title, true);
    }

    /**
     * The flag only picks the background: true uses ColorHelper.getPrimaryColor, false keeps
     * ColorHelper.getDefaultPrimaryColor.
     */
    public static void init(final AppCompatActivity appCompatActivity, String title, boolean transparentToolbar) {
        int primaryColor = ColorHelper.getDefaultPrimaryColor(appCompatActivity);
        if (transparentToolbar) {
            primaryColor = ColorHelper.getPrimaryColor(appCompatActivity);
        }

        init(appCompatActivity, title, primaryColor);
    }

    /**
     * One text color is derived here and reused for the title, tabs and icons: white on a dark
     * background, R.color.txtPrimary on a light one.
     */
    public static void init(final AppCompatActivity appCompatActivity, String title, int backgroundColor) {
        final Toolbar toolbar = appCompatActivity.findViewById(R.id.toolbar);
        int txtColor = appCompatActivity.getResources().getColor(R.color.white);

        boolean isDark = ColorHelper.isDarkColor(backgroundColor);
        if (!isDark) {
            txtColor = appCompatActivity.getResources().getColor(R.color.txtPrimary);
        }

        if (toolbar != null) {
            // This has to run before the getSupportActionBar calls below so that those calls
            // configure this toolbar; without a toolbar in the layout they act on whatever action
            // bar the activity already has, if any.
            appCompatActivity.setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(backgroundColor);
            toolbar.setTitleTextColor(txtColor);
        }

        ToolbarHelper.paintStatusBar(appCompatActivity, backgroundColor);

        final TabLayout tabLayout = appCompatActivity.findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(backgroundColor);
            // Unselected tabs get the text color at alpha 148 of 255 (about 58% opacity); the
            // selected tab and indicator use it fully opaque.
            tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(txtColor, 148), txtColor);
            tabLayout.setSelectedTabIndicatorColor(txtColor);
        }

        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                appCompatActivity.getSupportActionBar().setTitle(title);
            } else {
                // A null title clears the action bar title instead of leaving the existing one.
                appCompatActivity.getSupportActionBar().setTitle("");
            }
        }

        ToolbarHelper.paintAllIcons(appCompatActivity, txtColor);
    }

    public static void setTitle(final AppCompatActivity appCompatActivity, String title) {
        // A null title is ignored, so the current title stays.
        if (appCompatActivity.getSupportActionBar() != null && title != null) {
            appCompatActivity.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Does nothing below Lollipop. Clearing the translucent flag and adding
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect.
     */
    public static void paintStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            int flags = window.getDecorView().getSystemUiVisibility();

            boolean isDark = ColorHelper.isDarkColor(color);

            // A light background sets the light-status-bar bit so the status icons turn dark; a
            // dark one clears the bit. Other system UI flags are kept because the existing flags
            // are read and changed bit by bit.
            if (!isDark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Tints the overflow icon and every ImageButton child, such as the up button. SRC_ATOP keeps
     * each icon's shape and alpha but replaces its color. Any failure is reported to Crashlytics
     * and not rethrown, so coloring never stops init.
     */
    private static void paintAllIcons(AppCompatActivity appCompatActivity, int txtColor) {
        final Toolbar toolbar = appCompatActivity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(txtColor, PorterDuff.Mode.SRC_ATOP);
                if (toolbar.getOverflowIcon() != null) {
                    toolbar.getOverflowIcon().setColorFilter(porterDuffColorFilter);
                }

                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View v = toolbar.getChildAt(i);
                    if (v instanceof ImageButton) {
                        ((ImageButton) v).setColorFilter(porterDuffColorFilter);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static void hideHomeAsUp(AppCompatActivity appCompatActivity) {
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    public static void init(Toolbar toolbar) {
        // Defaults the background to ColorHelper's primary color for the toolbar's context.
        init(toolbar, ColorHelper.getPrimaryColor(toolbar.getContext()));
    }

    public static void init(Toolbar toolbar, int backgroundColor) {
        Activity activity = Util.getActivityByContext(toolbar.getContext());
        // In MainActivity the toolbar is driven by the Navigation component instead of becoming
        // the support action bar. Finding a NavController can throw IllegalStateException; that
        // error is reported to Crashlytics and the coloring below still runs.
        if (activity instanceof MainActivity) {
            try {
                NavController navController = Navigation.findNavController(toolbar);
                // The toolbar is wired to the NavController only when the current destination is
                // not top-level, so the first screen gets no up arrow from NavigationUI.
                if (isBackArrowVisible(navController)) {
                    NavigationUI.setupWithNavController(toolbar, navController);
                }
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);
            // Right after setSupportActionBar the support action bar wraps this toolbar, which is
            // why the result is used without a null check.
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Unlike the activity overloads, the text color here comes from
        // ColorHelper.getForegroundColor and not from a dark/light check.
        int foregroundColor = ColorHelper.getForegroundColor(toolbar.getContext(), backgroundColor);
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitleTextColor(foregroundColor);

        ToolbarHelper.paintStatusBar(activity, backgroundColor);

        // Color all icons
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);

        Drawable drawable = toolbar.getNavigationIcon();
        // A DrawerArrowDrawable, the hamburger/arrow icon NavigationUI uses, has its own color
        // setter, so it is colored directly; any other navigation icon gets the color filter.
        if (drawable instanceof DrawerArrowDrawable) {
            ((DrawerArrowDrawable) drawable).setColor(foregroundColor);
        } else if (drawable != null) {
            drawable.setColorFilter(porterDuffColorFilter);
        }
        if (toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setColorFilter(porterDuffColorFilter);
        }
        // Colors the toolbar's TextView children, which cover the title and subtitle views.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(foregroundColor);
            }
        }

        MenuHelper.init(toolbar.getContext(), toolbar.getMenu(), backgroundColor);
    }

    /**
     * Returns true only when there is a current destination, the graph is set, and neither the
     * destination nor any parent graph is top-level. Built from the graph, AppBarConfiguration
     * treats only the graph's start destination as top-level, so every other screen shows a back
     * arrow.
     */
    private static boolean isBackArrowVisible(NavController navController) {
        NavDestination currentDestination = navController.getCurrentDestination();
        if (currentDestination != null) {
            Set<Integer> topLevelDestinations;
            boolean matches;
            try {
                AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();
                topLevelDestinations = appBarConfiguration.getTopLevelDestinations();
                matches = matchDestinations(currentDestination, topLevelDestinations);
            } catch (IllegalStateException e) {
                // It's possible the graph is not set. That's okay, just hide the back button.
                return false;
            }
            return !matches;
        }
        return false;
    }

    /**
     * Walks from the destination up through its parent graphs. For example, if the destination's
     * own id is not in the set but its parent graph's id is, the second iteration returns true. It
     * returns false only after passing the root, whose parent is null.
     */
    private static boolean matchDestinations(NavDestination destination, Set<Integer> destinationIds) {
        NavDestination currentDestination = destination;
        do {
            if (destinationIds.contains(currentDestination.getId())) {
                return true;
            }
            currentDestination = currentDestination.getParent();
        } while (currentDestination != null);
        return false;
    }

    /**
     * Styles first with the primary color. In MainActivity the toolbar is not the support action
     * bar, so the title goes straight onto it; in other activities init has just made it the
     * support action bar, so the title is set there.
     */
    public static void init(Toolbar toolbar, CharSequence title) {
        init(toolbar);

        Activity activity = Util.getActivityByContext(toolbar.getContext());
        if (activity instanceof MainActivity) {
            toolbar.setTitle(title);
        } else if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.getSupportActionBar().setTitle(title);
        }
    }
}
