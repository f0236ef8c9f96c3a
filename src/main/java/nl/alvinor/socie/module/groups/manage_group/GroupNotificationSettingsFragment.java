/*
 * Shows notification settings for the group passed in the "group" argument. For each module of the
 * group it requests that module's content followers. Each reply stores the first follower id, or
 * null, under the module id in a shared map. The map is given to the notification toggle view,
 * which is set up only when the group has a moments module and is redrawn after each reply. On
 * resume a banner appears if the system has the app's notifications turned off. The toolbar is
 * repainted whenever this fragment becomes the primary navigation fragment.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.module.account.notifications.NotificationSettingModuleView;

public class GroupNotificationSettingsFragment extends Fragment {
    /**
     * The map is handed to the toggle view before loading starts and is filled as replies arrive,
     * one key per module, which is why the view is redrawn after each reply.
     */
    private final Map<String, String> moduleIdsWithFollowerIds = new HashMap<>();

    private NotificationSettingModuleView receiveNotificationsView;
    private AppendedGroup group;
    private View loadingAnimationViewGroup;

    public GroupNotificationSettingsFragment() {
        super(R.layout.group_notification_settings_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        group = (AppendedGroup) requireArguments().getSerializable("group");

        initToolbar();

        // Without a moments module, receiveNotificationsView stays null, and the reply handler
        // checks for that.
        GroupModuleResponse groupModuleResponse = GroupHelper.getModule(group, ModuleType.MOMENTS);
        if(groupModuleResponse != null) {
            receiveNotificationsView = view.findViewById(R.id.receive_notifications_view);
            receiveNotificationsView.setModule(ModuleHelper.getModule(groupModuleResponse));
            receiveNotificationsView.setModuleIdsWithFollowerIds(moduleIdsWithFollowerIds);
            receiveNotificationsView.setNameText(R.string.notifications_settings_name);
        }

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // loadingAnimationViewGroup must be assigned before this call, because replies hide it.
        loadFollowers();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        if (getContext() != null) {
            // The getContext check skips all work while the fragment is detached. When another
            // fragment becomes primary, the status bar goes back to the app's primary colour.
            if (isPrimaryNavigationFragment) {
                initToolbar();
            } else {
                ToolbarHelper.paintStatusBar(getActivity(), ColorHelper.getPrimaryColor(getContext()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is rechecked on every resume so the banner follows changes the user makes in system
        // settings while away.
        updateView();
    }

    private void initToolbar() {
        @ColorInt int toolbarColor = ContextCompat.getColor(requireContext(), R.color.white);
        ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar), toolbarColor);
    }

    private void loadFollowers() {
        // One request is sent per module. Each listener carries its own module id, so replies
        // arriving in any order land under the right key.
        for (GroupModuleResponse groupModuleResponse: group.modules) {
            OnFollowersLoadedListener listener = new OnFollowersLoadedListener(groupModuleResponse._id);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
            volleyFeedLoader.getFollowers("module_id", groupModuleResponse._id, "CONTENT");
        }
    }

    private void updateView() {
        View noNotificationsAccessView = requireView().findViewById(R.id.no_notifications_access_view);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(requireContext());
        if (notificationManagerCompat.areNotificationsEnabled()) {
            noNotificationsAccessView.setVisibility(View.GONE);
        } else {
            noNotificationsAccessView.setVisibility(View.VISIBLE);
        }
    }

    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {
        private final String moduleId;

        private OnFollowersLoadedListener(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void onResponse(Follower... followers) {
            // A null or empty reply stores null for that module. For example, a module with no
            // content followers maps to null.
            String followerId = followers != null && followers.length > 0 ? followers[0].get_id() : null;
            moduleIdsWithFollowerIds.put(moduleId, followerId);

            // Only set up when the group has a moments module
            if (receiveNotificationsView != null) {
                receiveNotificationsView.updateView();
            }
            // The loader is hidden on the first reply to arrive, not after every module has
            // answered. With no modules, no request is sent and the loader stays visible.
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
