/*
 * Builds the notification settings screen: a push switch bound to the current membership's
 * preferences and, below it, one NotificationSettingModuleView per cached module, all sharing
 * moduleIdsWithFollowerIds. Each module view starts disabled, and a followers request per module
 * fills its map entry and then refreshes that view. Toggling push patches the membership on the
 * server, copies the returned preferences onto the cached membership and redraws through
 * updatePushSwitch. updatePushSwitch also shows the module list only while push is enabled.
 */
package nl.alvinor.socie.module.account.notifications;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;

/**
 * The notification_settings_fragment destination: the push switch of the current membership and,
 * while push is on, a follow switch per module.
 */
public class NotificationSettingsFragment extends Fragment {
    private static final String TAG = "NotificationSettingsFragment";

    /**
     * A present key means the module's state is loaded; the value is the follower id, or null when
     * the module is not followed. The module views read and write it too.
     */
    private final Map<String, String> moduleIdsWithFollowerIds = new HashMap<>();
    private SwitchCompat pushSwitch;

    public NotificationSettingsFragment() {
        super(R.layout.notification_settings_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar));
        pushSwitch = view.findViewById(R.id.push_switch);

        ViewGroup modulesViewGroup = view.findViewById(R.id.modules_view_group);
        for (Module module : DataController.getInstance().getModules()) {
            NotificationSettingModuleView moduleView = new NotificationSettingModuleView(requireContext());
            moduleView.setModule(module);
            moduleView.setModuleIdsWithFollowerIds(moduleIdsWithFollowerIds);
            moduleView.updateView();
            modulesViewGroup.addView(moduleView);
            // One request per module; responses can arrive in any order, and each one refreshes
            // only its own view.
            loadFollower(module.get_id(), moduleView);
        }
        updatePushSwitch();
    }

    private boolean isPushEnabled() {
        Membership membership = DataController.getInstance().getMeMembership();
        // A missing membership or missing preferences count as push off.
        return membership != null && membership.getPreferences() != null && membership.getPreferences().isPushEnabled();
    }

    private void updatePushSwitch() {
        // Detaching the listener first stops the programmatic setChecked from calling
        // onPushSwitched and sending another patch.
        pushSwitch.setOnCheckedChangeListener(null);
        pushSwitch.setChecked(isPushEnabled());
        // Re-enables the switch after onPushSwitched disabled it, on success and failure alike.
        pushSwitch.setEnabled(true);
        pushSwitch.setOnCheckedChangeListener(this::onPushSwitched);
        requireView().findViewById(R.id.modules_view_group).setVisibility(isPushEnabled() ? View.VISIBLE : View.GONE);
    }

    private void onPushSwitched(CompoundButton button, boolean isChecked) {
        pushSwitch.setEnabled(false);
        // The cached membership; the response callback updates its preferences in place so that
        // isPushEnabled sees the new value.
        Membership membership = DataController.getInstance().getMeMembership();
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Membership>(getContext()) {
            @Override
            public void onResponse(Membership answer) {
                membership.setPreferences(answer.getPreferences());
                // The response can arrive after the view is destroyed, and updatePushSwitch calls
                // requireView, which throws when there is no view.
                if (getView() != null) {
                    updatePushSwitch();
                }
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                if (getView() != null) {
                    updatePushSwitch();
                }
            }
        }, getContext()).patchMembershipPushEnabled(membership.get_id(), isChecked);
    }

    private void loadFollower(String moduleId, NotificationSettingModuleView moduleView) {
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Follower[]>(getContext()) {
            @Override
            public void onResponse(Follower... followers) {
                // Only the first follower counts. An empty or null array stores null, which still
                // marks the module as loaded, so its switch becomes enabled and unchecked.
                moduleIdsWithFollowerIds.put(moduleId, followers != null && followers.length > 0 ? followers[0].get_id() : null);
                moduleView.updateView();
            }
        }, getContext()).getFollowers("module_id", moduleId, FollowViewHelper.TYPE_CONTENT);
    }
}
