package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.Locale;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Customization;

/**
 * Colours of the current community (its customization's "primary" and "secondary" colours, as
 * "#RRGGBB") and the colour rules built on them.
 */
public final class ColorHelper {
    private static final String TAG = "ColorHelper";

    /**
     * Colours darker than this perceived brightness (0-255) count as dark.
     */
    private static final int DARK_BRIGHTNESS_LIMIT = 160;

    private ColorHelper() {
    }

    /**
     * The theme's colorPrimary, used when a community has no colour of its own.
     */
    @ColorInt
    public static int getDefaultPrimaryColor(AppCompatActivity activity) {
        return getDefaultPrimaryColor((Context) activity);
    }

    @ColorInt
    public static int getPrimaryColor(AppCompatActivity activity) {
        return getPrimaryColor((Context) activity);
    }

    @ColorInt
    public static int getPrimaryColor(Context context) {
        Integer color = getCustomizationColor("primary");
        return color != null ? color : getDefaultPrimaryColor(context);
    }

    /**
     * The community's secondary colour, else its primary colour.
     */
    @ColorInt
    public static int getSecondaryIconColor(Context context) {
        Integer color = getCustomizationColor("secondary");
        return color != null ? color : getPrimaryColor(context);
    }

    /**
     * Dark by perceived brightness: 0.299 R + 0.587 G + 0.114 B below 160 of 255. Alpha is
     * ignored.
     */
    public static boolean isDarkColor(@ColorInt int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < DARK_BRIGHTNESS_LIMIT;
    }

    /**
     * Text and icon colour on the given background: white on dark colours, txtPrimary on light
     * ones.
     */
    @ColorInt
    public static int getForegroundColor(Context context, @ColorInt int backgroundColor) {
        int colorRes = isDarkColor(backgroundColor) ? R.color.white : R.color.txtPrimary;
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The colour with its alpha replaced (0-255).
     */
    @ColorInt
    public static int applyAlpha(@ColorInt int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * The unread badge on an icon is red, or white when the icon itself is as red as the badge.
     */
    @ColorInt
    public static int getBadgeColor(Context context, @ColorInt int iconColor) {
        int red = ContextCompat.getColor(context, R.color.txtRed);
        return (iconColor | 0xFF000000) == (red | 0xFF000000) ? ContextCompat.getColor(context, R.color.white) : red;
    }

    /**
     * The accent colour resource of a module type; unknown types get blue.
     */
    @ColorRes
    public static int getColorForModuleType(String moduleType) {
        if (moduleType == null) {
            return R.color.btnPrimaryBlue;
        }

        String type = moduleType.toUpperCase(Locale.ROOT);
        if (type.startsWith("ALLUNITED") || type.startsWith("TENNIS") || type.equals("EVENTS")) {
            return R.color.btnPrimaryRed;
        }
        switch (type) {
            case "MEDIA":
            case "SOCIAL":
                return R.color.bg_label_purple;
            case "DOCUMENTS":
            case "NEWS":
            case "PAGES":
                return R.color.btnPrimaryGreen;
            case "OVERVIEW":
            case "NOTIFICATIONS":
            case "BIRTHDAYS":
                return R.color.btnPrimaryYellow;
            default:
                return R.color.btnPrimaryBlue;
        }
    }

    /**
     * Tints the switch's thumb and track with the primary colour when checked.
     */
    public static void setSwitchColor(Context context, Switch switchView) {
        int primaryColor = getPrimaryColor(context);
        int uncheckedThumb = Color.rgb(0xF1, 0xF1, 0xF1);
        int uncheckedTrack = Color.argb(0x4D, 0, 0, 0);
        int[][] states = {{android.R.attr.state_checked}, {}};

        switchView.setThumbTintList(new ColorStateList(states, new int[]{primaryColor, uncheckedThumb}));
        switchView.setTrackTintList(new ColorStateList(states, new int[]{applyAlpha(primaryColor, 0x80), uncheckedTrack}));
    }

    @ColorInt
    private static int getDefaultPrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return ContextCompat.getColor(context, R.color.btnPrimaryBlue);
    }

    private static Integer getCustomizationColor(String key) {
        Customization customization = DataController.getInstance().getCustomization();
        if (customization == null || customization.colors == null) {
            return null;
        }

        Map<String, String> colors = customization.colors;
        String value = colors.get(key);
        if (value == null) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not a colour: " + value);
            return null;
        }
    }
}
