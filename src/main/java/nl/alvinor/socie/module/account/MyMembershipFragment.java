/*
 * Shows the account screen for the signed-in user's current membership: a header, a column of
 * option rows and a logout button. onViewCreated reads the membership from DataController, wires
 * the header, the options and logout, then has updateOptions fill each row's secondary text. If
 * there is no membership, it navigates back up instead. Which rows are visible is decided once, in
 * setupOptions, from roles, app type, modules and a stored flag. updateMembership later refreshes
 * only the header and the secondary texts.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act_user.ActUserMemberships;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.CommunityRegister;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipAllUnited;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipScipio;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipSocie;
import nl.alvinor.socie.module.members.allunited.AllUnitedPrivacySettingsFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Each option row and button gets its own inner listener class, which opens a screen, sheet or
 * dialog. The listeners read the membership field when tapped, so they act on the most recently
 * loaded membership.
 */
public class MyMembershipFragment extends Fragment {
    /**
     * This is the membership currently shown. It is re-read from DataController by
     * updateMembership and can become null after such a reload, which is why several listeners
     * check it first.
     */
    private Membership membership;

    /**
     * Passing the layout to the Fragment constructor lets the base class inflate it, so no
     * onCreateView override is needed.
     */
    public MyMembershipFragment() {
        super(R.layout.my_membership_activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no membership there is nothing to show, so the screen navigates up. The analytics
        // call and the reload observer below are still registered in that case.
        membership = DataController.getInstance().getMeMembership();

        if (membership != null) {
            setupToolbar();
            setupMembershipHeader();
            setupOptions();
            setupLogoutButton();

            // This must run after setupOptions, because it only sets secondary texts on the rows
            // that setupOptions has already configured.
            updateOptions();
        } else {
            NavHostFragment.findNavController(this).navigateUp();
        }

        UtilAnalytics.logScreen(getContext(), "My Membership");

        // updateMembership is handed to ViewHelper as the reload callback. Each time the helper
        // fires it, the header and secondary texts are re-read from DataController.
        ViewHelper.addWindowFocusReloadObserver(view, this::updateMembership);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        if (getView() != null) {
            if (isPrimaryNavigationFragment) {
                // The toolbar is set up again and the data reloaded each time this fragment
                // becomes primary again. That way changes made on screens opened from here are
                // shown on return.
                setupToolbar();
                updateMembership();
            } else {
                // Restore the primary color status bar when another fragment becomes primary.
                ToolbarHelper.paintStatusBar(
                        getActivity(),
                        ColorHelper.getPrimaryColor(getContext()));
            }
        }
    }

    /**
     * The toolbar gets white icons and text and the fixed "my membership" title. It does not
     * depend on the membership, so it can be re-run at any time.
     */
    private void setupToolbar() {
        String title = getString(R.string.members_my_membership);
        int iconTextColor = ContextCompat.getColor(requireContext(), R.color.white);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, iconTextColor);
        toolbar.setTitle(title);
    }

    /**
     * This re-runs on every update, so the listeners are replaced each time rather than stacked.
     * When the membership is null, only the header view's contents are skipped.
     */
    private void setupMembershipHeader() {
        requireView().findViewById(R.id.membership_header).setOnClickListener(new OnMembershipHeaderClickListener());

        if (membership != null) {
            MyMembershipHeaderView headerView = requireView().findViewById(R.id.my_membership_header_view);
            headerView.setMembership(membership.appendedMembership);
        }

        View changeButton = requireView().findViewById(R.id.change_button);
        changeButton.setOnClickListener(new OnChangeButtonClickListener());

        // The change button is shown when there is somewhere else to switch to. With 1 membership
        // and 1 community (or none) it is hidden. With 2 memberships in 1 community, or 1
        // membership across 2 communities, it is visible.
        if (DataController.getInstance().getMeMemberships().size() <= 1 && SocieAuthHandler.getInstance().getCommunityCount() <= 1) {
            // Hide change button when user has only one membership and one community.
            changeButton.setVisibility(View.GONE);
        } else {
            changeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each row is either configured or set to GONE. Visibility is not re-evaluated later, because
     * updateMembership does not call this method.
     */
    private void setupOptions() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // By default any non-guest may edit their profile. This one flag controls both the
        // edit-profile row and the privacy row.
        boolean editableProfile = !SocieAuthHandler.getInstance().hasRole("guest");

        // In AllUnited apps the members module preference replaces the role check outright. It can
        // therefore enable editing for a guest, or disable it for a member. Without that module or
        // its preferences, the role-based default stays.
        if (Util.isAppTypeAllUnited(getContext())) {
            Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");

            if (membersModule != null && membersModule.getPreferences() != null) {
                editableProfile = membersModule.getPreferences().isMembershipEditable();
            }
        }

        MyMembershipOptionView editProfileOptionView = requireView().findViewById(R.id.edit_profile_option_widget);

        if (editableProfile) {
            editProfileOptionView.setIconText(R.string.fa_user_edit);
            editProfileOptionView.setTitleText(R.string.members_edit_profile);
            // Unlike the other rows, edit profile hides its chevron.
            editProfileOptionView.hideChevron();
            editProfileOptionView.setOnClickListener(new OnEditProfileClickListener());
        } else {
            editProfileOptionView.setVisibility(View.GONE);
        }

        MyMembershipOptionView notificationsSettingsOptionView = requireView().findViewById(R.id.notifications_settings_option_widget);
        if (ModuleHelper.hasModuleType("NOTIFICATIONS")) {
            notificationsSettingsOptionView.setIconText(R.string.fa_bell);
            notificationsSettingsOptionView.setTitleText(R.string.common_notifications_settings);
            notificationsSettingsOptionView.setOnClickListener(new OnNotificationSettingsClickListener());
        } else {
            notificationsSettingsOptionView.setVisibility(View.GONE);
        }

        MyMembershipOptionView appManagementOptionView = requireView().findViewById(R.id.to_app_management_option_widget);
        // App management is offered only to users with the admin role.
        if (SocieAuthHandler.getInstance().hasRole("admin")) {
            appManagementOptionView.setIconText(R.string.fa_toolbox);
            appManagementOptionView.setTitleText(R.string.common_to_app_management);
            appManagementOptionView.setSecondaryText(R.string.common_open_app_management_browser);
            appManagementOptionView.setOnClickListener(new OnToAppManagementClickListener());
        } else {
            appManagementOptionView.setVisibility(View.GONE);
        }

        MyMembershipOptionView editPrivacyOptionView = requireView().findViewById(R.id.edit_privacy_option_widget);
        if (editableProfile) {
            editPrivacyOptionView.setIconText(R.string.fa_user_shield);
            editPrivacyOptionView.setTitleText(R.string.members_edit_privacy);

            // AllUnited apps use their own privacy dialog; all other app types use
            // PrivacySettingsFragment.
            if (Util.isAppTypeAllUnited(getContext())) {
                editPrivacyOptionView.setOnClickListener(new OnAllUnitedPrivacyClickListener());
            } else {
                editPrivacyOptionView.setOnClickListener(new OnPrivacyClickListener());
            }
        } else {
            editPrivacyOptionView.setVisibility(View.GONE);
        }

        MyMembershipOptionView unsubscribeOptionView = requireView().findViewById(R.id.unsubscribe_option_widget);
        CommunityRegister unregisterPreferences = DataController.getInstance().getCommunity().getUnregister();
        // Unsubscribe needs the community's unregister setting to be present and enabled, and the
        // user must not be a guest. Guests get the remove-membership row below instead, so a guest
        // never sees both rows.
        if (unregisterPreferences != null && unregisterPreferences.isEnabled() && !SocieAuthHandler.getInstance().hasRole("guest")) {
            unsubscribeOptionView.setIconText(R.string.fa_user_times);
            unsubscribeOptionView.setTitleText(R.string.common_unsubscribe);
            unsubscribeOptionView.setOnClickListener(new OnUnsubscribeClickListener());
        } else {
            unsubscribeOptionView.setVisibility(View.GONE);
        }

        MyMembershipOptionView removeMembershipOptionView = requireView().findViewById(R.id.remove_membership_option_widget);
        if (SocieAuthHandler.getInstance().hasRole("guest")) {
            removeMembershipOptionView.setIconText(R.string.fa_user_times);
            removeMembershipOptionView.setTitleText(R.string.user_memberships_remove_membership_dialog_title);
            removeMembershipOptionView.setOnClickListener(new OnRemoveMembershipClickListener());
        } else {
            removeMembershipOptionView.setVisibility(View.GONE);
        }

        MyMembershipOptionView myAppsOptionView = requireView().findViewById(R.id.my_apps_option_widget);
        // My apps is always shown in non-premium apps. In a premium app it appears only when the
        // stored hasMultiplePremiumCommunities flag is true, which defaults to false when never
        // written.
        if (!Util.isPremiumApp(getContext()) || sharedPreferences.getBoolean("hasMultiplePremiumCommunities", false)) {
            myAppsOptionView.setIconText(R.string.fa_shapes);
            myAppsOptionView.setTitleText(Util.getMyReadableAppType(getContext()));
            myAppsOptionView.setOnClickListener(new OnMyAppsClickListener());
        } else {
            myAppsOptionView.setVisibility(View.GONE);
        }

        // My account has no condition and is always shown, with the user's email as its secondary
        // text.
        MyMembershipOptionView myAccountOptionView = requireView().findViewById(R.id.my_account_option_widget);
        myAccountOptionView.setIconText(R.string.fa_user_circle);
        myAccountOptionView.setTitleText(R.string.common_my_account);
        myAccountOptionView.setSecondaryText(SocieAuthHandler.getInstance().getUserEmail());
        myAccountOptionView.setOnClickListener(new OnMyAccountClickListener());
    }

    private void setupLogoutButton() {
        requireView().findViewById(R.id.logout_button).setOnClickListener(new OnLogoutClickListener());
    }

    /**
     * Only secondary texts are changed here. When the membership has no preferences, both rows
     * keep whatever text they had before.
     */
    private void updateOptions() {
        if (getView() != null && membership != null) {
            MembershipPreferences membershipPreferences = membership.getPreferences();
            if (membershipPreferences != null) {
                MyMembershipOptionView notificationsSettingsOptionView = getView().findViewById(R.id.notifications_settings_option_widget);
                if (membershipPreferences.isPushEnabled()) {
                    notificationsSettingsOptionView.setSecondaryText(R.string.overview_notification_enabled);
                } else {
                    notificationsSettingsOptionView.setSecondaryText(R.string.overview_notification_disabled);
                }

                MyMembershipOptionView editPrivacyOptionView = getView().findViewById(R.id.edit_privacy_option_widget);
                // A visibility level not handled by a case leaves the previous text in place. A
                // missing privacy object or level clears the text.
                if (membership.getPrivacy() != null && membership.getPrivacy().visibilityLevel != null) {
                    switch (membership.getPrivacy().visibilityLevel) {
                        case VISIBLE:
                            editPrivacyOptionView.setSecondaryText(R.string.user_account_profile_visible);
                            break;
                        case MY_GROUPS:
                            editPrivacyOptionView.setSecondaryText(R.string.user_account_profile_my_groups);
                            break;
                        case SPECIFIED_GROUPS:
                            editPrivacyOptionView.setSecondaryText(R.string.user_account_profile_specified_groups);
                            break;
                        case HIDDEN:
                            editPrivacyOptionView.setSecondaryText(R.string.user_account_profile_not_visible);
                            break;
                    }
                } else {
                    editPrivacyOptionView.setSecondaryText(null);
                }
            }
        }
    }

    /**
     * This reloads the membership and redraws the header and secondary texts. Row visibility and
     * the toolbar are left as they were.
     */
    private void updateMembership() {
        membership = DataController.getInstance().getMeMembership();
        setupMembershipHeader();
        updateOptions();
    }

    private class OnMembershipHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Guests get a toast instead of the membership detail screen. Without a membership
            // (updateMembership may reload null) there is nothing to open.
            if (SocieAuthHandler.getInstance().hasRole("guest")) {
                ToastHelper.showSocieToast(getContext(), R.string.members_profile_hidden);
            } else if (membership != null) {
                MembershipHelper.openMembership(getContext(), membership.appendedMembership);
            }
        }
    }

    private class OnEditProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The membership may have been reloaded as null since the row was wired, so this
            // returns without opening anything.
            if (membership == null) {
                return;
            }
            // The sheet is chosen in order. AllUnited apps get the AllUnited sheet. CHURCH apps,
            // matched case-insensitively, get the Scipio sheet unless the members module allows
            // editing. For example, "church" with editable membership falls through to the Socie
            // sheet, as does any other app type.
            String communityAppType = DataController.getInstance().getCommunity().getAppType();
            boolean isAllUnitedApp = Util.isAppTypeAllUnited(communityAppType);
            boolean isChurch = communityAppType.equalsIgnoreCase("CHURCH");

            DialogFragment bottomSheet;
            if (isAllUnitedApp) {
                bottomSheet = BottomSheetEditMembershipAllUnited.newInstance(
                        membership.get_id(),
                        membership.appendedMembership.avatarLetters);
            } else if (isChurch && !ModuleHelper.isMembersModuleMembershipEditable()) {
                bottomSheet = BottomSheetEditMembershipScipio.newInstance(
                        membership.get_id(),
                        membership.appendedMembership.avatarLetters);
            } else {
                bottomSheet = BottomSheetEditMembershipSocie.newInstance(
                        membership.get_id(),
                        membership.appendedMembership.avatarLetters);
            }

            // The child fragment manager ties the sheet's lifetime to this fragment. The null tag
            // means it is not looked up by tag later.
            bottomSheet.show(getChildFragmentManager(), null);
        }
    }

    private class OnNotificationSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
        }
    }

    private class OnToAppManagementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Util.openAppManagement(getContext());
        }
    }

    private class OnChangeButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            new UserAppsSwitcherBottomSheet(getContext()).show();
        }
    }

    private class OnAllUnitedPrivacyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            DialogFragment dialogFragment = AllUnitedPrivacySettingsFragment.newInstance();
            // The dialog is tagged with its class's simple name, whereas the non-AllUnited privacy
            // dialog below uses a fixed tag.
            dialogFragment.show(getChildFragmentManager(), dialogFragment.getClass().getSimpleName());
        }
    }

    private class OnPrivacyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            DialogFragment dialogFragment = new PrivacySettingsFragment();
            dialogFragment.show(getChildFragmentManager(), "PRIVACY_SETTINGS");
        }
    }

    private class OnMyAppsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent myAppsIntent = new Intent(getContext(), ActUserMemberships.class);
            startActivity(myAppsIntent);
        }
    }

    private class OnMyAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(getContext(), R.id.my_account_fragment);
        }
    }

    private class OnUnsubscribeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (membership == null) {
                return;
            }
            // ActTicketRegister is opened in its MEMBERSHIP_UNREGISTER mode with the membership
            // id. These extra keys must match what that activity reads.
            Intent intent = new Intent(getContext(), ActTicketRegister.class);
            intent.putExtra("type", "MEMBERSHIP_UNREGISTER");
            intent.putExtra("membership_id", membership.get_id());
            startActivity(intent);
        }
    }

    private class OnRemoveMembershipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping this only shows a single red "remove" option under the confirmation text.
            // The membership is deleted only when that option is tapped.
            int bottomSheetColor = ContextCompat.getColor(getContext(), R.color.txtRed);

            BottomSheetOption confirmRemoveOption = new BottomSheetOption();
            confirmRemoveOption.setIcon(getContext(), R.string.fa_user_times);
            confirmRemoveOption.setIconTextColor(bottomSheetColor);
            confirmRemoveOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
            confirmRemoveOption.setLabel(getContext(), R.string.common_remove);
            confirmRemoveOption.setLabelTextColor(bottomSheetColor);
            confirmRemoveOption.setOnClickListener(new OnConfirmRemoveMembershipClickListener());

            List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
            bottomSheetOptions.add(confirmRemoveOption);

            GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
            bottomSheet.setTitle(getString(R.string.user_memberships_remove_membership_dialog_text));
            bottomSheet.setBottomSheetOptions(bottomSheetOptions);
            bottomSheet.show();
        }
    }

    private class OnConfirmRemoveMembershipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (membership == null) {
                return;
            }
            // The listener gets the context now, while the fragment is still attached, so it can
            // be used when the response comes back.
            OnConfirmRemoveMembershipFinishedListener listener = new OnConfirmRemoveMembershipFinishedListener(getContext());
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            loader.deleteUserMembership(membership.get_id());

            // This cleanup runs right after the delete request is queued, not in the response. The
            // stored membership_id is therefore dropped whatever the server answers. A missing
            // preference compares as not equal, so nothing is removed.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String preferenceMembershipId = sharedPreferences.getString("membership_id", null);
            if (membership.get_id().equalsIgnoreCase(preferenceMembershipId)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.remove("membership_id");
                edit.apply();
            }
        }
    }

    /**
     * Keeps the context it was made with, because the user may have left the screen (and the
     * fragment its activity) by the time the response arrives.
     */
    private final class OnConfirmRemoveMembershipFinishedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        private final Context context;

        private OnConfirmRemoveMembershipFinishedListener(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onResponse(Void response) {
            // On success the token is refreshed first, then the memberships list is started with
            // CLEAR_TASK and NEW_TASK. Together these flags replace the whole current task, so the
            // list becomes the only activity. NEW_TASK is also what permits starting it from a
            // non-activity context.
            SocieAuthHandler.getInstance().refreshToken(context);

            Intent refreshIntent = new Intent(context, ActUserMemberships.class);
            refreshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            refreshIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(refreshIntent);
        }
    }
}
