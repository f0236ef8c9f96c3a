package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.joda.time.LocalTime;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;

/**
 * A vertical line at the current time of the court grid. The grid puts midnight at
 * ROW_LEFT_MARGIN_DP and gives an hour WIDTH_PER_HOUR_DP (as TennisCourtsFragment does); the view
 * moves itself there with a translation, so it scrolls along with the slots.
 */
public class TimeIndicatorView extends FrameLayout {
    private static final String TAG = "TimeIndicatorView";
    private static final int WIDTH_PER_HOUR_DP = 128;
    private static final int ROW_LEFT_MARGIN_DP = 32;
    private static final int LINE_WIDTH_DP = 2;

    public TimeIndicatorView(@NonNull Context context) {
        this(context, null);
    }

    public TimeIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View lineView = new View(getContext());
        lineView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.courts_time_indicator));
        addView(lineView, new LayoutParams(ContextHelper.getDimensionPixelSize(getContext(), LINE_WIDTH_DP), LayoutParams.MATCH_PARENT));
        setZ(2f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The view can be laid out without a measure at that height, so the line takes it here.
        View lineView = getChildAt(0);
        lineView.measure(MeasureSpec.makeMeasureSpec(lineView.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        super.onLayout(changed, left, top, right, bottom);
        LocalTime now = LocalTime.now();
        float hours = now.getHourOfDay() + now.getMinuteOfHour() / 60f;
        setTranslationX(ContextHelper.getDimension(getContext(), ROW_LEFT_MARGIN_DP)
                + hours * ContextHelper.getDimension(getContext(), WIDTH_PER_HOUR_DP)
                - ContextHelper.getDimension(getContext(), LINE_WIDTH_DP) / 2);
    }
}
