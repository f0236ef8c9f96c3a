/*
 * Shows a single time as HH:mm text and colours both the text and the pivot view with the same
 * colour. Times on the full hour, such as 14:00, use the primary text colour, while others, such
 * as 14:30, use the secondary one. Setting a null time clears the text and sets colour 0, which is
 * fully transparent.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

import org.joda.time.LocalTime;

public class TimeView extends FrameLayout {
    private LocalTime time;

    private final TextView timeTextView;
    private final View pivotView;

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.time_view, this);

        // Make sure the time view is drawn on top of the other views
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation only exists from Lollipop on, so older versions keep the default drawing
            // order.
            setZ(1.0f);
        }

        timeTextView = findViewById(R.id.time_text_view);
        pivotView = findViewById(R.id.pivot_view);
    }

    /**
     * Stores the time and refreshes the views right away; null is accepted.
     */
    public void setTime(LocalTime time) {
        this.time = time;

        updateView();
    }

    private void updateView() {
        // Stays 0 (transparent) and null when there is no time, hiding the text and the pivot
        // colour.
        int color = 0;
        String text = null;

        if (time != null) {
            if (time.getMinuteOfHour() == 0) {
                color = getResources().getColor(R.color.txtPrimary);
            } else {
                color = getResources().getColor(R.color.txtSecondary);
            }

            text = time.toString("HH:mm");
        }

        timeTextView.setTextColor(color);
        timeTextView.setText(text);

        pivotView.setBackgroundColor(color);
    }
}
