/*
 * A per-module follow switch bound to a map it shares with its owner. In that map, the module's id
 * maps to a follower id when the member follows the module, to null when not, and is absent until
 * loaded. updateView derives both the enabled and the checked state from the map, so every change
 * path writes the map first and then calls updateView. A click disables the switch, then either
 * creates a follower through NotificationHelper or deletes the existing one through
 * VolleyFeedLoader. The callback records the outcome in the map and re-enables the switch through
 * updateView, and on failure it re-enables the switch with the map unchanged.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A module's notification switch: on while the member follows the module's content (a follower id
 * in the shared map under the module's id). The switch stays disabled until the map holds the
 * module's key and while a change is on its way.
 */
public class NotificationSettingModuleView extends FrameLayout {
    private static final String TAG = "NotificationSettingModuleView";

    private Module module;
    /**
     * Owned by the caller and shared with sibling views; this view writes into it after its own
     * requests succeed.
     */
    private Map<String, String> moduleIdsWithFollowerIds;
    private SwitchCompat notificationSwitch;

    public NotificationSettingModuleView(@NonNull Context context) {
        this(context, null);
    }

    public NotificationSettingModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.notification_setting_module_view, this);
        notificationSwitch = findViewById(R.id.notification_switch);
        // A click listener rather than a checked-change listener, so the setChecked calls in
        // updateView never start a request.
        notificationSwitch.setOnClickListener(view -> onSwitchClicked());
    }

    public void setModule(Module module) {
        this.module = module;
        ((TextView) findViewById(R.id.name_text_view)).setText(module != null ? module.getName() : null);
        updateView();
    }

    public void setModuleIdsWithFollowerIds(Map<String, String> moduleIdsWithFollowerIds) {
        this.moduleIdsWithFollowerIds = moduleIdsWithFollowerIds;
        updateView();
    }

    public void setNameText(@StringRes int text) {
        ((TextView) findViewById(R.id.name_text_view)).setText(text);
    }

    public void updateView() {
        // Example: the map {m1: null} gives an enabled, unchecked switch for module m1, while an
        // empty map, a null map or no module gives a disabled, unchecked one.
        boolean loaded = module != null && moduleIdsWithFollowerIds != null && moduleIdsWithFollowerIds.containsKey(module.get_id());
        notificationSwitch.setEnabled(loaded);
        notificationSwitch.setChecked(loaded && moduleIdsWithFollowerIds.get(module.get_id()) != null);
    }

    /**
     * Clicks arrive only while the switch is enabled, which updateView allows only when the module
     * and map are set and the map holds the key; so neither is null here.
     */
    private void onSwitchClicked() {
        String moduleId = module.get_id();
        String followerId = moduleIdsWithFollowerIds.get(moduleId);
        // Blocks a second click until a callback calls updateView.
        notificationSwitch.setEnabled(false);
        if (followerId == null) {
            NotificationHelper.enableNotifications(getContext(), moduleId, FollowViewHelper.TYPE_CONTENT, "module_id", moduleId,
                    new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(getContext()) {
                        @Override
                        public void onResponse(KeyId response) {
                            // The new follower id marks the module as followed, so updateView
                            // checks the switch.
                            moduleIdsWithFollowerIds.put(moduleId, response.get_id());
                            updateView();
                        }

                        @Override
                        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                            super.onRequestFailed(statusCode, errorMessage);
                            // The map is unchanged, so the switch returns to its previous state
                            // and is enabled again.
                            updateView();
                        }
                    });
        } else {
            new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
                @Override
                public void onResponse(Void response) {
                    // Null keeps the key present, so the switch stays enabled but unchecked;
                    // removing the key would disable it instead.
                    moduleIdsWithFollowerIds.put(moduleId, null);
                    updateView();
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(statusCode, errorMessage);
                    updateView();
                }
            }, getContext()).deleteFollower(followerId);
        }
    }
}
