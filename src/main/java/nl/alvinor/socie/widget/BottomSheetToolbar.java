/*
 * Inflates bottom_sheet_toolbar into itself and keeps four of its child views. Each setter
 * forwards to one of them, so init must run before any setter, which both constructors ensure.
 * Enabling and disabling a button go through one helper that changes clickability and opacity
 * together.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

/**
 * The bar on top of a full-screen sheet: a left button (cancel), a centred title and a right
 * button (save). Disabled buttons are dimmed.
 */
public class BottomSheetToolbar extends FrameLayout {
    private static final String TAG = "BottomSheetToolbar";
    /**
     * Opacity of a disabled button; an enabled one goes back to full opacity, 1.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    private View backgroundView;
    private TextView leftTextView;
    private TextView titleTextView;
    private TextView rightTextView;

    public BottomSheetToolbar(@NonNull Context context) {
        this(context, null);
    }

    public BottomSheetToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.bottom_sheet_toolbar, this);
        backgroundView = findViewById(R.id.bottom_sheet_toolbar_background);
        leftTextView = findViewById(R.id.bottom_sheet_toolbar_left);
        titleTextView = findViewById(R.id.bottom_sheet_toolbar_title);
        rightTextView = findViewById(R.id.bottom_sheet_toolbar_right);
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitleText(@StringRes int title) {
        titleTextView.setText(title);
    }

    /**
     * Colours the title and both buttons.
     */
    public void setTextColor(int color) {
        // Colours only the text; the background is set separately through setBackgrounColor.
        leftTextView.setTextColor(color);
        titleTextView.setTextColor(color);
        rightTextView.setTextColor(color);
    }

    /**
     * Sets the bar's background colour (the name, with its missing letter, is what callers use).
     */
    public void setBackgrounColor(int color) {
        backgroundView.setBackgroundColor(color);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        leftTextView.setOnClickListener(listener);
    }

    public void setLeftEnabled(boolean enabled) {
        setButtonEnabled(leftTextView, enabled);
    }

    /**
     * INVISIBLE rather than GONE, so the hidden left button still occupies its space in the
     * layout.
     */
    public void setLeftVisibility(boolean visible) {
        leftTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightText(@StringRes int text) {
        rightTextView.setText(text);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    public void setRightEnabled(boolean enabled) {
        setButtonEnabled(rightTextView, enabled);
    }

    /**
     * setEnabled alone leaves the text looking unchanged, so the alpha makes the state visible. A
     * disabled TextView does not pass taps on to its click listener.
     */
    private static void setButtonEnabled(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
