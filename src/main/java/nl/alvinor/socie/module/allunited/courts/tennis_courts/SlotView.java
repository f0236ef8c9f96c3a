/*
 * Draws one slot of a court row as a fixed-height block coloured by the slot type. Each of the
 * slot's keys becomes a bordered button placed over that key's share of the slot's time span.
 * setTennisCourtSlot rebuilds the key views, and onMeasure and onLayout place them through
 * getSlotKeyBounds. onLayout then recolours them from the selected key held by the enclosing
 * TennisCourtsFragment. setIsCreatingReservation must precede setTennisCourtSlot for taps to work,
 * and setModuleType must precede layout for the key colour.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;

/**
 * One slot of a court's row: a block coloured by its type (free, reserved, closed) holding its
 * slot keys, each placed over its own time span. While a reservation is being made, a tap on a key
 * selects it in the TennisCourtsFragment around this view.
 */
public class SlotView extends FrameLayout {
    private static final String TAG = "SlotView";
    /**
     * Every slot is this many dp high, whatever the parent allows.
     */
    private static final int HEIGHT_DP = 48;
    /**
     * The full inset goes to the top and the bottom, half of it to the left and the right of each
     * key.
     */
    private static final int KEY_INSET_DP = 4;

    /**
     * Only the key views, each tagged with its TennisCourtSlotKey; the label is kept out so a
     * rebind removes keys alone.
     */
    private final List<TextView> keyViews = new ArrayList<>();
    private TextView labelTextView;
    private TennisCourtSlot slot;
    private String moduleType;
    private boolean isCreatingReservation;

    public SlotView(@NonNull Context context) {
        this(context, null);
    }

    public SlotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        labelTextView = new TextView(getContext());
        labelTextView.setGravity(Gravity.CENTER);
        labelTextView.setMaxLines(1);
        labelTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.txtSecondary));
        // The label fills the slot behind the key views, which are added after it.
        addView(labelTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIsCreatingReservation(boolean isCreatingReservation) {
        this.isCreatingReservation = isCreatingReservation;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setTennisCourtSlot(TennisCourtSlot slot) {
        this.slot = slot;

        // Any type other than reserved or closed, null included, is drawn as free with no label.
        int background = R.color.courts_slot_free;
        int label = 0;
        if ("reserved".equalsIgnoreCase(slot.type)) {
            background = R.color.courts_slot_reserved;
            label = R.string.courts_reserved;
        } else if ("closed".equalsIgnoreCase(slot.type)) {
            background = R.color.courts_slot_closed;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), background));
        drawable.setStroke(1, ContextCompat.getColor(getContext(), R.color.white));
        setBackground(drawable);
        if (label != 0) {
            labelTextView.setText(label);
        } else {
            labelTextView.setText(null);
        }

        // A second bind removes the previous slot's key views before adding new ones.
        for (TextView keyView : keyViews) {
            removeView(keyView);
        }
        keyViews.clear();
        if (slot.slotKeys != null) {
            for (TennisCourtSlotKey key : slot.slotKeys) {
                // Null keys are skipped, so every tagged view holds a key, which the casts in
                // measure and layout rely on.
                if (key != null) {
                    addKeyView(key);
                }
            }
        }
        // Key bounds depend on the new slot's times, so a new measure and layout pass is needed.
        requestLayout();
    }

    private void addKeyView(TennisCourtSlotKey key) {
        TextView keyView = new TextView(getContext());
        keyView.setGravity(Gravity.CENTER);
        keyView.setMaxLines(1);
        // The label is the key's begin time as hours and minutes, such as 14:30.
        keyView.setText(key.beginDate != null ? key.beginDate.toString("HH:mm") : null);
        keyView.setTag(key);
        // The handler is attached only if the flag is set when the key is added; changing the flag
        // later has no effect until the next setTennisCourtSlot.
        if (isCreatingReservation) {
            keyView.setOnClickListener(v -> {
                // The fragment is looked up at tap time, when the view is attached.
                TennisCourtsFragment tennisCourtsFragment = findTennisCourtsFragment();
                if (tennisCourtsFragment != null) {
                    tennisCourtsFragment.setSelectedSlotKey(key);
                }
            });
        }
        keyViews.add(keyView);
        addView(keyView);
    }

    /**
     * Fills the selected key. Done at layout, because a view is bound before the list adds it
     * (and only then has a fragment to ask).
     */
    private void updateKeyViews() {
        TennisCourtsFragment fragment = findTennisCourtsFragment();
        TennisCourtSlotKey selected = fragment != null ? fragment.getSelectedSlotKey() : null;
        // The module type's colour when one is set, otherwise a default key colour.
        int keyColor = ContextCompat.getColor(getContext(), moduleType != null ? ColorHelper.getColorForModuleType(moduleType) : R.color.courts_slot_key);
        int white = ContextCompat.getColor(getContext(), R.color.white);
        for (TextView keyView : keyViews) {
            TennisCourtSlotKey key = (TennisCourtSlotKey) keyView.getTag();
            // Keys match on md5slotkey, ignoring case; a selected key without one selects nothing.
            boolean isSelected = selected != null && selected.md5slotkey != null && selected.md5slotkey.equalsIgnoreCase(key.md5slotkey);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(ContextHelper.getDimension(getContext(), 4));
            drawable.setStroke(Math.max(1, ContextHelper.getDimensionPixelSize(getContext(), 1)), keyColor);
            // A selected key is filled with the key colour and has white text; others are white
            // with text in the key colour.
            drawable.setColor(isSelected ? keyColor : white);
            keyView.setBackground(drawable);
            keyView.setTextColor(isSelected ? white : keyColor);
            keyView.setSelected(isSelected);
        }
    }

    /**
     * Where the key lies in this view: its share of the slot's time span, inset a little.
     */
    public Rect getSlotKeyBounds(TennisCourtSlotKey slotKey) {
        Rect bounds = new Rect();
        // Any missing time gives an empty rect at 0,0, so that key is measured and laid out with
        // zero size.
        if (slot == null || slot.beginDate == null || slot.endDate == null || slotKey == null
                || slotKey.beginDate == null || slotKey.endDate == null) {
            return bounds;
        }
        long begin = slot.beginDate.getMillis();
        // At least 1 ms, so a slot whose begin equals its end does not divide by zero.
        long length = Math.max(1, slot.endDate.getMillis() - begin);
        // Before the first layout getWidth is 0, so the measured size is used; onMeasure calls
        // this after setMeasuredDimension.
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        int inset = ContextHelper.getDimensionPixelSize(getContext(), KEY_INSET_DP);
        // Example: a slot from 10:00 to 11:00 that is 400 px wide, a key from 10:30 to 11:00 and
        // an 8 px inset give left = 400*30/60 + 4 = 204 and right = 400 - 4 = 396.
        bounds.left = (int) (width * (slotKey.beginDate.getMillis() - begin) / length) + inset / 2;
        bounds.right = (int) (width * (slotKey.endDate.getMillis() - begin) / length) - inset / 2;
        bounds.top = inset;
        bounds.bottom = height - inset;
        return bounds;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed, and the width is the spec's size whatever its mode.
        int height = ContextHelper.getDimensionPixelSize(getContext(), HEIGHT_DP);
        setMeasuredDimension(width, height);
        labelTextView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        for (TextView keyView : keyViews) {
            Rect bounds = getSlotKeyBounds((TennisCourtSlotKey) keyView.getTag());
            // Each key is measured exactly to its bounds; a negative width or height becomes 0.
            keyView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, bounds.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, bounds.height()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        labelTextView.layout(0, 0, right - left, bottom - top);
        for (TextView keyView : keyViews) {
            Rect bounds = getSlotKeyBounds((TennisCourtSlotKey) keyView.getTag());
            // Max keeps right and bottom from falling below left and top when a short key's insets
            // cross.
            keyView.layout(bounds.left, bounds.top, Math.max(bounds.left, bounds.right), Math.max(bounds.top, bounds.bottom));
        }
        updateKeyViews();
    }

    @Nullable
    private TennisCourtsFragment findTennisCourtsFragment() {
        try {
            Fragment fragment = FragmentManager.findFragment(this);
            return fragment instanceof TennisCourtsFragment ? (TennisCourtsFragment) fragment : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
