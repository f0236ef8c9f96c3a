/*
 * Inflates a fixed layout and fills it from a court status pushed in through setCourtStatus, which
 * also keeps that status for the settings dialog. A click on the settings button finds the
 * fragment that contains this view and shows the dialog in that fragment's child fragment manager,
 * passing the last status set.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.allunited.courts.AllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;

/**
 * The club's court status (playable, closed or other). Admins get a button that opens
 * AllUnitedTennisCourtSettingsFragment to change it.
 */
public class AllUnitedTennisCourtWidget extends FrameLayout {
    private static final String TAG = "AllUnitedTennisCourtWidget";

    private TextView iconTextView;
    private TextView statusTextView;
    private View settingsButton;
    /**
     * Last status set; may be null, and is passed as it is to the settings dialog.
     */
    private AppAllUnitedCourtStatus courtStatus;

    public AllUnitedTennisCourtWidget(@NonNull Context context) {
        this(context, null);
    }

    public AllUnitedTennisCourtWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.all_united_tennis_court_widget, this);
        iconTextView = findViewById(R.id.court_status_icon_text_view);
        statusTextView = findViewById(R.id.court_status_text_view);
        settingsButton = findViewById(R.id.court_status_settings_button);
        settingsButton.setOnClickListener(v -> openSettings());
    }

    public void setCourtStatus(AppAllUnitedCourtStatus courtStatus) {
        this.courtStatus = courtStatus;

        // A null status, or a null visible status, falls through to the "other" text in yellow;
        // OPEN gives the playable text in green and CLOSED the closed text in red.
        AllUnitedCourtStatus status = courtStatus != null ? courtStatus.currentVisibleStatus : null;
        int text = R.string.overview_tennis_court_other;
        int color = R.color.btnPrimaryYellow;
        if (status == AllUnitedCourtStatus.OPEN) {
            text = R.string.overview_tennis_court_playable;
            color = R.color.btnPrimaryGreen;
        } else if (status == AllUnitedCourtStatus.CLOSED) {
            text = R.string.overview_tennis_court_closed;
            color = R.color.btnPrimaryRed;
        }
        statusTextView.setText(text);
        iconTextView.setTextColor(ContextCompat.getColor(getContext(), color));
        // Button visibility is decided again on each status update from the current user's admin
        // role.
        settingsButton.setVisibility(SocieAuthHandler.getInstance().hasRole("admin") ? View.VISIBLE : View.GONE);
    }

    private void openSettings() {
        Fragment fragment;
        try {
            // findFragment throws IllegalStateException when the view is not inside a fragment;
            // the click then does nothing.
            fragment = FragmentManager.findFragment(this);
        } catch (IllegalStateException e) {
            return;
        }
        AllUnitedTennisCourtSettingsFragment.newInstance(null, courtStatus)
                .show(fragment.getChildFragmentManager(), "TENNIS_COURT_SETTINGS");
    }
}
