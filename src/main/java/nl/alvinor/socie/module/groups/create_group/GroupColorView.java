/*
 * Builds the palette in code from COLORS, COLUMNS per row, so the eight colours make two rows of
 * four. Each swatch is an oval TextView whose tag holds its colour string. updateView writes a
 * check glyph into the swatch whose tag matches color and clears the others. A click sets the
 * colour first and tells the listener after, so the check is already drawn when the listener runs.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;

/**
 * A palette of group colours as round swatches (each tagged with its "#RRGGBB" text); the chosen
 * one shows a check. It starts on a random colour; the listener hears the colour shown once the
 * view is attached, and each colour the user picks; setColor tells no one.
 */
public class GroupColorView extends LinearLayout {
    private static final String TAG = "GroupColorView";
    private static final String[] COLORS = {"#0277BD", "#2E7D32", "#C62828", "#6A1B9A", "#EF6C00", "#00838F", "#AD1457", "#4E342E"};
    private static final int COLUMNS = 4;
    private static final int SWATCH_SIZE = 48;

    private final List<TextView> swatches = new ArrayList<>();
    private String color;
    private OnColorSelectedListener onColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }

    public GroupColorView(@NonNull Context context) {
        this(context, null);
    }

    public GroupColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Each new view picks one of the palette colours at random, so two views may start on
        // different colours.
        color = COLORS[new Random().nextInt(COLORS.length)];

        // SWATCH_SIZE is turned into pixels by ContextHelper; the margin comes from a dimension
        // resource.
        int size = ContextHelper.getDimensionPixelSize(getContext(), SWATCH_SIZE);
        int margin = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // Starts a row at indexes 0 and 4; i is 0 on the first pass, so row is set before it
            // is used.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            String swatchColor = COLORS[i];
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            // Color.parseColor reads the "#RRGGBB" string; the same string is the tag that
            // updateView compares.
            background.setColor(Color.parseColor(swatchColor));

            TextView swatch = new TextView(getContext());
            swatch.setTag(swatchColor);
            swatch.setBackground(background);
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            // The check is a glyph, so the swatch text uses the solid FontAwesome font.
            swatch.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
            swatch.setOnClickListener(view -> {
                setColor(swatchColor);
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(swatchColor);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches.add(swatch);
        }
        updateView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted: a fragment's view is attached before its onViewCreated sets the listener and colour.
        post(() -> {
            if (onColorSelectedListener != null) {
                onColorSelectedListener.onColorSelected(color);
            }
        });
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    public void setColor(String color) {
        this.color = color;
        updateView();
    }

    private void updateView() {
        for (TextView swatch : swatches) {
            // Case is ignored, so "#0277bd" matches its swatch; a colour outside the palette, or
            // null, checks none.
            swatch.setText(swatch.getTag().toString().equalsIgnoreCase(color) ? getContext().getString(R.string.fa_check) : null);
        }
    }
}
