/*
 * Drives a follow control, either a TextView button or a Switch, for notifications on one item
 * named by idKey, idValue and type. init binds the view, hides a switch until the state is known
 * and asks for the current followers; onFollowerResult, onSetFollowerResult and
 * onDeleteFollowerResult then show the view as following or not. follower_id is the shared state:
 * null means not following, and it decides whether a tap follows or unfollows. While a request
 * runs the button is hidden or the switch disabled, and each result shows or enables it again.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class FollowViewHelper {

    /**
     * Compared with type without case; COURT_STATUS switches to bell glyphs and toasts, and LIKE
     * changes the analytics event names.
     */
    public static final String TYPE_CONTENT = "CONTENT";
    public static final String TYPE_COMMENT = "COMMENT";
    public static final String TYPE_COURT_STATUS = "COURT_STATUS";
    public static final String TYPE_SURVEY_RESULT = "SURVEY_RESULT";
    public static final String TYPE_LIKE = "LIKE";
    public static final String TYPE_PHOTO = "PHOTO";
    public static final String TYPE_PREGNANCY_CALENDAR = "PREGNANCY_CALENDAR";

    private Context context;
    /**
     * Only one of these is set by init, depending on the view passed in.
     */
    private TextView btnFollow;
    private Switch switchFollow;

    private String follower_id;
    private String module_id;
    /**
     * Passed unchanged to the follower lookup and to NotificationHelper to name the followed item.
     */
    private String idKey;
    private String idValue;
    private String type;

    public void init(Context context, Object button, String module_id, String idKey, String idValue, String type) {
        this.context = context;

        // Switch is checked first because Switch is itself a TextView subclass; with the checks
        // swapped a switch would be bound as a plain button. The switch stays invisible until
        // setSwitchChecked shows it with the known state.
        if (button instanceof Switch) {
            switchFollow = (Switch) button;
            switchFollow.setVisibility(View.INVISIBLE);
            ColorHelper.setSwitchColor(context, switchFollow);
        } else if (button instanceof TextView) {
            btnFollow = (TextView) button;
        }

        this.module_id = module_id;
        this.idKey = idKey;
        this.idValue = idValue;
        this.type = type;

        // Only the button gets a click listener here; the switch's listener is attached in
        // setSwitchChecked, after the state is known.
        if (btnFollow != null) {
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (follower_id == null) {
                        followComments();
                    } else {
                        unFollowComments();
                    }
                }
            });
        }

        new VolleyFeedLoader(this, context).getFollowers(idKey, idValue, type);
    }

    /**
     * An empty list, a missing membership or preferences, or push turned off all show
     * not-following; otherwise the first follower's id is kept as the current subscription.
     */
    public void onFollowerResult(List<Follower> followers) {
        if (followers == null || followers.size() <= 0 || DataController.getInstance().getMeMembership() == null
                || DataController.getInstance().getMeMembership().getPreferences() == null
                || !DataController.getInstance().getMeMembership().getPreferences().isPushEnabled()) {
            setStateFollow();
        } else {
            follower_id = followers.get(0).get_id();
            setStateFollowing();
        }
    }

    /**
     * The view is hidden or disabled only when push is on and nothing is followed yet, but the
     * enable request is sent in every case.
     */
    private void followComments() {
        Membership me = DataController.getInstance().getMeMembership();
        if (me != null && me.getPreferences() != null) {
            if (me.getPreferences().isPushEnabled()) {
                if (follower_id == null) {
                    if (btnFollow != null) {
                        btnFollow.setVisibility(View.GONE);
                    } else if (switchFollow != null) {
                        switchFollow.setEnabled(false);
                    }
                }
            }
        }

        VolleyFeedLoader.SocieVolleyFeedListener listener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>() {
            @Override
            public void onResponse(KeyId result) {
                // The returned id becomes follower_id, which makes the next tap unfollow.
                onSetFollowerResult(result.get_id());
            }
        };

        NotificationHelper.enableNotifications(context, module_id, type, idKey, idValue, listener);
    }

    /**
     * Uses the stored follower_id, so it relies on a follow or a lookup having set it.
     */
    private void unFollowComments() {
        if (btnFollow != null) {
            btnFollow.setVisibility(View.GONE);
        } else if (switchFollow != null) {
            switchFollow.setEnabled(false);
        }

        new VolleyFeedLoader(this, context).deleteFollower(follower_id);
    }

    /**
     * Shows the control again through setStateFollowing; the court status toast comes before the
     * analytics event.
     */
    public void onSetFollowerResult(String follower_id) {
        this.follower_id = follower_id;
        setStateFollowing();

        if (TYPE_COURT_STATUS.equalsIgnoreCase(type)) {
            Toast.makeText(context, R.string.overview_court_status_follow, Toast.LENGTH_LONG).show();
        }

        if (TYPE_LIKE.equalsIgnoreCase(type)) {
            UtilAnalytics.logEvent(context, "Emoji Follow");
        } else {
            UtilAnalytics.logEvent(context, "Comments Follow");
        }
    }

    /**
     * Clearing follower_id makes the next tap follow again.
     */
    public void onDeleteFollowerResult() {
        follower_id = null;
        setStateFollow();

        if (TYPE_COURT_STATUS.equalsIgnoreCase(type)) {
            Toast.makeText(context, R.string.overview_court_status_unfollow, Toast.LENGTH_LONG).show();
        }

        if (TYPE_LIKE.equalsIgnoreCase(type)) {
            UtilAnalytics.logEvent(context, "Emoji Unfollow");
        } else {
            UtilAnalytics.logEvent(context, "Comments Unfollow");
        }
    }

    private void setStateFollow() {
        if (btnFollow != null) {
            setBtnFollow();
        } else if (switchFollow != null) {
            setSwitchChecked(false);
        }
    }

    private void setStateFollowing() {
        if (btnFollow != null) {
            setBtnFollowing();
        } else if (switchFollow != null) {
            setSwitchChecked(true);
        }
    }

    private void setBtnFollow() {
        // Court status shows only a bell or slashed bell glyph; other types get the blue outlined
        // "follow" style.
        if (TYPE_COURT_STATUS.equalsIgnoreCase(type)) {
            btnFollow.setText(R.string.fa_bell_slash);
            btnFollow.setVisibility(View.VISIBLE);
        } else {
            btnFollow.setBackgroundResource(R.drawable.bg_rounded_blue_border);
            btnFollow.setTextColor(ContextCompat.getColor(context, R.color.txtBlue));
            btnFollow.setText(R.string.common_follow);
            btnFollow.setVisibility(View.VISIBLE);
        }
    }

    private void setBtnFollowing() {
        // Other types get a filled blue background with white text to mark following.
        if (TYPE_COURT_STATUS.equalsIgnoreCase(type)) {
            btnFollow.setText(R.string.fa_bell);
            btnFollow.setVisibility(View.VISIBLE);
        } else {
            btnFollow.setBackgroundResource(R.drawable.bg_rounded_blue_full);
            btnFollow.setTextColor(ContextCompat.getColor(context, R.color.white));
            btnFollow.setText(R.string.common_following);
            btnFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is removed before setChecked so the state set from a result does not fire a new
     * follow or unfollow. When the switch was not visible, jumpDrawablesToCurrentState skips the
     * thumb animation so it appears already in place.
     */
    private void setSwitchChecked(boolean state) {
        switchFollow.setEnabled(true);
        switchFollow.setOnCheckedChangeListener(null);
        switchFollow.setChecked(state);
        if (switchFollow.getVisibility() != View.VISIBLE) {
            switchFollow.jumpDrawablesToCurrentState();
        }
        switchFollow.setVisibility(View.VISIBLE);
        switchFollow.setOnCheckedChangeListener(getSwitchListener());
    }

    private CompoundButton.OnCheckedChangeListener getSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabled at once so no second toggle fires before the result re-enables it in
                // setSwitchChecked.
                switchFollow.setEnabled(false);
                if (isChecked) {
                    followComments();
                } else {
                    unFollowComments();
                }
            }
        };
    }
}
