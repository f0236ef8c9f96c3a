/*
 * First screen of the invite flow. It requests the community's members and the group's non-members
 * in parallel; the member list fills a MembersAdapter whose rows are MemberCheckBoxView instances
 * that read the group and write into the selection held by InviteMembersViewModel. The view model
 * is taken from the parent fragment, so the second screen reads and edits the same selection list.
 * "Next" passes the group on to the selected-members screen, and updateView keeps that button in
 * step with whether anything is picked.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * The first screen of InviteMembersFragment (start of invite_members_navigation, arg group, a
 * GroupResponse): the community's members, of whom those not yet in the group nor invited can be
 * picked. "Next" shows the picked ones (InviteSelectedMembersFragment).
 */
public class InviteMembersSubFragment extends Fragment {
    private static final String TAG = "InviteMembersSubFragment";

    private GroupResponse group;
    private InviteMembersViewModel viewModel;
    private MembersAdapter adapter;

    public InviteMembersSubFragment() {
        super(R.layout.invite_members_sub_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        group = (GroupResponse) requireArguments().getSerializable("group");
        // Scoped to the parent fragment instead of this screen, so both screens of the flow get
        // the same instance and the picks survive navigating forward and back.
        viewModel = new ViewModelProvider(requireParentFragment()).get(InviteMembersViewModel.class);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_invite_members);
        // Two levels up: the parent is the fragment hosting the navigation, whose own parent is
        // the InviteMembersFragment sheet that owns cancelling.
        toolbar.setLeftOnClickListener(v -> ((InviteMembersFragment) requireParentFragment().requireParentFragment()).cancel());
        toolbar.setRightText(R.string.groups_next);
        toolbar.setRightOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The same GroupResponse object, including any nonMembers set by
            // OnNonMembersLoadedListener, goes to the next screen.
            bundle.putSerializable("group", group);
            NavHostFragment.findNavController(this).navigate(R.id.invite_selected_members_fragment, bundle);
        });

        // The adapter gets the view model's list itself, not a copy, so ticking a row changes the
        // shared selection directly.
        adapter = new MembersAdapter(group, viewModel.selectedMembers);
        RecyclerView recyclerView = view.findViewById(R.id.members_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Sets the initial "Next" state; when returning from the next screen with picks, it starts
        // enabled.
        updateView();

        // Independent of the members request below; whichever answers first, rows are rebound with
        // what the group object holds at that moment.
        new VolleyFeedLoader(new OnNonMembersLoadedListener(), getContext()).getGroupNonMembers(group._id);
        new VolleyFeedLoader(new OnMembersLoadedListener(), getContext()).getMembers();
    }

    /**
     * Also false before onViewCreated has set the view model.
     */
    public boolean hasSelectedMemberships() {
        return viewModel != null && !viewModel.selectedMembers.isEmpty();
    }

    /**
     * "Next" is only enabled with a pick.
     */
    public void updateView() {
        // Can be called while no view exists; then nothing changes and the next onViewCreated sets
        // the state.
        if (getView() != null) {
            BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
            toolbar.setRightEnabled(hasSelectedMemberships());
        }
    }

    private final class OnMembersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> {
        @Override
        public void onResponse(List<MembersResponse> members) {
            // A null list or a destroyed view leaves the loading animation and the rows unchanged.
            if (getView() != null && members != null) {
                requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
                adapter.setMembers(members);
            }
        }
    }

    /**
     * Refreshes who is invited already.
     */
    private final class OnNonMembersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupNonMembersResponse[]> {
        @Override
        public void onResponse(GroupNonMembersResponse... nonMembers) {
            if (getView() != null && nonMembers != null) {
                // The adapter and every row hold this same group object, so replacing its
                // nonMembers and rebinding is enough for rows to show the updated invitation
                // state.
                group.nonMembers = new ArrayList<>(Arrays.asList(nonMembers));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Members as MemberCheckBoxView rows that pick into (and out of) the shared selection.
     */
    static final class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Shared with each row so it can tell existing members and invited people apart.
         */
        private final GroupResponse group;
        /**
         * The shared selection list; rows add to it and remove from it.
         */
        private final List<MembersResponse> selectedMembers;
        private final List<MembersResponse> members = new ArrayList<>();

        MembersAdapter(GroupResponse group, List<MembersResponse> selectedMembers) {
            this.group = group;
            this.selectedMembers = selectedMembers;
        }

        /**
         * Copies the given collection, so later changes to it, such as unpicking a member from the
         * view model's list, do not remove rows.
         */
        void setMembers(Collection<MembersResponse> newMembers) {
            members.clear();
            members.addAll(newMembers);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is built in code with the group and the selection; no view type is used, so
            // every row is the same kind of view.
            MemberCheckBoxView view = new MemberCheckBoxView(parent.getContext(), group, selectedMembers);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just wraps the
            // row.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((MemberCheckBoxView) holder.itemView).setMember(members.get(position));
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }
}
