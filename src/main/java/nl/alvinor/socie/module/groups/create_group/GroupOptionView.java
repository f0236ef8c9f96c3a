/*
 * A clickable option row that wraps an IconTextView for its icon, title and description and has a
 * separate check icon. The check icon's enabled state stands for the checked state: setChecked
 * sets it, and every click on the row flips it. The check icon can be shown or removed from the
 * layout.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.widget.IconTextView;

public class GroupOptionView extends FrameLayout implements View.OnClickListener {

  /**
   * Passed through ContextHelper.getDimension to get the icon size applied in the constructor.
   */
  private static final int ICON_SIZE = 32;

  private final IconTextView iconTextView;

  public GroupOptionView(@NonNull Context context) {
    this(context, null);
  }

  public GroupOptionView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
    super(context, attributeSet);

    inflate(context, R.layout.group_option_view, this);
    // The row listens to its own clicks so tapping anywhere on it toggles the check.
    setOnClickListener(this);

    iconTextView = findViewById(R.id.icon_text_view);
    iconTextView.setIconSize(ContextHelper.getDimension(getContext(), ICON_SIZE));
  }

  public void setIconText(int icon) {
    iconTextView.setIconText(icon);
  }

  public void setIconVisibility(int visibility) {
    iconTextView.setIconVisibility(visibility);
  }

  public void setTitleText(int title) {
    iconTextView.setTitleText(title);
  }

  public void setTitleTypeface(Typeface typeface) {
    iconTextView.setTitleTypeface(typeface);
  }

  public void setDescriptionText(int description) {
    iconTextView.setDescriptionText(description);
  }

  public void setDescriptionText(CharSequence description) {
    iconTextView.setDescriptionText(description);
  }

  public void setChecked(boolean checked) {
    // The enabled flag is what marks the option as checked.
    findViewById(R.id.check_icon_text_view).setEnabled(checked);
  }

  public void setCheckIconVisibility(boolean visibility) {
    View checkIconTextView = findViewById(R.id.check_icon_text_view);
    if (visibility) {
      checkIconTextView.setVisibility(View.VISIBLE);
    }
    else {
      // GONE rather than INVISIBLE, so a hidden check icon takes up no space.
      checkIconTextView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    View checkIconTextView = findViewById(R.id.check_icon_text_view);
    // Flips the current state, so two taps bring the option back to where it started.
    checkIconTextView.setEnabled(!checkIconTextView.isEnabled());
  }
}
