/*
 * A bottom sheet that lets the user choose one of four profile visibility levels. The constructor
 * wires each option view to a click listener bound to one level, then marks the initial level. A
 * click stores that level in the shared visibilityLevel field, redraws the checks, closes the
 * sheet and reports the choice to the listener set through setOnSelectListener.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.module.groups.create_group.GroupOptionView;

public class ProfileVisibilityDialog extends BottomSheetDialog {

    private final GroupOptionView profileVisibleOptionView;
    private final GroupOptionView myGroupsOptionView;
    private final GroupOptionView specifiedGroupsOptionView;
    private final GroupOptionView profileHiddenOptionView;

    @Nullable
    private MembershipPrivacyVisibilityLevel visibilityLevel;

    @Nullable
    private OnSelectListener onSelectListener;

    public ProfileVisibilityDialog(Context context) {
        this(context, null);
    }

    public ProfileVisibilityDialog(Context context, @Nullable MembershipPrivacyVisibilityLevel initialVisibilityLevel) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        setContentView(R.layout.profile_visibility_dialog);

        // Skipping the collapsed state and starting expanded makes the sheet open at full height
        // and, when hidden, close without stopping half open.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        // A null level is allowed and leaves every option unchecked until the user picks one.
        visibilityLevel = initialVisibilityLevel;

        String groupOrCommunityName;

        // Without a current community the name falls back to an empty string, so the
        // visible-option description is still formatted, just with no name in it.
        if(DataController.getInstance().getCommunity() != null) {
            groupOrCommunityName = DataController.getInstance().getCommunity().getName();
        } else {
            groupOrCommunityName = "";
        }

        profileVisibleOptionView = findViewById(R.id.profile_visible_option_view);
        profileVisibleOptionView.setIconVisibility(View.GONE);
        profileVisibleOptionView.setTitleTypeface(Typeface.DEFAULT);
        profileVisibleOptionView.setTitleText(R.string.user_memberships_profile_visible_title);
        // This is the only option whose description is formatted with a runtime argument; the
        // other three use fixed string resources.
        profileVisibleOptionView.setDescriptionText(context.getString(R.string.user_memberships_profile_visible_description, groupOrCommunityName));
        profileVisibleOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.VISIBLE));

        myGroupsOptionView = findViewById(R.id.my_groups_option_view);
        myGroupsOptionView.setIconVisibility(View.GONE);
        myGroupsOptionView.setTitleTypeface(Typeface.DEFAULT);
        myGroupsOptionView.setTitleText(R.string.user_memberships_profile_my_groups_title);
        myGroupsOptionView.setDescriptionText(R.string.user_memberships_profile_my_groups_description);
        myGroupsOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.MY_GROUPS));

        specifiedGroupsOptionView = findViewById(R.id.specified_groups_option_view);
        specifiedGroupsOptionView.setIconVisibility(View.GONE);
        specifiedGroupsOptionView.setTitleTypeface(Typeface.DEFAULT);
        specifiedGroupsOptionView.setTitleText(R.string.user_memberships_profile_specified_groups_title);
        specifiedGroupsOptionView.setDescriptionText(R.string.user_memberships_profile_specified_groups_description);
        specifiedGroupsOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.SPECIFIED_GROUPS));

        profileHiddenOptionView = findViewById(R.id.profile_hidden_option_view);
        profileHiddenOptionView.setIconVisibility(View.GONE);
        profileHiddenOptionView.setTitleTypeface(Typeface.DEFAULT);
        profileHiddenOptionView.setTitleText(R.string.user_memberships_profile_hidden_title);
        profileHiddenOptionView.setDescriptionText(R.string.user_memberships_profile_hidden_description);
        profileHiddenOptionView.setOnClickListener(new OnOptionClickListener(MembershipPrivacyVisibilityLevel.HIDDEN));

        // Cancel only dismisses: the stored level stays as it was and the listener is not called.
        findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());

        // This must run after all four option views are assigned, because updateVisibilityLevel
        // touches each of them.
        updateVisibilityLevel();
    }

    /**
     * The listener is read at click time, so it may be set any time before the user taps an
     * option; passing null stops notifications.
     */
    public void setOnSelectListener(@Nullable OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * All four options are cleared first and then at most one is checked, so at most one option
     * ever shows as selected. A null level or any value not named in the switch leaves all of them
     * unchecked.
     */
    private void updateVisibilityLevel() {
        profileVisibleOptionView.setChecked(false);
        myGroupsOptionView.setChecked(false);
        specifiedGroupsOptionView.setChecked(false);
        profileHiddenOptionView.setChecked(false);

        if(visibilityLevel != null) {
            switch (visibilityLevel) {
                case VISIBLE:
                    profileVisibleOptionView.setChecked(true);
                    break;

                case MY_GROUPS:
                    myGroupsOptionView.setChecked(true);
                    break;

                case SPECIFIED_GROUPS:
                    specifiedGroupsOptionView.setChecked(true);
                    break;

                case HIDDEN:
                    profileHiddenOptionView.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Non-static so it can write the dialog's visibilityLevel and call its methods; each instance
     * carries the one level its option stands for.
     */
    private final class OnOptionClickListener implements View.OnClickListener {
        private final MembershipPrivacyVisibilityLevel optionVisibilityLevel;

        private OnOptionClickListener(MembershipPrivacyVisibilityLevel optionVisibilityLevel) {
            this.optionVisibilityLevel = optionVisibilityLevel;
        }

        @Override
        public void onClick(View v) {
            // Storing the level before redrawing makes updateVisibilityLevel check exactly the
            // tapped option.
            visibilityLevel = optionVisibilityLevel;

            updateVisibilityLevel();

            // The sheet is dismissed before the listener runs, so the callback happens after the
            // dialog has started closing.
            dismiss();

            if(onSelectListener != null) {
                // The value passed on is the non-null constant bound to the tapped option.
                onSelectListener.onSelect(visibilityLevel);
            }
        }
    }

    public interface OnSelectListener {
        void onSelect(MembershipPrivacyVisibilityLevel visibilityLevel);
    }
}
