/*
 * Loads the own membership's editable privacy, shows it as three switches and patches it back on
 * save. onViewCreated wires the toolbar with save disabled, takes the membership id from
 * DataController (dismissing when there is none) and calls loadPrivacy. Its response fills the
 * switches, only then attaches their change listeners, and enables save. save turns the switches
 * into a patch input and disables save while the request runs. On success it shows a toast, hands
 * the id to DataController and dismisses; a failed request enables save again.
 */
package nl.alvinor.socie.module.members.allunited;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipPrivacyValue;
import nl.alvinor.socie.model.MembershipPrivacyVisibilityLevel;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * Privacy of the own membership in an AllUnited club: whether other members see the profile, the
 * email address and the phone numbers. Saved with the membership's privacy settings.
 */
public class AllUnitedPrivacySettingsFragment extends AbstractBottomSheetFullScreen {
    private static final String TAG = "AllUnitedPrivacySettingsFragment";

    private BottomSheetToolbar toolbar;
    private SwitchCompat profileVisibleSwitch;
    private SwitchCompat emailVisibleSwitch;
    private SwitchCompat phoneVisibleSwitch;
    private View loadingAnimationView;
    /**
     * Set in onViewCreated before loadPrivacy runs; both the load and the patch request use it.
     */
    private String membershipId;

    public static AllUnitedPrivacySettingsFragment newInstance() {
        return new AllUnitedPrivacySettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class result is discarded; the inflated layout is the view returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.allunited_privacy_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_privacy_settings);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightText(R.string.common_save);
        toolbar.setRightOnClickListener(v -> save());
        // Save stays off until the privacy has loaded, so the switches' layout defaults cannot be
        // sent.
        toolbar.setRightEnabled(false);

        profileVisibleSwitch = view.findViewById(R.id.profile_visible_switch);
        emailVisibleSwitch = view.findViewById(R.id.email_visible_switch);
        phoneVisibleSwitch = view.findViewById(R.id.phone_visible_switch);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        Membership membership = DataController.getInstance().getMeMembership();
        if (membership == null) {
            // Returning here leaves membershipId null and starts no request.
            dismiss();
            return;
        }
        membershipId = membership.get_id();
        loadPrivacy();
    }

    private void loadPrivacy() {
        VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembershipPrivacy> listener =
                new VolleyFeedLoader.SocieVolleyFeedListener<CommunityEditableMembershipPrivacy>(getContext()) {
                    @Override
                    public void onResponse(CommunityEditableMembershipPrivacy privacy) {
                        if (getView() == null) {
                            return;
                        }
                        // Any level other than HIDDEN turns the profile switch on.
                        profileVisibleSwitch.setChecked(privacy.visibilityLevel != MembershipPrivacyVisibilityLevel.HIDDEN);
                        emailVisibleSwitch.setChecked(privacy.emailAddress != MembershipPrivacyValue.HIDDEN);
                        // One switch covers two values and is on only when neither is hidden:
                        // phone VISIBLE with mobile HIDDEN shows it off.
                        phoneVisibleSwitch.setChecked(privacy.phoneNumber != MembershipPrivacyValue.HIDDEN
                                && privacy.mobileNumber != MembershipPrivacyValue.HIDDEN);
                        // Listeners come after loading, so only the user's own changes count.
                        profileVisibleSwitch.setOnCheckedChangeListener((button, checked) -> madeChanges());
                        emailVisibleSwitch.setOnCheckedChangeListener((button, checked) -> madeChanges());
                        phoneVisibleSwitch.setOnCheckedChangeListener((button, checked) -> madeChanges());
                        // Save is enabled only here, after the loaded values are on screen.
                        toolbar.setRightEnabled(true);
                        loadingAnimationView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        super.onRequestFailed(statusCode, errorMessage);

                        // After a failed load save stays disabled, so nothing is saved without the
                        // server's values.
                        if (getView() != null) {
                            loadingAnimationView.setVisibility(View.GONE);
                        }
                    }
                };
        new VolleyFeedLoader(listener, getContext()).getEditableMembershipPrivacy(membershipId);
    }

    private void save() {
        CommunityEditableMembershipPrivacyPatchInput input = new CommunityEditableMembershipPrivacyPatchInput();
        // Each switch maps back to only VISIBLE or HIDDEN, so a loaded level that was neither is
        // sent as VISIBLE when the switch stays on.
        input.visibilityLevel = profileVisibleSwitch.isChecked() ? MembershipPrivacyVisibilityLevel.VISIBLE : MembershipPrivacyVisibilityLevel.HIDDEN;
        input.emailAddress = emailVisibleSwitch.isChecked() ? MembershipPrivacyValue.VISIBLE : MembershipPrivacyValue.HIDDEN;
        input.phoneNumber = phoneVisibleSwitch.isChecked() ? MembershipPrivacyValue.VISIBLE : MembershipPrivacyValue.HIDDEN;
        // The mobile number always follows the phone switch, matching how the two were combined on
        // load.
        input.mobileNumber = input.phoneNumber;

        // Disabled while the patch runs so a second tap cannot send it again; only a failure
        // enables it.
        toolbar.setRightEnabled(false);
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener =
                new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
                    @Override
                    public void onResponse(Void nothing) {
                        ToastHelper.showSocieToast(getContext(), R.string.common_saved);
                        // Passes the membership id to DataController once the save has succeeded.
                        DataController.getInstance().setObjectIdToUpdate(membershipId);
                        // The response can arrive after the fragment was removed; dismiss is
                        // called only while it is still added.
                        if (isAdded()) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        super.onRequestFailed(statusCode, errorMessage);

                        if (getView() != null) {
                            toolbar.setRightEnabled(true);
                        }
                    }
                };
        new VolleyFeedLoader(listener, getContext()).patchEditableMembershipPrivacy(membershipId, input);
    }
}
