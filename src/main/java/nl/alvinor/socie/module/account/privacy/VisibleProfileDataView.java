/*
 * A settings row with a title, an optional description and a switch, letting callers show and
 * change whether one piece of profile data is visible.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import nl.alvinor.socie.R;

public class VisibleProfileDataView extends FrameLayout {
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final SwitchCompat privacySwitch;

    public VisibleProfileDataView(Context context) {
        this(context, null);
    }

    public VisibleProfileDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.visible_profile_data_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        privacySwitch = findViewById(R.id.privacy_switch);
    }

    public void setTitle(@StringRes int title) {
        titleTextView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    /**
     * A null or empty description hides the text view so the row shrinks to the title and switch.
     */
    public void setDescription(CharSequence description) {
        descriptionTextView.setText(description);

        if(TextUtils.isEmpty(description)) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caps how many lines the description may take; longer text is cut off according to the text
     * view's own settings.
     */
    public void setDescriptionMaxLines(int descriptionMaxLines) {
        descriptionTextView.setMaxLines(descriptionMaxLines);
    }

    /**
     * CompoundButton notifies its change listener when the state actually changes, so an initial
     * value set after the listener is attached will call it as if the user had toggled the switch.
     */
    public void setChecked(boolean checked) {
        privacySwitch.setChecked(checked);
    }

    /**
     * Passing null detaches the current listener, which lets callers change the state quietly and
     * then attach it again.
     */
    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        privacySwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
