/*
 * A bold, single-line, ellipsized text view styled in init by both constructors, whose draw is
 * skipped when it has no text.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;

/**
 * A section title of the member and group lists, used both as a list row and as the sticky header
 * drawn over the list. Without text it draws nothing.
 */
public class WidgetTextHeader extends AppCompatTextView {
    private static final String TAG = "WidgetTextHeader";

    public WidgetTextHeader(@NonNull Context context) {
        super(context);
        init();
    }

    public WidgetTextHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        int halfSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        // Full spacing left and right, half spacing top and bottom.
        setPadding(spacing, halfSpacing, spacing, halfSpacing);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.members_header_background));
        setTextColor(ContextCompat.getColor(getContext(), R.color.txtSecondary));
        // getDimension already returns pixels, so the unit is PX; passing it as SP would scale the
        // size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
        // Keeps the current typeface family and only adds bold.
        setTypeface(getTypeface(), Typeface.BOLD);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void draw(Canvas canvas) {
        // Skipping super.draw also skips the background, so an empty header is invisible while
        // still taking its measured space.
        if (!TextUtils.isEmpty(getText())) {
            super.draw(canvas);
        }
    }
}
