/*
 * Converts dp to pixels with the context's display metrics, either as an exact float or rounded to
 * whole pixels.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp values, as used in code, to pixels.
 */
public final class ContextHelper {
    private static final String TAG = "ContextHelper";

    private ContextHelper() {
    }

    /**
     * For example, 16 dp at density 2.625 gives 42.0.
     */
    public static float getDimension(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getDimensionPixelSize(Context context, int dp) {
        // Widens to float and uses the rounding overload.
        return getDimensionPixelSize(context, (float) dp);
    }

    /**
     * Rounded to whole pixels, like Resources.getDimensionPixelSize.
     */
    public static int getDimensionPixelSize(Context context, float dp) {
        // For example, 10 dp at density 2.625 gives 26.25, which Math.round makes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
