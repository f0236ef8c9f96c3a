package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A module's follow switch: on while the member follows the module's content (a CONTENT follower
 * with module_id). The owner loads the follower ids into the shared map and calls updateView; the
 * switch stays disabled until the module's key is in the map.
 */
public class NotificationSettingModuleView extends LinearLayout {
    private static final String TAG = "NotificationSettingModuleView";

    private Module module;
    private Map<String, String> moduleIdsWithFollowerIds;
    private SwitchCompat notificationSwitch;

    public NotificationSettingModuleView(Context context) {
        this(context, null);
    }

    public NotificationSettingModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.notification_setting_module_view, this);
        notificationSwitch = findViewById(R.id.notification_switch);
    }

    public void setModule(Module module) {
        this.module = module;
        if (module == null) {
            return;
        }
        ((TextView) findViewById(R.id.name_text_view)).setText(module.getName());
        TextView iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setText(FontAwesomeHelper.getUnicode(module.getIconFa()));
        iconTextView.setTypeface(FontAwesomeHelper.getTypeface(getContext(), module.getIconFa()));
    }

    public void setModuleIdsWithFollowerIds(Map<String, String> moduleIdsWithFollowerIds) {
        this.moduleIdsWithFollowerIds = moduleIdsWithFollowerIds;
    }

    public void setNameText(@StringRes int name) {
        ((TextView) findViewById(R.id.name_text_view)).setText(name);
    }

    public void updateView() {
        boolean loaded = module != null && moduleIdsWithFollowerIds.containsKey(module.get_id());
        notificationSwitch.setOnCheckedChangeListener(null);
        notificationSwitch.setChecked(loaded && moduleIdsWithFollowerIds.get(module.get_id()) != null);
        notificationSwitch.setEnabled(loaded);
        notificationSwitch.setOnCheckedChangeListener(this::onSwitched);
    }

    private void onSwitched(CompoundButton button, boolean isChecked) {
        notificationSwitch.setEnabled(false);
        String moduleId = module.get_id();
        if (isChecked) {
            NotificationHelper.enableNotifications(getContext(), moduleId, FollowViewHelper.TYPE_CONTENT, "module_id", moduleId,
                    new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(getContext()) {
                        @Override
                        public void onResponse(KeyId follower) {
                            moduleIdsWithFollowerIds.put(moduleId, follower.get_id());
                            updateView();
                        }

                        @Override
                        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                            super.onRequestFailed(statusCode, errorMessage);
                            updateView();
                        }
                    });
        } else {
            new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
                @Override
                public void onResponse(Void response) {
                    moduleIdsWithFollowerIds.put(moduleId, null);
                    updateView();
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(statusCode, errorMessage);
                    updateView();
                }
            }, getContext()).deleteFollower(moduleIdsWithFollowerIds.get(moduleId));
        }
    }
}
