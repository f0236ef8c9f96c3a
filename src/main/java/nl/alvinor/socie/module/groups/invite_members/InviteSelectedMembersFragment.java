/*
 * Second screen of the invite flow. It lists a snapshot of the picked members in the same
 * MembersAdapter, bound to the shared selection, so unticking a row removes that member from the
 * view model while the row stays. "Invite" sends the _id of each still-picked member in one
 * request; on success the group id is flagged in DataController, which the group timeline's focus
 * observer checks, and the whole sheet is dismissed.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * The second screen of InviteMembersFragment (arg group): the picked members, who can still be
 * unpicked. "Invite" invites them and closes the sheet.
 */
public class InviteSelectedMembersFragment extends Fragment {
    private static final String TAG = "InviteSelectedMembersFragment";

    private GroupResponse group;
    private InviteMembersViewModel viewModel;
    private InviteMembersSubFragment.MembersAdapter adapter;

    public InviteSelectedMembersFragment() {
        super(R.layout.invite_selected_members_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        group = (GroupResponse) requireArguments().getSerializable("group");
        // Same scope as on the first screen, so this is the selection that was built there.
        viewModel = new ViewModelProvider(requireParentFragment()).get(InviteMembersViewModel.class);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_invite_members);
        // Going back keeps the selection, since it lives in the view model and not in this screen.
        toolbar.setLeftOnClickListener(v -> NavHostFragment.findNavController(this).navigateUp());
        toolbar.setRightText(R.string.groups_invite);
        toolbar.setRightOnClickListener(v -> invite());

        // The rows stay while unpicked, so a member can be picked again.
        adapter = new InviteMembersSubFragment.MembersAdapter(group, viewModel.selectedMembers);
        // A copy, so the row list stays fixed while the selection shrinks or grows.
        adapter.setMembers(new ArrayList<>(viewModel.selectedMembers));
        RecyclerView recyclerView = view.findViewById(R.id.members_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Sets the initial "Invite" state from the selection carried over from the first screen.
        updateView();
    }

    /**
     * "Invite" is only enabled with a pick.
     */
    public void updateView() {
        if (getView() != null) {
            BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
            // Checks the view model directly, so unticking every row disables "Invite".
            toolbar.setRightEnabled(!viewModel.selectedMembers.isEmpty());
        }
    }

    private void invite() {
        // Guards against a tap arriving while the button is still enabled with an empty selection.
        if (viewModel.selectedMembers.isEmpty()) {
            return;
        }
        List<String> membershipIds = new ArrayList<>();
        for (MembersResponse member : viewModel.selectedMembers) {
            // Only the membership ids are sent, in selection order.
            membershipIds.add(member._id);
        }
        // The overlay stays up until the request fails; on success the sheet is dismissed with it.
        requireView().findViewById(R.id.loading_animation_view_group).setVisibility(View.VISIBLE);
        new VolleyFeedLoader(new OnInvitedListener(), getContext()).postGroupInvites(group._id, membershipIds);
    }

    private final class OnInvitedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // Flagged before the context check, so the timeline reloads even if this screen is
            // already gone.
            DataController.getInstance().setObjectIdToUpdate(group._id);
            // Dismissing needs this fragment to be attached to its parents; when it is detached,
            // only the flag is set.
            if (getContext() != null) {
                ToastHelper.showSocieToast(getContext(), R.string.groups_invites_sent);
                ((InviteMembersFragment) requireParentFragment().requireParentFragment()).dismiss();
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            if (getView() != null) {
                // Hides the overlay so the user can change the picks or try again.
                requireView().findViewById(R.id.loading_animation_view_group).setVisibility(View.GONE);
                ToastHelper.showSocieErrorToast(getContext(), errorMessage);
            }
        }
    }
}
