/*
 * A bottom sheet lists court slots as tappable text rows; a tap hands that row's slot key to an
 * OnSelectListener. The caller sets the sheet's peek height and can register slide callbacks.
 * getVisibleHeight turns a slide offset into the height the sheet currently covers, so the content
 * behind it can make room.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;

/**
 * A bottom sheet listing the slot keys that begin soon; a tap picks one. It lives in a
 * CoordinatorLayout with a BottomSheetBehavior and peeks at the height it is given.
 */
public class SoonAvailableView extends LinearLayout {
    private static final String TAG = "SoonAvailableView";

    public interface OnSelectListener {
        void onSelect(TennisCourtSlotKey slotKey);
    }

    private ViewGroup listViewGroup;
    /**
     * May be null; it is read at tap time, so a listener set after setSlotKeys still receives the
     * taps.
     */
    private OnSelectListener onSelectListener;

    public SoonAvailableView(@NonNull Context context) {
        this(context, null);
    }

    public SoonAvailableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Same setup as the confirmation sheet but with even padding; setClickable keeps taps on the
     * sheet from reaching the views under it.
     */
    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setElevation(ContextHelper.getDimension(getContext(), 8));
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setClickable(true);
        inflate(getContext(), R.layout.soon_available_view, this);
        listViewGroup = findViewById(R.id.soon_available_list);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Rebuilds the list on every call and skips null keys; when either date is missing, an empty
     * time string is put into the item format beside the court name.
     */
    public void setSlotKeys(List<TennisCourtSlotKey> slotKeys) {
        listViewGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (TennisCourtSlotKey slotKey : slotKeys) {
            if (slotKey == null) {
                continue;
            }
            TextView itemView = (TextView) inflater.inflate(R.layout.soon_available_item, listViewGroup, false);
            String time = slotKey.beginDate != null && slotKey.endDate != null
                    ? getContext().getString(R.string.courts_time_range, slotKey.beginDate.toString("HH:mm"), slotKey.endDate.toString("HH:mm"))
                    : "";
            itemView.setText(getContext().getString(R.string.courts_soon_available_item, slotKey.courtName, time));
            // Each lambda captures its own slotKey, so a tap reports the slot of the row that was
            // tapped.
            itemView.setOnClickListener(v -> {
                if (onSelectListener != null) {
                    onSelectListener.onSelect(slotKey);
                }
            });
            listViewGroup.addView(itemView);
        }
    }

    /**
     * Does nothing when the view has no BottomSheetBehavior.
     */
    public void setPeekHeight(int peekHeight) {
        BottomSheetBehavior<View> behavior = getBehavior();
        if (behavior != null) {
            behavior.setPeekHeight(peekHeight);
        }
    }

    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        BottomSheetBehavior<View> behavior = getBehavior();
        if (behavior != null) {
            behavior.addBottomSheetCallback(callback);
        }
    }

    /**
     * The height the sheet covers of the list below it: its peek height when collapsed (offset
     * 0), up to its full height when expanded (offset 1); nothing while gone.
     */
    public float getVisibleHeight(float slideOffset) {
        if (getVisibility() != VISIBLE) {
            return 0;
        }
        BottomSheetBehavior<View> behavior = getBehavior();
        // The peek height is capped at the view's height; without a behavior the whole height
        // counts as peek, so the result is always the full height.
        int peekHeight = behavior != null ? Math.min(behavior.getPeekHeight(), getHeight()) : getHeight();
        // Offsets below 0, which occur while the sheet moves toward hidden, count as collapsed;
        // for example, a height of 600 with a peek of 200 at offset 0.5 gives 200 + 400 × 0.5 =
        // 400.
        float offset = Math.max(0f, Math.min(1f, slideOffset));
        return peekHeight + (getHeight() - peekHeight) * offset;
    }

    /**
     * Returns null instead of throwing when no BottomSheetBehavior is attached, which lets callers
     * just skip the call.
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
