/*
 * Shows a full-screen bottom sheet that hosts a navigation graph for inviting members to a group.
 * Callers use the static show methods. These check access to the members module and start the
 * authentication screen when access is missing. The group goes into the fragment arguments, then
 * into the graph's start arguments once the view exists. Back presses walk up the navigation stack
 * and cancel the sheet only when nothing is left to pop. Cancelling first reports changes if the
 * visible sub-screen holds selected memberships.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActUserAuthentication;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;

/**
 * A bottom sheet for navigating subfragments from.
 */
public class InviteMembersFragment extends AbstractBottomSheetFullScreen {
    private NavController navController;

    /**
     * FragmentManager.findFragment resolves the fragment that owns the view and throws
     * IllegalStateException if the view is not inside a fragment.
     */
    public static void show(View view, Serializable group) {
        show(FragmentManager.findFragment(view), group);
    }

    public static void show(Fragment fragment, Serializable group) {
        // Without access, the sheet is not shown. The user is sent to authentication instead, with
        // request code 1346, so the result comes back to the calling fragment.
        if (ModuleHelper.hasAccessToModule(DataController.getInstance().getModuleByType("MEMBERS"))) {
            InviteMembersFragment inviteMembersFragment = newInstance(group);
            // Showing it through the caller's child fragment manager ties the sheet to that
            // fragment's lifecycle.
            inviteMembersFragment.show(fragment.getChildFragmentManager(), "INVITE_MEMBERS");
        } else {
            final Intent intent = new Intent(fragment.getContext(), ActUserAuthentication.class);
            fragment.startActivityForResult(intent, 1346);
        }
    }

    /**
     * Keeping the group in the arguments bundle lets it survive recreation of the fragment by the
     * framework.
     */
    private static InviteMembersFragment newInstance(Serializable group) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);

        InviteMembersFragment fragment = new InviteMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.invite_members_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The NavHost is the child fragment in fragment_container_view. If it or the arguments are
        // missing, navController stays null and back presses do nothing.
        NavHost navHost = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);

        if (navHost != null && getArguments() != null) {
            Serializable group = getArguments().getSerializable("group");
            Bundle arguments = new Bundle();
            arguments.putSerializable("group", group);

            navController = navHost.getNavController();
            // Setting the graph with this bundle passes the group to the graph's start
            // destination.
            navController.setGraph(R.navigation.invite_members_navigation, arguments);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                // navigateUp returns false at the start destination, and only then is the whole
                // sheet cancelled.
                if (navController != null && !navController.navigateUp()) {
                    InviteMembersFragment.this.cancel();
                }
            }
        };
        initDialog(dialog);
        return dialog;
    }

    @Override
    public void cancel() {
        // The lookup has two levels: the first primary fragment is the NavHost, and its own child
        // manager holds the screen currently shown.
        Fragment navFragment = getChildFragmentManager().getPrimaryNavigationFragment();

        if (navFragment != null) {
            Fragment primaryFragment = navFragment.getChildFragmentManager().getPrimaryNavigationFragment();

            // madeChanges runs only when the visible screen is an InviteMembersSubFragment with a
            // selection. In every case the base cancel runs afterwards.
            if (primaryFragment instanceof InviteMembersSubFragment && ((InviteMembersSubFragment) primaryFragment).hasSelectedMemberships()) {
                madeChanges();
            }
        }

        super.cancel();
    }
}
