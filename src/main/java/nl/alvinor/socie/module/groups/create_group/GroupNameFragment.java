/*
 * The name step reads and writes the GroupPostInput held by CreateGroupFragment, so values survive
 * moving between steps. The type is stored on each option tap. The name is copied in only by next,
 * trimmed, before it navigates to the image step. Each stored change calls madeChanges on the
 * sheet.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.groups.GroupPostInput;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * The first step of CreateGroupFragment: the group's name (required) and type, a team or another
 * group.
 */
public class GroupNameFragment extends Fragment {
    private static final String TAG = "GroupNameFragment";
    private static final String TYPE_TEAM = "TEAM";
    private static final String TYPE_OTHER = "OTHER";

    private CreateGroupFragment createGroupFragment;
    private GroupOptionView teamOptionView;
    private GroupOptionView otherOptionView;

    public GroupNameFragment() {
        super(R.layout.group_name_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This step runs inside CreateGroupFragment's NavHost.
        createGroupFragment = (CreateGroupFragment) requireParentFragment().requireParentFragment();
        GroupPostInput newGroup = createGroupFragment.getNewGroup();
        // The first visit defaults to the "other" type; later visits keep the stored choice.
        if (newGroup.type == null) {
            newGroup.type = TYPE_OTHER;
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, false);
        // Unlike the image step, "next" checks the name before moving on.
        toolbar.setRightOnClickListener(v -> next());

        EditText nameEditText = view.findViewById(R.id.name_edit_text);
        // A null name on the first visit shows an empty field.
        nameEditText.setText(newGroup.name);

        teamOptionView = view.findViewById(R.id.team_option_view);
        initOptionView(teamOptionView, R.string.fa_users, R.string.groups_type_team, R.string.groups_type_team_description, TYPE_TEAM);
        otherOptionView = view.findViewById(R.id.other_option_view);
        initOptionView(otherOptionView, R.string.fa_shapes, R.string.groups_type_other, R.string.groups_type_other_description, TYPE_OTHER);
        updateTypeViews();
    }

    /**
     * icon, title and description are string resource ids; type is the value stored when the
     * option is tapped.
     */
    private void initOptionView(GroupOptionView optionView, int icon, int title, int description, String type) {
        optionView.setIconText(icon);
        optionView.setTitleText(title);
        optionView.setTitleTypeface(Typeface.DEFAULT_BOLD);
        optionView.setDescriptionText(description);
        // One type is chosen at a time, so a tap selects instead of toggling.
        optionView.setOnClickListener(v -> {
            createGroupFragment.getNewGroup().type = type;
            createGroupFragment.madeChanges();
            updateTypeViews();
        });
    }

    private void updateTypeViews() {
        // Any type other than TYPE_TEAM, including null, checks the "other" option, so exactly one
        // option is checked.
        boolean isTeam = TYPE_TEAM.equals(createGroupFragment.getNewGroup().type);
        teamOptionView.setChecked(isTeam);
        otherOptionView.setChecked(!isTeam);
    }

    private void next() {
        EditText nameEditText = requireView().findViewById(R.id.name_edit_text);
        // The name is trimmed first, so a name of only spaces counts as empty: the toast shows and
        // the step stays.
        String name = nameEditText.getText().toString().trim();
        if (name.isEmpty()) {
            ToastHelper.showSocieToast(getContext(), R.string.groups_name_required);
            return;
        }
        // The name is stored only when it passes, so a rejected attempt leaves the earlier value.
        createGroupFragment.getNewGroup().name = name;
        createGroupFragment.madeChanges();
        NavHostFragment.findNavController(this).navigate(R.id.group_image_fragment);
    }
}
