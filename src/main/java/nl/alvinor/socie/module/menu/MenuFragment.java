/*
 * Builds the menu screen from DataController's cached state. The header shows the own membership's
 * full name and the community name, and a tap on it opens my_membership_fragment. updateMenuItems
 * then rebuilds the row container from getMenuItems, once when the view is created and again each
 * time the fragment becomes the primary navigation fragment. getMenuItems merges the
 * customization's items with generated items for the remaining modules, using
 * MainActivity.getTabModules to leave out tab modules.
 */
package nl.alvinor.socie.module.menu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.CustomizationsMenuItem;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;

/**
 * The Menu tab's root (module_menu): a row for the membership hub, then the customization's menu
 * items as MenuItemViews, and the modules that have no tab.
 */
public class MenuFragment extends Fragment {
    private static final String TAG = "MenuFragment";

    public MenuFragment() {
        super(R.layout.menu_fragment);
    }

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.start_menu));

        Membership membership = DataController.getInstance().getMeMembership();
        Community community = DataController.getInstance().getCommunity();
        TextView nameTextView = view.findViewById(R.id.membership_name_text_view);
        // Without an appended membership the name view keeps its layout text.
        if (membership != null && membership.appendedMembership != null) {
            nameTextView.setText(membership.appendedMembership.fullName);
        }
        if (community != null) {
            TextView communityTextView = view.findViewById(R.id.community_name_text_view);
            communityTextView.setText(community.getName());
        }
        view.findViewById(R.id.membership_header).setOnClickListener(
                v -> NavigationHelper.navigate(getContext(), R.id.my_membership_fragment));

        updateMenuItems();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // The unread badge may have changed on another screen.
        if (isPrimaryNavigationFragment && getView() != null) {
            updateMenuItems();
        }
    }

    /**
     * The customization's menu items, then a MODULE item for each module without a tab that they
     * leave out.
     */
    private static List<CustomizationsMenuItem> getMenuItems() {
        List<CustomizationsMenuItem> menuItems = new ArrayList<>();
        // Module ids the customization already lists, so those modules are not added a second
        // time.
        Set<String> listedModuleIds = new HashSet<>();
        Customization customization = DataController.getInstance().getCustomization();
        if (customization != null && customization.menuItems != null) {
            for (CustomizationsMenuItem menuItem : customization.menuItems) {
                menuItems.add(menuItem);
                // Only MODULE items name a module; items of other types are copied without being
                // recorded.
                if (menuItem.type == CustomizationsMenuItemType.MODULE) {
                    listedModuleIds.add(menuItem.module_id);
                }
            }
        }

        List<Module> modules = DataController.getInstance().getModules();
        if (modules != null) {
            // Example: modules A, B, C with tab A and a customization listing B add one item for
            // C, after all customization items and in module order.
            List<Module> tabModules = MainActivity.getTabModules(modules);
            for (Module module : modules) {
                if (!tabModules.contains(module) && !listedModuleIds.contains(module.get_id())) {
                    // The generated item carries only its type, module id and icon.
                    CustomizationsMenuItem menuItem = new CustomizationsMenuItem();
                    menuItem.type = CustomizationsMenuItemType.MODULE;
                    menuItem.module_id = module.get_id();
                    menuItem.iconFa = module.getIconFa();
                    menuItems.add(menuItem);
                }
            }
        }
        return menuItems;
    }

    private void updateMenuItems() {
        // Called only from onViewCreated and after the getView check above, so requireView has a
        // view to return.
        ViewGroup menuItemsViewGroup = requireView().findViewById(R.id.menu_items_view_group);
        // Removing old rows first lets repeated calls rebuild the list instead of appending
        // duplicates.
        menuItemsViewGroup.removeAllViews();

        for (CustomizationsMenuItem menuItem : getMenuItems()) {
            MenuItemView menuItemView = new MenuItemView(requireContext());
            // Badge visibility is set before the item is bound to the view.
            menuItemView.setBadgeVisibility(true);
            menuItemView.setMenuItem(menuItem);
            menuItemsViewGroup.addView(menuItemView);
        }
    }
}
