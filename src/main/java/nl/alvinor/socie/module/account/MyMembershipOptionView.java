/*
 * A compound row inflated from my_membership_option_view. The constructors inflate the layout into
 * this FrameLayout and cache its four text views, and the setters then change their text, colour
 * and visibility. setIconText makes the icon visible, and nothing here hides it again. The chevron
 * shows until hideChevron is called, and the secondary line shows only while it has text.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

/**
 * A row of the membership and account screens: an optional icon, a title, an optional secondary
 * line and a chevron that shows the row opens another screen.
 */
public class MyMembershipOptionView extends FrameLayout {
    private static final String TAG = "MyMembershipOptionView";

    private TextView iconTextView;
    private TextView titleTextView;
    private TextView secondaryTextView;
    private TextView chevronTextView;

    /**
     * Code-only constructor; it passes a null attribute set so both paths run init.
     */
    public MyMembershipOptionView(@NonNull Context context) {
        this(context, null);
    }

    public MyMembershipOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run before any setter, because the setters use the cached views, which are null until
     * this point.
     */
    private void init() {
        inflate(getContext(), R.layout.my_membership_option_view, this);
        iconTextView = findViewById(R.id.my_membership_option_icon);
        titleTextView = findViewById(R.id.my_membership_option_title);
        secondaryTextView = findViewById(R.id.my_membership_option_secondary);
        chevronTextView = findViewById(R.id.my_membership_option_chevron);
    }

    /**
     * The icon is text from a string resource shown in a text view, not a drawable.
     */
    public void setIconText(@StringRes int icon) {
        iconTextView.setText(icon);
        iconTextView.setVisibility(View.VISIBLE);
    }

    public void setTitleText(@StringRes int title) {
        titleTextView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleTextView.setTextColor(color);
    }

    /**
     * Resolves the resource and goes through the CharSequence overload, so the same hide-on-empty
     * rule applies.
     */
    public void setSecondaryText(@StringRes int text) {
        setSecondaryText(getContext().getText(text));
    }

    /**
     * Null or empty text hides the secondary line.
     */
    public void setSecondaryText(CharSequence text) {
        secondaryTextView.setText(text);
        secondaryTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * One-way: no method in this class shows the chevron again once it is hidden.
     */
    public void hideChevron() {
        chevronTextView.setVisibility(View.GONE);
    }
}
