/*
 * Draws one calendar cell in code: a vertical layout with the day number above a centred row of
 * coloured dots, padded 6dp top and bottom. All sizes go through dp, so they scale with screen
 * density.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import nl.alvinor.socie.R;

/**
 * One day of a month grid: the day number with a row of dots below it, one dot per colour.
 */
public class WidgetMonthPickerDay extends LinearLayout {
    private static final String TAG = "WidgetMonthPickerDay";

    private TextView dayTextView;
    private LinearLayout dotsLayout;

    public WidgetMonthPickerDay(Context context) {
        super(context);
        init();
    }

    public WidgetMonthPickerDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(6);
        setPadding(0, padding, 0, padding);

        dayTextView = new TextView(getContext());
        dayTextView.setTextColor(getResources().getColor(R.color.txtPrimary));
        dayTextView.setGravity(Gravity.CENTER);
        addView(dayTextView);

        dotsLayout = new LinearLayout(getContext());
        dotsLayout.setId(R.id.month_day_dots);
        dotsLayout.setGravity(Gravity.CENTER);
        // Keeps the cell height the same with or without dots: a dot is 6dp plus 1dp margins above
        // and below, also 8dp.
        dotsLayout.setMinimumHeight(dp(8));
        addView(dotsLayout);
    }

    public void setDay(int dayOfMonth) {
        dayTextView.setText(String.valueOf(dayOfMonth));
    }

    /** Replaces the dots: one small circle of each colour. */
    public void setColors(Set<Integer> colors) {
        // Old dots are removed first, so calling this again replaces rather than adds, and an
        // empty set leaves no dots. As a Set, each colour appears once; the dots follow the set's
        // iteration order.
        dotsLayout.removeAllViews();
        for (int color : colors) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LayoutParams params = new LayoutParams(dp(6), dp(6));
            params.setMargins(dp(1), dp(1), dp(1), dp(1));
            dotsLayout.addView(dotView, params);
        }
    }

    private int dp(int value) {
        // Rounds to whole pixels: 6dp at density 2.75 gives 16.5, rounded to 17.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
