/*
 * A full-screen bottom sheet that lists the user's groups from the serialized MyGroupsResponse
 * argument, each as a checkable row. It works on a copy of the shared privacy object's
 * visibilityGroupIds. Taps toggle ids in selectedGroupIds, and only save writes a new list back
 * before dismissing, so cancel leaves the shared object untouched. setMembershipPrivacy must be
 * called before the view is created for the current choice to be ticked and for save to write
 * anything.
 */
package nl.alvinor.socie.module.account.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * Picks the groups that may see the profile (SPECIFIED_GROUPS). The choice is written to the
 * privacy settings' visibilityGroupIds on "done"; cancel keeps the previous choice.
 */
public class SelectGroupsFragment extends AbstractBottomSheetFullScreen {
    private static final String TAG = "SelectGroupsFragment";

    private MyGroupsResponse myGroups;
    private CommunityEditableMembershipPrivacy membershipPrivacy;
    /**
     * Working copy of the selection. It can hold ids of groups that are not listed, and save keeps
     * those ids.
     */
    private final List<String> selectedGroupIds = new ArrayList<>();

    /**
     * The groups travel as a fragment argument, while the privacy object is handed over separately
     * through setMembershipPrivacy.
     */
    public static SelectGroupsFragment newInstance(MyGroupsResponse myGroups) {
        Bundle args = new Bundle();
        args.putSerializable("my_groups", myGroups);
        SelectGroupsFragment fragment = new SelectGroupsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The settings object being edited; it is shared with the privacy screen, which saves it.
     */
    public void setMembershipPrivacy(CommunityEditableMembershipPrivacy membershipPrivacy) {
        this.membershipPrivacy = membershipPrivacy;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.select_groups_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            myGroups = (MyGroupsResponse) getArguments().getSerializable("my_groups");
        }
        // The previous choice seeds the working copy; null settings or null ids start it empty.
        if (membershipPrivacy != null && membershipPrivacy.visibilityGroupIds != null) {
            selectedGroupIds.addAll(membershipPrivacy.visibilityGroupIds);
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.account_select_groups);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightText(R.string.common_done);
        toolbar.setRightOnClickListener(v -> save());

        ViewGroup groupsViewGroup = view.findViewById(R.id.groups_view_group);
        List<AppendedGroup> groups = getGroups();
        for (AppendedGroup group : groups) {
            PrivacySelectOptionView optionView = new PrivacySelectOptionView(requireContext());
            optionView.setTitle(GroupHelper.getName(getContext(), group));
            optionView.setChecked(selectedGroupIds.contains(group._id));
            optionView.setOnClickListener(v -> {
                // remove returns false when the id was not selected, so one call both unticks a
                // selected group and detects a new tick. Example: with [a] selected, tapping a
                // gives [] and tapping b gives [a, b].
                if (!selectedGroupIds.remove(group._id)) {
                    selectedGroupIds.add(group._id);
                }
                // The tick is read back from the list instead of flipping the row, so the row and
                // the list cannot disagree.
                optionView.setChecked(selectedGroupIds.contains(group._id));
                madeChanges();
            });
            groupsViewGroup.addView(optionView);
        }
        // Shown when no category holds a group with an id.
        view.findViewById(R.id.no_groups_text_view).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * My groups in the order of the categories.
     */
    private List<AppendedGroup> getGroups() {
        List<AppendedGroup> groups = new ArrayList<>();
        if (myGroups == null) {
            return groups;
        }
        // This order sets the on-screen order: admin groups, circles, districts, teams, then
        // others; a null category is skipped.
        AppendedGroup[][] categories = {myGroups.adminGroups, myGroups.circles, myGroups.districts, myGroups.teams, myGroups.others};
        for (AppendedGroup[] category : categories) {
            if (category == null) {
                continue;
            }
            for (AppendedGroup group : category) {
                // Groups without an id are left out, since a selection stores only ids.
                if (group != null && group._id != null) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    private void save() {
        if (membershipPrivacy != null) {
            // A new list, so later taps in this sheet do not reach the shared object.
            membershipPrivacy.visibilityGroupIds = new ArrayList<>(selectedGroupIds);
        }
        dismiss();
    }
}
