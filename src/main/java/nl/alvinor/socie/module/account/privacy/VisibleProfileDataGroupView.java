/*
 * A titled section container that routes children added with the single-argument addView into an
 * inner group from its layout rather than into itself.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

public class VisibleProfileDataGroupView extends FrameLayout {
    private final TextView titleTextView;
    private final ViewGroup profileDataViewGroup;

    public VisibleProfileDataGroupView(Context context) {
        this(context, null);
    }

    public VisibleProfileDataGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.profile_data_group_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        profileDataViewGroup = findViewById(R.id.profile_data_view_group);
    }

    public void setTitle(@StringRes int title) {
        titleTextView.setText(title);
    }

    /**
     * Only this one-argument overload is redirected. Other addView overloads still add straight to
     * this frame, so code adding children must use this form to reach the inner group.
     */
    @Override
    public void addView(View child) {
        profileDataViewGroup.addView(child);
    }
}
