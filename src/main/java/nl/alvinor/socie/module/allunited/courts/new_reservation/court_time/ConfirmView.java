/*
 * A bottom sheet confirms the court and time the user picked. It shows the court name and the day
 * and time range, a row of player avatars, and cancel, previous-time and next-time buttons. All
 * three of those buttons report to one OnTimeChangedListener as a TimeChange value. The confirm
 * button's click goes straight to a listener the caller supplies. Each call to setSlotKey also
 * makes the sheet non-hideable and expands it, provided a BottomSheetBehavior is attached.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * The bottom sheet that confirms a new reservation: the chosen court and time, buttons to move
 * to the previous or next time of the same court or to cancel, the players, and the confirm button.
 * It lives in a CoordinatorLayout with a BottomSheetBehavior and opens expanded.
 */
public class ConfirmView extends LinearLayout {
    private static final String TAG = "ConfirmView";
    /**
     * Passed to ContextHelper.getDimensionPixelSize to get both the width and the height of each
     * player avatar.
     */
    private static final int AVATAR_SIZE_DP = 32;

    /**
     * The three values a button press reports: CANCEL from the cancel button, DECREASE and
     * INCREASE from the previous-time and next-time buttons.
     */
    public enum TimeChange {
        CANCEL,
        DECREASE,
        INCREASE
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(TimeChange change);
    }

    private TextView titleTextView;
    private TextView timeTextView;
    private View decreaseButton;
    private View increaseButton;
    private ViewGroup playersViewGroup;
    private View confirmButton;
    /**
     * May be null, in which case the three buttons do nothing when tapped.
     */
    private OnTimeChangedListener onTimeChangedListener;

    public ConfirmView(@NonNull Context context) {
        this(context, null);
    }

    public ConfirmView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout must be inflated into this view before the findViewById calls, and the fields
     * must be set before any public setter runs, because every setter uses them without a null
     * check.
     */
    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setElevation(ContextHelper.getDimension(getContext(), 8));
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        // The top gets half the spacing, so a spacing of 16 px would give padding of 16, 8, 16 and
        // 16.
        setPadding(spacing, spacing / 2, spacing, spacing);
        // Taps on the sheet stay on the sheet, off the grid below it.
        setClickable(true);
        inflate(getContext(), R.layout.confirm_view, this);

        titleTextView = findViewById(R.id.confirm_title_text_view);
        timeTextView = findViewById(R.id.confirm_time_text_view);
        decreaseButton = findViewById(R.id.confirm_decrease_button);
        increaseButton = findViewById(R.id.confirm_increase_button);
        playersViewGroup = findViewById(R.id.confirm_players_view_group);
        confirmButton = findViewById(R.id.confirm_button);

        // The cancel button is not kept in a field because only its click is ever needed, while
        // the other two also get enabled and faded later.
        findViewById(R.id.confirm_cancel_button).setOnClickListener(v -> onTimeChanged(TimeChange.CANCEL));
        decreaseButton.setOnClickListener(v -> onTimeChanged(TimeChange.DECREASE));
        increaseButton.setOnClickListener(v -> onTimeChanged(TimeChange.INCREASE));
    }

    /**
     * All three buttons route through here so that the null check on the listener lives in one
     * place.
     */
    private void onTimeChanged(TimeChange change) {
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(change);
        }
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * The confirm click bypasses OnTimeChangedListener and produces no TimeChange value.
     */
    public void setOnConfirmButtonClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setSlotKey(TennisCourtSlotKey slotKey) {
        titleTextView.setText(slotKey.courtName);
        // The time line is cleared unless both dates are present, so a half-filled range is never
        // shown; when filled it holds the capitalised day name, a line break, then the formatted
        // HH:mm range.
        if (slotKey.beginDate != null && slotKey.endDate != null) {
            String day = String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(getContext(), slotKey.beginDate.toLocalDate())));
            timeTextView.setText(day + "\n" + getContext().getString(R.string.courts_time_range,
                    slotKey.beginDate.toString("HH:mm"), slotKey.endDate.toString("HH:mm")));
        } else {
            timeTextView.setText(null);
        }
        // Non-null only while the view sits in a CoordinatorLayout with a BottomSheetBehavior; it
        // is re-expanded and made non-hideable for every new slot, so the user cannot swipe the
        // confirmation away.
        BottomSheetBehavior<View> behavior = getBehavior();
        if (behavior != null) {
            behavior.setHideable(false);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void setDecreaseEnabled(boolean enabled) {
        decreaseButton.setEnabled(enabled);
        // A disabled button stays visible but is drawn at 30% opacity.
        decreaseButton.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setIncreaseEnabled(boolean enabled) {
        increaseButton.setEnabled(enabled);
        increaseButton.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Rebuilds the avatar row from scratch on each call; null entries are skipped, and every
     * avatar, including the last, gets a right margin of spacing_half.
     */
    public void setSelectedPlayers(Collection<AppendedMembership> players) {
        playersViewGroup.removeAllViews();
        int size = ContextHelper.getDimensionPixelSize(getContext(), AVATAR_SIZE_DP);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        for (AppendedMembership player : players) {
            if (player == null) {
                continue;
            }
            WidgetAvatar avatar = new WidgetAvatar(getContext());
            avatar.setBorderRadiusRounded();
            avatar.setPlaceholderText(player.avatarLetters);
            if (player.photo != null) {
                avatar.setImageURI(player.photo);
            }
            LayoutParams layoutParams = new LayoutParams(size, size);
            layoutParams.rightMargin = spacing;
            playersViewGroup.addView(avatar, layoutParams);
        }
    }

    /**
     * Does nothing when no behavior is attached, so a callback added then is simply lost.
     */
    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        BottomSheetBehavior<View> behavior = getBehavior();
        if (behavior != null) {
            behavior.addBottomSheetCallback(callback);
        }
    }

    /**
     * The height the sheet covers of the list below it: all of it while shown (it opens
     * expanded), nothing while gone.
     */
    public float getVisibleHeight(float slideOffset) {
        return getVisibility() == VISIBLE ? getHeight() : 0;
    }

    /**
     * BottomSheetBehavior.from throws IllegalArgumentException when the view is not a
     * CoordinatorLayout child or has no BottomSheetBehavior; the exception is turned into null so
     * the callers can skip the sheet calls.
     */
    @Nullable
    private BottomSheetBehavior<View> getBehavior() {
        try {
            return BottomSheetBehavior.from(this);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
