/*
 * A Drawable that paints its text, such as one icon-font glyph, centred both ways in its bounds.
 * Its intrinsic size is a 24dp square, and the glyph takes three quarters of that as its text
 * size. The single Paint carries typeface, colour, alpha and filter, and each setter invalidates
 * so the change shows.
 */
package nl.alvinor.socie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws a short text, such as one icon-font glyph, centred in its bounds. Its intrinsic size is
 * a square of the text size.
 */
public class TextDrawable extends Drawable {
    private static final String TAG = "TextDrawable";
    private static final int DEFAULT_SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final int size;
    private CharSequence text = "";

    public TextDrawable(Context context, CharSequence text, Typeface typeface) {
        // For example, on a 2.0 density screen 24dp becomes 48px, which gives a text size of 36px.
        size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, context.getResources().getDisplayMetrics()));
        // Null text becomes empty, so draw paints nothing instead of failing.
        this.text = text != null ? text : "";
        paint.setTypeface(typeface);
        paint.setColor(Color.BLACK);
        // Centre alignment makes the x passed to drawText the horizontal middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
        // The glyph fills about three quarters of the square, like a material icon.
        paint.setTextSize(size * 0.75f);
    }

    /**
     * The colour starts as black, and invalidateSelf redraws it with the new colour.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        String value = text.toString();
        // The glyph is measured on every draw, into a reused Rect, because the bounds and text may
        // change.
        paint.getTextBounds(value, 0, value.length(), textBounds);
        // drawText takes a baseline, so the glyph's own centre offset is subtracted. For example,
        // bounds 0..48 (centre 24) and glyph bounds -30..0 (centre -15) give y = 39, so the glyph
        // spans 9..39.
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(value, bounds.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // This is TRANSLUCENT because only the glyph's pixels are painted and the rest of the
        // bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
