/*
 * A tappable header for one court group: it shows the group's name and a chevron for its collapsed
 * state, and a tap flips that state. The flip is first written into a per-membership string set in
 * the default shared preferences. It is then passed as the group's new visibility to the enclosing
 * TennisCourtsFragment, if there is one. toggle flips from the isCollapsed last given to
 * setIsCollapsed and does not change it itself, so the holder binds both the group and the state,
 * and rebinds the state to show a change.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Membership;

/**
 * A group header of the court grid. A tap collapses or expands the group in the
 * TennisCourtsFragment around it and remembers the choice per membership (the preference
 * TennisCourtsAdapter reads).
 */
public class LocationGroupView extends FrameLayout {
    private static final String TAG = "LocationGroupView";
    /**
     * Prefix of the preference key; the membership id is appended so each membership keeps its own
     * set of collapsed group names.
     */
    private static final String HIDDEN_GROUP_NAMES = "HIDDEN_TENNIS_COURTS_GROUP_NAMES";

    private TextView nameTextView;
    private TextView chevronTextView;
    private LocationGroup locationGroup;
    private boolean isCollapsed;

    public LocationGroupView(@NonNull Context context) {
        this(context, null);
    }

    public LocationGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.location_group_view, this);
        nameTextView = findViewById(R.id.location_group_name_text_view);
        chevronTextView = findViewById(R.id.location_group_chevron_text_view);
        // The whole header is the tap target.
        setOnClickListener(v -> toggle());
    }

    public void setLocationGroup(LocationGroup locationGroup) {
        this.locationGroup = locationGroup;
        nameTextView.setText(locationGroup != null ? locationGroup.groupName : null);
    }

    public void setIsCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
        // A down chevron marks a collapsed group, an up chevron an expanded one.
        chevronTextView.setText(isCollapsed ? R.string.courts_fa_chevron_down : R.string.courts_fa_chevron_up);
    }

    private void toggle() {
        // Groups are remembered by name, so without a name there is nothing to store or pass on
        // and the tap is ignored.
        if (locationGroup == null || locationGroup.groupName == null) {
            return;
        }
        boolean collapse = !isCollapsed;
        // Stored before the fragment is told, so the choice is kept even when no
        // TennisCourtsFragment encloses the view.
        rememberCollapsed(locationGroup.groupName, collapse);

        Fragment fragment = FragmentManager.findFragment(this);
        // The fragment takes visibility, the inverse of collapsed: collapsing group "Outdoor"
        // calls setGroupVisibility("Outdoor", false).
        if (fragment instanceof TennisCourtsFragment) {
            ((TennisCourtsFragment) fragment).setGroupVisibility(locationGroup.groupName, !collapse);
        }
    }

    private void rememberCollapsed(String groupName, boolean collapse) {
        Membership membership = DataController.getInstance().getMeMembership();
        // Without a membership there is no key, so nothing is stored.
        if (membership == null) {
            return;
        }
        String key = HIDDEN_GROUP_NAMES + membership.get_id();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back.
        Set<String> names = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
        if (collapse) {
            names.add(groupName);
        } else {
            names.remove(groupName);
        }
        // Adding a name already there or removing one that is absent leaves the set unchanged, so
        // repeated taps with the same state are harmless.
        preferences.edit().putStringSet(key, names).apply();
    }
}
