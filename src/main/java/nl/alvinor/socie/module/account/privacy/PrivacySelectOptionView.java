/*
 * A reusable selectable row that inflates its own layout with a title, an optional description and
 * a check icon. Callers fill the texts and mark the row as chosen with setChecked.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

public class PrivacySelectOptionView extends FrameLayout {
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final View checkIconTextView;

    public PrivacySelectOptionView(Context context) {
        this(context, null);
    }

    public PrivacySelectOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's views to this frame, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.privacy_select_option_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        checkIconTextView = findViewById(R.id.check_icon_text_view);
    }

    public void setTitle(@StringRes int title) {
        titleTextView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setDescription(CharSequence description) {
        descriptionTextView.setText(description);

        // A null or empty description removes the text view from the layout, so a title-only row
        // leaves no blank gap.
        if(TextUtils.isEmpty(description)) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selection is shown only by switching the icon view's enabled state, so its look in both
     * states comes from the layout's resources.
     */
    public void setChecked(boolean enabled) {
        checkIconTextView.setEnabled(enabled);
    }
}
