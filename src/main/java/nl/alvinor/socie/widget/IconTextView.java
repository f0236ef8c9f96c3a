/*
 * Inflates icon_text_view into itself and exposes setters for its three text views. The icon is
 * text set from a string resource, so its size is set through the text size. Its round background
 * is a GradientDrawable built on each setIconBackgroundColor call. The description hides itself
 * when it is empty.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

/**
 * An icon in a round badge next to a title with a description below it.
 */
public class IconTextView extends FrameLayout {
    private static final String TAG = "IconTextView";

    private TextView iconTextView;
    private TextView titleTextView;
    private TextView descriptionTextView;

    public IconTextView(@NonNull Context context) {
        this(context, null);
    }

    public IconTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.icon_text_view, this);
        iconTextView = findViewById(R.id.icon_text_view_icon);
        titleTextView = findViewById(R.id.icon_text_view_title);
        descriptionTextView = findViewById(R.id.icon_text_view_description);
    }

    public void setIconText(@StringRes int icon) {
        iconTextView.setText(icon);
    }

    public void setIconVisibility(int visibility) {
        iconTextView.setVisibility(visibility);
    }

    public void setIconBackgroundColor(int color) {
        // An OVAL shape gives a circle when the view is square, and setIconSize makes width and
        // height equal.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        iconTextView.setBackground(background);
    }

    /**
     * The badge's width and height in pixels; the glyph takes half of it.
     */
    public void setIconSize(float size) {
        // The view must already have layout params from the inflated layout. Both sides get the
        // same rounded value: a size of 48.6 gives a 49 px badge and a 24.3 px glyph.
        iconTextView.getLayoutParams().width = Math.round(size);
        iconTextView.getLayoutParams().height = Math.round(size);
        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2);
        // Changing the params fields alone does not start a new layout pass; this call does.
        iconTextView.requestLayout();
    }

    public void setTitleText(@StringRes int title) {
        titleTextView.setText(title);
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTextView.setTypeface(typeface);
    }

    public void setDescriptionText(@StringRes int description) {
        // getText keeps any styling in the resource, which getString would drop.
        setDescriptionText(getContext().getText(description));
    }

    public void setDescriptionText(CharSequence description) {
        descriptionTextView.setText(description);
        // Null or empty text sets the description to GONE, so it takes no space in the layout.
        descriptionTextView.setVisibility(description == null || description.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
