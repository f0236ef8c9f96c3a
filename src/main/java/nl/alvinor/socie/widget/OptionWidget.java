/*
 * Inflates a row with a label and a radio mark, and keeps the checked state in a field that
 * setChecked updates together with the mark's glyph and colour. The widget never unchecks its
 * siblings, so the screen has to clear the other options when one is chosen.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;

/**
 * A choice row with a radio mark. The screen handles clicks, so groups of these work like radio
 * buttons.
 */
public class OptionWidget extends FrameLayout {
    private static final String TAG = "OptionWidget";

    private TextView textView;
    private TextView checkTextView;
    private boolean checked;

    public OptionWidget(@NonNull Context context) {
        this(context, null);
    }

    public OptionWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.option_widget, this);
        textView = findViewById(R.id.option_widget_text_view);
        checkTextView = findViewById(R.id.option_widget_check_text_view);
        // Calling setChecked, rather than relying on the field's default false, also gives the
        // mark its empty-circle glyph and secondary colour from the start.
        setChecked(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // The field is stored first, and getChecked reads this field rather than the glyph shown.
        this.checked = checked;
        checkTextView.setText(checked ? R.string.fa_dot_circle : R.string.fa_circle);
        checkTextView.setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.txtBlue : R.color.txtSecondary));
    }
}
