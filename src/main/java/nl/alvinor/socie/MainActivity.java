package nl.alvinor.socie;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.FragmentNavigation;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.navigation.NavGraphs;
import nl.alvinor.socie.navigation.SocieNavHostFragment;

/**
 * The main screen: a bottom navigation with a tab per module of the community (in the server's
 * order) and a last Menu tab. Each tab is a SocieNavHostFragment on the merged graph, started at
 * its module type's root destination (module_t) with the arguments module_id and module. With
 * more modules than fit, the rest are opened from the Menu tab.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /** BottomNavigationView holds at most five items, the Menu tab included. */
    private static final int MAX_TABS = 5;
    private static final String STATE_SELECTED_TAB = "selected_tab";
    private static final String TAB_TAG = "tab_";

    private BottomNavigationView bottomNavigation;
    /** The modules of the tabs; the Menu tab comes after them. */
    private final List<Module> tabModules = new ArrayList<>();
    private int selectedTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the process was gone the cache is empty: start again, without restoring the tabs.
        boolean restart = DataController.getInstance().getCommunity() == null || DataController.getInstance().getMeMembership() == null;
        super.onCreate(restart ? null : savedInstanceState);

        if (restart) {
            Intent intent = new Intent(this, ActSplashscreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        initTabs();

        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            selectTab(item.getItemId());
            return true;
        });
        bottomNavigation.setOnNavigationItemReselectedListener(item -> popToRoot());

        int tab = savedInstanceState != null ? savedInstanceState.getInt(STATE_SELECTED_TAB, 0) : 0;
        bottomNavigation.setSelectedItemId(tab);
        selectTab(tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bottomNavigation != null) {
            updateNotificationsIcon();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }

    /**
     * The modules that get a tab: the first ones, as many as fit beside the Menu tab.
     */
    public static List<Module> getTabModules(List<Module> modules) {
        if (modules == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(modules.subList(0, Math.min(modules.size(), MAX_TABS - 1)));
    }

    private void initTabs() {
        tabModules.addAll(getTabModules(DataController.getInstance().getModules()));

        Menu menu = bottomNavigation.getMenu();
        for (int i = 0; i < tabModules.size(); i++) {
            Module module = tabModules.get(i);
            MenuItem item = menu.add(Menu.NONE, i, i, module.getName());
            item.setIcon(new TextDrawable(this, FontAwesomeHelper.getUnicode(module.getIconFa()),
                    FontAwesomeHelper.getTypeface(this, module.getIconFa())));
        }
        int menuTab = getMenuTab();
        menu.add(Menu.NONE, menuTab, menuTab, R.string.start_menu).setIcon(FontAwesomeHelper.getDrawable(this, R.string.start_fa_bars));
    }

    private int getMenuTab() {
        return tabModules.size();
    }

    /**
     * Shows the tab's host (created on first use) and hides the others; the shown host becomes
     * the primary navigation fragment, so Back pops its stack.
     */
    private void selectTab(int tab) {
        if (tab == selectedTab) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        NavHostFragment previous = getSelectedFragment();
        if (previous != null) {
            transaction.hide(previous);
        }

        NavHostFragment host = (NavHostFragment) fragmentManager.findFragmentByTag(TAB_TAG + tab);
        if (host == null) {
            host = createTabHost(tab);
            transaction.add(R.id.tab_container, host, TAB_TAG + tab);
        } else {
            transaction.show(host);
        }
        transaction.setPrimaryNavigationFragment(host);
        transaction.commitNow();

        selectedTab = tab;
    }

    private NavHostFragment createTabHost(int tab) {
        if (tab == getMenuTab()) {
            return SocieNavHostFragment.newInstance(R.id.module_menu, null);
        }
        Module module = tabModules.get(tab);
        return SocieNavHostFragment.newInstance(NavGraphs.getModuleRootId(this, module.getType()), NavGraphs.getModuleArguments(module));
    }

    private void popToRoot() {
        NavHostFragment host = getSelectedFragment();
        if (host != null) {
            NavController navController = host.getNavController();
            if (navController.getGraph() != null) {
                navController.popBackStack(navController.getGraph().getStartDestination(), false);
            }
        }
    }

    /**
     * The host of the selected tab.
     */
    public NavHostFragment getSelectedFragment() {
        if (selectedTab < 0) {
            return null;
        }
        return (NavHostFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAG + selectedTab);
    }

    /**
     * Selects the module's tab; a module without a tab opens on the Menu tab's stack.
     */
    public void openModule(String moduleId) {
        for (int i = 0; i < tabModules.size(); i++) {
            if (tabModules.get(i).get_id().equals(moduleId)) {
                bottomNavigation.setSelectedItemId(i);
                return;
            }
        }

        Module module = DataController.getInstance().getModule(moduleId);
        if (module == null) {
            return;
        }
        bottomNavigation.setSelectedItemId(getMenuTab());
        NavController navController = getSelectedFragment().getNavController();
        FragmentNavigation root = NavGraphs.getModuleNavigation(this, navController.getGraph(), module);
        navController.navigate(root.fragmentResourceId, root.bundle);
    }

    /**
     * A badge on the Menu tab (and on a notifications module's tab) while the current
     * membership has unread notifications.
     */
    public void updateNotificationsIcon() {
        Membership membership = DataController.getInstance().getMeMembership();
        boolean hasUnread = false;
        if (membership != null) {
            Set<String> unread = PreferenceManager.getDefaultSharedPreferences(this)
                    .getStringSet(membership.get_id() + "_notificationCounter", new HashSet<>());
            hasUnread = unread != null && !unread.isEmpty();
        }

        List<Integer> tabs = new ArrayList<>();
        tabs.add(getMenuTab());
        for (int i = 0; i < tabModules.size(); i++) {
            if ("NOTIFICATIONS".equalsIgnoreCase(tabModules.get(i).getType())) {
                tabs.add(i);
            }
        }
        for (int tab : tabs) {
            if (hasUnread) {
                bottomNavigation.getOrCreateBadge(tab);
            } else {
                bottomNavigation.removeBadge(tab);
            }
        }
    }

    public void setBottomNavigationBackgroundColor(@ColorInt int color) {
        bottomNavigation.setBackgroundColor(color);
    }

    public void setBottomNavigationSelectedIconColor(@ColorInt int color) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        int[] colors = {color, ContextCompat.getColor(this, R.color.txtSecondary)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setItemTextColor(colorStateList);
    }
}
