/*
 * Builds the tab pages of a members module from its preferences. Each page type that is not hidden
 * adds one fragment and one title, in the order members, groups, districts, circles. Districts and
 * circles are only considered when the community app type is "CHURCH". Each title is the name set
 * in preferences, falling back to the module name for members and to a string resource for the
 * others.
 */
package nl.alvinor.socie.module.members;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentMemberList extends ViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a null module only the screen log runs; no title and no pages are set.
        module = (Module) requireArguments().getSerializable("module");

        if (module != null) {
            setToolbarTitle(module.getName());
        }

        initPages();

        UtilAnalytics.logScreen(getContext(), "Members");
    }

    private void initPages() {
        // A missing module or missing preferences returns before setFragments, so the pager is
        // left without pages.
        if (module == null) {
            return;
        }

        ModulePreferences preferences = module.getPreferences();

        if (preferences == null) {
            return;
        }

        // The two collections grow in step, one title per fragment, so position n in each belongs
        // to the same page.
        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> pageTitles = new ArrayList<>();

        if (!preferences.isMembersHidden) {
            fragments.add(FragmentMemberships.newInstance(module.get_id()));

            String moduleName = preferences.membersName;
            pageTitles.add(TextUtils.isEmpty(moduleName) ? module.getName() : moduleName);
        }

        if (!preferences.isGroupsHidden) {
            fragments.add(FragmentGroups.newInstance(module, "DEFAULT"));

            String groupsName = preferences.groupsName;
            pageTitles.add(TextUtils.isEmpty(groupsName) ? getString(R.string.common_groups) : groupsName);
        }

        // Example: preferences hiding both members and groups in a non-CHURCH community leave both
        // collections empty, and setFragments still runs with them.
        String appType = DataController.getInstance().getCommunity().getAppType();
        boolean isChurch = appType.equalsIgnoreCase("CHURCH");
        if (isChurch) {
            if (!preferences.isDistrictsHidden) {
                fragments.add(FragmentGroups.newInstance(module, "DISTRICT"));

                String districtsName = preferences.districtsName;
                pageTitles.add(TextUtils.isEmpty(districtsName) ? getString(R.string.members_districts) : districtsName);
            }

            if (!preferences.isCirclesHidden) {
                fragments.add(FragmentGroups.newInstance(module, "CIRCLE"));

                String circlesName = preferences.circlesName;
                pageTitles.add(TextUtils.isEmpty(circlesName) ? getString(R.string.members_circles) : circlesName);
            }
        }

        setFragments(fragments, pageTitles);

        TabLayout tabLayout = requireView().findViewById(R.id.tab_layout);
        // Fixed tab mode spreads the tabs over the available width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

}
