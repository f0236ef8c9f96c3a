package nl.alvinor.socie.module.groups.create_group;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.groups.GroupPostInput;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * Creating a group, in a full-screen sheet with its own NavHost (create_group_navigation): name
 * and type (GroupNameFragment), image (GroupImageFragment), then colour and submit
 * (GroupColorFragment). The steps fill getNewGroup() and the image Uri.
 */
public class CreateGroupFragment extends AbstractBottomSheetFullScreen {
    private static final String TAG = "CreateGroupFragment";

    /**
     * Set on the first visit of the colour step; later visits show the group's stored colour.
     */
    public boolean isRandomColorChosen;

    private final GroupPostInput newGroup = new GroupPostInput();
    private Uri newGroupImageUri;
    private NavController navController;

    public static CreateGroupFragment newInstance() {
        return new CreateGroupFragment();
    }

    /**
     * A step's toolbar: the title, a cancel button that closes the sheet and a "next" button,
     * hidden on the last step, which submits with its own button. Without a CreateGroupFragment
     * the cancel button does nothing.
     */
    public static void initToolbar(@Nullable CreateGroupFragment createGroupFragment, BottomSheetToolbar toolbar, boolean isLastStep) {
        toolbar.setTitleText(R.string.groups_create_group);
        toolbar.setRightText(R.string.groups_next);
        toolbar.findViewById(R.id.bottom_sheet_toolbar_right).setVisibility(isLastStep ? View.INVISIBLE : View.VISIBLE);
        if (createGroupFragment != null) {
            toolbar.setLeftOnClickListener(view -> createGroupFragment.cancel());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_group_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavHostFragment navHost = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.create_group_nav_host);
        if (navHost != null) {
            navController = navHost.getNavController();
            navController.setGraph(R.navigation.create_group_navigation);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                // Back first goes to the previous step; on the first step it cancels.
                if (navController == null || !navController.navigateUp()) {
                    cancel();
                }
            }
        };
        initDialog(dialog);
        return dialog;
    }

    public GroupPostInput getNewGroup() {
        return newGroup;
    }

    public Uri getNewGroupImageUri() {
        return newGroupImageUri;
    }

    public void setNewGroupImageUri(Uri newGroupImageUri) {
        this.newGroupImageUri = newGroupImageUri;
    }
}
