/*
 * Requests the own membership's groups once per created view and lists them as tappable rows.
 * Success and failure both call showGroups, failure with null. showGroups flattens the response's
 * five group arrays into one list, rebuilds the container from it, and shows the no-results text
 * when the list is empty.
 */
package nl.alvinor.socie.module.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * The current membership's groups; a tap opens the group.
 */
public class MyGroupsFragment extends Fragment {
    private static final String TAG = "MyGroupsFragment";

    public MyGroupsFragment() {
        super(R.layout.my_groups_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.groups_my_groups));
        ((TextView) view.findViewById(R.id.no_results_text_view)).setText(R.string.account_no_my_groups);

        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse>(getContext()) {
            @Override
            public void onResponse(MyGroupsResponse myGroups) {
                showGroups(myGroups);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                // Null renders as an empty list, which hides loading and shows the no-groups text.
                showGroups(null);
            }
        }, getContext()).getMyGroups();
    }

    private void showGroups(@Nullable MyGroupsResponse myGroups) {
        View view = getView();
        // A response after the view is destroyed is ignored.
        if (view == null) {
            return;
        }
        List<AppendedGroup> groups = new ArrayList<>();
        if (myGroups != null) {
            // Arrays are read in a fixed order (admin groups, circles, districts, teams, then
            // others), and a null array counts as empty; a group in two arrays gets a row for
            // each.
            for (AppendedGroup[] category : new AppendedGroup[][]{myGroups.adminGroups, myGroups.circles, myGroups.districts, myGroups.teams, myGroups.others}) {
                for (AppendedGroup group : category != null ? category : new AppendedGroup[0]) {
                    // Null entries and groups without an _id are left out of both the rows and the
                    // empty check.
                    if (group != null && group._id != null) {
                        groups.add(group);
                    }
                }
            }
        }

        ViewGroup itemsViewGroup = view.findViewById(R.id.items_view_group);
        itemsViewGroup.removeAllViews();
        for (AppendedGroup group : groups) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item_view, itemsViewGroup, false);
            WidgetAvatar avatar = row.findViewById(R.id.avatar_view);
            avatar.setBorderRadiusPercentage(0.16666667f);
            avatar.setPlaceholderText(GroupHelper.getAvatarLetters(group));
            avatar.setImageURI(GroupHelper.getAvatarUrl(getContext(), group));
            ((TextView) row.findViewById(R.id.title_text_view)).setText(GroupHelper.getName(getContext(), group));
            // Group rows show a title only; the shared row layout's description line is hidden.
            row.findViewById(R.id.description_text_view).setVisibility(View.GONE);
            // Each lambda captures its own group from the loop, so every row opens the group it
            // shows.
            row.setOnClickListener(v -> GroupHelper.openGroup(getContext(), group));
            itemsViewGroup.addView(row);
        }
        view.findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
        view.findViewById(R.id.no_results_text_view).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
