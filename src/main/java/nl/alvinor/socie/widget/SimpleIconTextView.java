/*
 * Inflates a layout with an icon text view and a title text view into this FrameLayout, and offers
 * setters for each view's text and colour. No state is kept here, so each setter writes straight
 * to its view.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

/**
 * An icon glyph followed by one line of text, e.g. a warning banner.
 */
public class SimpleIconTextView extends FrameLayout {
    private static final String TAG = "SimpleIconTextView";

    private TextView iconTextView;
    private TextView titleTextView;

    public SimpleIconTextView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleIconTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.simple_icon_text_view, this);
        iconTextView = findViewById(R.id.simple_icon_text_view_icon);
        titleTextView = findViewById(R.id.simple_icon_text_view_title);
    }

    public void setIconText(@StringRes int icon) {
        // The glyph comes from a string resource id. Its font is whatever the layout gives it,
        // because nothing here changes the typeface.
        iconTextView.setText(icon);
    }

    /**
     * Takes a colour int, not a resource id, so resolve a colour resource first, for example with
     * ContextCompat.getColor.
     */
    public void setIconTextColor(int color) {
        iconTextView.setTextColor(color);
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    /**
     * Like the icon colour, this is a resolved colour int.
     */
    public void setTitleTextColor(int color) {
        titleTextView.setTextColor(color);
    }
}
