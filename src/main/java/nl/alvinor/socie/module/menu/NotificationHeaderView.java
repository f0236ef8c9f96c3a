/*
 * Builds a bold section header entirely in code, with no layout file; both constructors end in
 * init, which sets padding, typeface, color and text size.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;

/**
 * Section title in the notifications list (New, This week, Earlier).
 */
public class NotificationHeaderView extends AppCompatTextView {
    private static final String TAG = "NotificationHeaderView";

    public NotificationHeaderView(Context context) {
        this(context, null);
    }

    public NotificationHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        int spacingHalf = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        // Full spacing on the left, top and right but only half below, so the gap under the title
        // is half the gap above it.
        setPadding(spacing, spacing, spacing, spacingHalf);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(ContextCompat.getColor(getContext(), R.color.txtPrimary));
        // getDimension already returns pixels, so the unit must be COMPLEX_UNIT_PX; the default sp
        // unit would scale the size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
    }
}
