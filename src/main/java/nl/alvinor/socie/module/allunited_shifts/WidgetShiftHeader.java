/*
 * Builds a vertical stack of three text lines in code and fills them from a shift in
 * updateContents. The first line is the bold name, the second the date, time range and open-place
 * count, the third the volunteers' names. Each call overwrites all three lines, so the view can be
 * filled again with another shift.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;

/**
 * A shift's name, its date and times, its open places and its volunteers (released ones marked).
 */
public class WidgetShiftHeader extends LinearLayout {
    private static final String TAG = "WidgetShiftHeader";

    private TextView nameTextView;
    private TextView timeTextView;
    private TextView volunteersTextView;

    public WidgetShiftHeader(Context context) {
        super(context);
        init();
    }

    public WidgetShiftHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Full spacing at the sides, half of it above and below.
        setPadding(padding, padding / 2, padding, padding / 2);
        nameTextView = addText(R.color.txtPrimary);
        nameTextView.setTypeface(null, Typeface.BOLD);
        timeTextView = addText(R.color.txtSecondary);
        volunteersTextView = addText(R.color.txtSecondary);
    }

    private TextView addText(int color) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(color));
        addView(textView);
        return textView;
    }

    public void updateContents(AllUnitedShift shift) {
        Context context = getContext();
        nameTextView.setText(shift.name);

        String time = DateHelper.getTimeOfDate(shift.beginDate);
        // Without an end date only the begin time shows; with one, begin and end are joined by the
        // dash format.
        if (shift.endDate != null) {
            time = context.getString(R.string.common_separate_dash, time, DateHelper.getTimeOfDate(shift.endDate));
        }
        String when = context.getString(R.string.common_separate_dot, DateHelper.getDateNoTime(context, shift.beginDate), time);
        // The line reads date, time and open places, built from two nested dot-separator strings.
        timeTextView.setText(context.getString(R.string.common_separate_dot, when,
                context.getString(R.string.allunited_shifts_open_places, shift.getCountOpen())));

        List<String> names = new ArrayList<>();
        for (AllUnitedShiftVolunteer volunteer : shift.getVolunteers()) {
            // A volunteer without an appended membership is shown by external reference instead of
            // a name.
            String name = volunteer.appendedMembership != null ? volunteer.appendedMembership.fullName : volunteer.getExternalReference();
            names.add(volunteer.isReleased() ? context.getString(R.string.common_separate_round_brackets, name,
                    context.getString(R.string.allunited_shifts_released)) : name);
        }
        volunteersTextView.setText(android.text.TextUtils.join(", ", names));
        // Hidden when there are no volunteers, so the empty line takes no space.
        volunteersTextView.setVisibility(names.isEmpty() ? GONE : VISIBLE);
    }
}
