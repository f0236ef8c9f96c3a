package nl.alvinor.socie.module.sharemoment.tags;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;

/**
 * Marks a mention ("@Full Name") of a membership in a text. In shown texts a tap opens the
 * member's profile; in the text being written it only marks the mention.
 */
public class TagSpan extends ClickableSpan {
    private static final String TAG = "TagSpan";

    private final AppendedMembership membership;
    private final int color;

    public TagSpan(AppendedMembership membership, int color) {
        this.membership = membership;
        this.color = color;
    }

    public AppendedMembership getMembership() {
        return membership;
    }

    @Override
    public void onClick(@NonNull View widget) {
        MembershipHelper.openMembership(widget.getContext(), membership);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        textPaint.setColor(color);
        textPaint.setUnderlineText(false);
        textPaint.setFakeBoldText(true);
    }
}
