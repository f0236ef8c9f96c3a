/*
 * Shows one court's name on one line above that court's slots; a null location clears the text.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtLocation;

/**
 * The name of one court, above its row of slots.
 */
public class LocationView extends FrameLayout {
    private static final String TAG = "LocationView";

    private TextView nameTextView;

    public LocationView(@NonNull Context context) {
        this(context, null);
    }

    public LocationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated into this FrameLayout itself, so the name view can only be found
        // after inflating.
        inflate(getContext(), R.layout.location_view, this);
        nameTextView = findViewById(R.id.location_name_text_view);
    }

    public void setLocation(TennisCourtLocation location) {
        nameTextView.setText(location != null ? location.name : null);
    }
}
