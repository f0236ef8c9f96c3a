/*
 * Inflates its chip layout into itself and acts as its own click listener. A tap does nothing
 * until setEmojiViewHelper has been called. After that, each tap builds a fresh bottom sheet with
 * one equal-width button per entry of EMOJIS. Choosing a button dismisses the sheet, then passes
 * that emoji to the helper.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.EmojiViewHelper;

/**
 * The "add reaction" chip next to the emoji reactions. A tap opens a sheet of emoji; the chosen
 * one is added through the EmojiViewHelper.
 */
public class AddEmojiView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "AddEmojiView";

    /**
     * The fixed choices, added to the sheet's row in this order.
     */
    private static final String[] EMOJIS = {
            "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E",
            "\uD83D\uDE22", "\uD83D\uDE4F", "\uD83D\uDC4F", "\uD83C\uDF89"};

    private TextView chipTextView;
    private EmojiViewHelper emojiViewHelper;

    public AddEmojiView(@NonNull Context context) {
        this(context, null);
    }

    public AddEmojiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * chipTextView must be looked up after inflation, and enableDarkStyle relies on it being set
     * here.
     */
    private void init() {
        inflate(getContext(), R.layout.add_emoji_view, this);
        chipTextView = findViewById(R.id.add_emoji_text_view);
        setOnClickListener(this);
    }

    public void setEmojiViewHelper(EmojiViewHelper emojiViewHelper) {
        this.emojiViewHelper = emojiViewHelper;
    }

    /**
     * For dark screens such as the media viewer.
     */
    public void enableDarkStyle() {
        chipTextView.setBackgroundResource(R.drawable.btn_emoji_dark);
        chipTextView.setTextColor(Color.parseColor("#BDFFFFFF"));
    }

    @Override
    public void onClick(View view) {
        if (emojiViewHelper == null) {
            return;
        }

        // The sheet is built on each tap and not kept, so nothing carries over between taps.
        BottomSheetDialog sheet = new BottomSheetDialog(getContext(), R.style.Redesign2020_BottomSheetDialogTheme);
        LinearLayout emojiViewGroup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.add_emoji_sheet, null);
        for (String emoji : EMOJIS) {
            // Passing the row as parent without attaching it lets the layout's attributes resolve;
            // the view is added explicitly below.
            TextView emojiTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.add_emoji_sheet_item, emojiViewGroup, false);
            emojiTextView.setText(emoji);
            // Zero width with weight 1 makes every emoji share the row's width equally, however
            // many entries EMOJIS holds.
            emojiTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The lambda captures this iteration's emoji, so each button adds its own.
            emojiTextView.setOnClickListener(v -> {
                sheet.dismiss();
                emojiViewHelper.addEmoji(emoji);
            });
            emojiViewGroup.addView(emojiTextView);
        }
        sheet.setContentView(emojiViewGroup);
        sheet.show();
    }
}
