/*
 * Shows one group's timeline. onViewCreated reads the group id from the arguments, wires the
 * header buttons and starts two independent requests, one for the group and one for its moments,
 * and each fills its part of the view when its answer arrives. The group answer is kept in a field
 * that the invite, notifications, leave and write-post handlers read only when tapped. A
 * window-focus observer repeats both requests when another screen has flagged this group id in
 * DataController. Leaving goes through a dialog whose listener confirms the result, flags the
 * groups module for reloading and navigates up.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.groups.GroupsMomentsAdapter;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;
import nl.alvinor.socie.module.groups.overview_widgets.PrimaryGroupView;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.module.sharemoment.WritePostView;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * A group's timeline (group_timeline_fragment, args group_id and show_group_created_success): the
 * group, its moments, and buttons to invite members, set notifications and leave; members of a
 * group with a moments module also get the feed's write-post row.
 */
public class GroupTimelineFragment extends Fragment {
    private static final String TAG = "GroupTimelineFragment";
    /**
     * Passed as the page size of the single moments request, together with offset 0; nothing here
     * asks for a later page, so a reload fetches the same first page again.
     */
    private static final int ITEMS_PER_REQUEST = 50;

    /**
     * Created with the fragment rather than the view, so it keeps its moments when the view is
     * rebuilt and is attached again to the new RecyclerView.
     */
    private final GroupsMomentsAdapter adapter = new GroupsMomentsAdapter();
    private String groupId;
    /**
     * Null until the first group answer arrives; every handler below dereferences it at tap time,
     * not at wiring time.
     */
    private GroupResponse group;

    public GroupTimelineFragment() {
        super(R.layout.group_timeline_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The only key the loads need; all requests and the reload check use this id.
        groupId = requireArguments().getString("group_id");
        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar));

        RecyclerView recyclerView = view.findViewById(R.id.moments_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The lambda reads the group field when tapped, so it sees the response that arrives after
        // this wiring.
        view.findViewById(R.id.invite_button).setOnClickListener(v -> InviteMembersFragment.show(this, group));
        view.findViewById(R.id.notifications_button).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Only the appended group is handed on, as a Serializable, to the notification
            // settings screen.
            bundle.putSerializable("group", group.appendedGroup);
            NavigationHelper.navigate(getContext(), R.id.group_notification_settings_fragment, bundle);
        });
        // The dialog gets OnLeftListener, which reports the outcome of leaving back to this
        // fragment.
        view.findViewById(R.id.leave_button).setOnClickListener(v -> new LastMemberLeaveGroupDialog(requireContext(), group, new OnLeftListener()).show());
        ((WritePostView) view.findViewById(R.id.write_post_view)).setOnWritePostClickListener(hideKeyboard -> AddMomentBottomSheet
                .newInstanceGroupsModule(GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS)._id, group.appendedGroup, hideKeyboard)
                .show(getChildFragmentManager(), "ADD_MOMENT"));

        // The flag is removed from the arguments after use, and arguments are kept with the
        // fragment's state, so the toast shows once and not again when the view is recreated on
        // back navigation or rotation.
        if (requireArguments().getBoolean("show_group_created_success")) {
            requireArguments().remove("show_group_created_success");
            ToastHelper.showSocieToast(getContext(), R.string.groups_created);
        }

        // Invitations and posts flag the group; the timeline reloads when it has the window again.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            // Both loads run only when the call returns true, so a focus change with nothing
            // flagged sends no requests.
            if (DataController.getInstance().removeObjectIdToUpdate(groupId)) {
                loadGroup();
                loadMoments();
            }
        });
        // The two requests are not chained; either answer may arrive first, and each touches only
        // its own views.
        loadGroup();
        loadMoments();
    }

    /**
     * Fills the adapter with the group's moments and shows the empty text when there are none.
     */
    private void loadMoments() {
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>(getContext()) {
            @Override
            public void onResponse(Moment... moments) {
                // The adapter is updated even without a view, since it is a field that a rebuilt
                // view reuses.
                adapter.setMoments(Arrays.asList(moments));
                // The answer can arrive after the view is destroyed; getView() is then null and
                // only the adapter is updated.
                if (getView() != null) {
                    // Zero moments shows the empty text; one or more hide it, so a reload that
                    // brings moments back hides it again.
                    getView().findViewById(R.id.empty_text_view).setVisibility(moments.length == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }, getContext()).getGroupMoments(groupId, ITEMS_PER_REQUEST, 0);
    }

    private void loadGroup() {
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse>(getContext()) {
            @Override
            public void onResponse(GroupResponse response) {
                // Stored before the view check, so the button handlers work with the new group
                // even if showGroup is skipped.
                group = response;
                if (getView() != null) {
                    showGroup(getView());
                }
            }
        }, getContext()).getGroup(groupId);
    }

    /**
     * Requires the group field to be set; it is only called from loadGroup's answer.
     */
    private void showGroup(View view) {
        String name = GroupHelper.getName(getContext(), group.appendedGroup);
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(name);
        ((TextView) view.findViewById(R.id.name_text_view)).setText(name);
        // Null memberships count as 0; count is passed twice, once to pick the plural form and
        // once as the format argument, so 1 gives the singular text and 0 or 5 the plural one.
        int count = group.groupMemberships != null ? group.groupMemberships.length : 0;
        ((TextView) view.findViewById(R.id.members_text_view)).setText(getResources().getQuantityString(R.plurals.groups_members_count, count, count));

        WidgetAvatar avatar = view.findViewById(R.id.avatar_view);
        avatar.setBackgroundColor(PrimaryGroupView.getGroupColor(getContext(), group.appendedGroup));
        avatar.setPlaceholderText(GroupHelper.getAvatarLetters(group.appendedGroup));
        avatar.setImageURI(GroupHelper.getAvatarUrl(getContext(), group.appendedGroup));

        // Only members act on the group; others (an invited member) just read it.
        boolean isMember = DataController.getInstance().getMeMembership() != null
                && GroupHelper.getGroupMembership(group, DataController.getInstance().getMeMembership().get_id()) != null;
        // Shown only once a group has loaded, so the header never shows empty fields.
        view.findViewById(R.id.header_view_group).setVisibility(View.VISIBLE);
        view.findViewById(R.id.actions_view_group).setVisibility(isMember ? View.VISIBLE : View.GONE);
        // The write-post row needs the moments module, because its click handler reads that
        // module's _id; hiding the row when there is no module keeps that lookup from running
        // without one.
        boolean hasMoments = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS) != null;
        view.findViewById(R.id.write_post_view).setVisibility(isMember && hasMoments ? View.VISIBLE : View.GONE);
    }

    /**
     * Result of the leave request started by LastMemberLeaveGroupDialog.
     */
    private final class OnLeftListener implements VolleyFeedLoader.VolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            ToastHelper.showSocieToast(getContext(), R.string.groups_left);
            // Flags the groups module so that screens checking this flag reload without the group
            // just left.
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            NavigationHelper.navigateUp(getContext());
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // On failure the user stays on the timeline and only sees the error toast.
            ToastHelper.showSocieErrorToast(getContext(), errorMessage);
        }
    }
}
