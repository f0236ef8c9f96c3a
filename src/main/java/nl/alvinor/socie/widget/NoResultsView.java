/*
 * Inflates a layout with an icon text view and a message text view into this FrameLayout, and the
 * screen then fills them through the setters. setIcon changes only the glyph text, so its font has
 * to come separately from setIconTypeface. setModule instead sets glyph, font and colour together
 * from one Module.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Module;

/**
 * The empty state of a list: a large icon above a message.
 */
public class NoResultsView extends FrameLayout {
    private static final String TAG = "NoResultsView";

    private TextView iconTextView;
    private TextView textView;

    public NoResultsView(@NonNull Context context) {
        this(context, null);
    }

    public NoResultsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, the one-argument one by way of the two-argument one, so the
        // child views exist before any setter can be called.
        init();
    }

    private void init() {
        // Inflating with this view as parent makes the layout's views children of this
        // FrameLayout, which is why the findViewById calls below find them.
        inflate(getContext(), R.layout.no_results_view, this);
        iconTextView = findViewById(R.id.no_results_icon_text_view);
        textView = findViewById(R.id.no_results_text_view);
    }

    /**
     * An icon code such as "FAR_F0F3"; its typeface is set with setIconTypeface.
     */
    public void setIcon(String iconFa) {
        iconTextView.setText(FontAwesomeHelper.getUnicode(iconFa));
    }

    public void setIconTypeface(Typeface typeface) {
        iconTextView.setTypeface(typeface);
    }

    /**
     * Shows the module's icon in the colour of its module type.
     */
    public void setModule(Module module) {
        // A null module leaves the current glyph, font and colour as they were; it does not clear
        // them.
        if (module == null) {
            return;
        }
        iconTextView.setText(FontAwesomeHelper.getUnicode(module.getIconFa()));
        // The typeface is chosen from the same icon code as the glyph, so the text and its font
        // always come from one value.
        iconTextView.setTypeface(FontAwesomeHelper.getTypeface(getContext(), module.getIconFa()));
        // getColorForModuleType yields a colour resource id, which ContextCompat turns into the
        // colour int that setTextColor needs.
        iconTextView.setTextColor(ContextCompat.getColor(getContext(), ColorHelper.getColorForModuleType(module.getType())));
    }

    public void setText(@StringRes int text) {
        textView.setText(text);
    }
}
