package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;

/**
 * Icon codes come as "FAS_f111": a style prefix (FAS solid, FAR regular, FAB brands), an
 * underscore and the hexadecimal code point of the glyph in that Font Awesome font.
 */
public final class FontAwesomeHelper {
    private static final String TAG = "FontAwesomeHelper";

    private static FontAwesomeHelper instance;

    private final Context context;

    private FontAwesomeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FontAwesomeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FontAwesomeHelper(context);
        }
        return instance;
    }

    /**
     * Shows the icon code's glyph in its font.
     */
    public void setIconFa(TextView textView, String iconFa) {
        textView.setTypeface(getTypeface(context, iconFa));
        textView.setText(getUnicode(iconFa));
    }

    /**
     * The glyph for an icon code, or "" for anything not in the PREFIX_hex form.
     */
    public static String getUnicode(String iconFa) {
        int separator = iconFa != null ? iconFa.indexOf('_') : -1;
        if (separator <= 0) {
            return "";
        }

        String hex = iconFa.substring(separator + 1);
        try {
            return new String(Character.toChars(Integer.parseInt(hex, 16)));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not an icon code: " + iconFa);
            return "";
        }
    }

    /**
     * The regular or brands font for FAR and FAB codes, the solid font for anything else.
     */
    public static Typeface getTypeface(Context context, String iconFa) {
        String prefix = iconFa != null && iconFa.indexOf('_') > 0
                ? iconFa.substring(0, iconFa.indexOf('_')).toUpperCase(Locale.ROOT) : "";
        int font;
        if ("FAR".equals(prefix)) {
            font = R.font.fontawesome_regular;
        } else if ("FAB".equals(prefix)) {
            font = R.font.fontawesome_brands;
        } else {
            font = R.font.fontawesome_solid;
        }
        return ResourcesCompat.getFont(context, font);
    }

    /**
     * A drawable of an fa_* string (which holds the glyph itself) in the solid font.
     */
    public static TextDrawable getDrawable(Context context, @StringRes int iconText) {
        Typeface typeface = ResourcesCompat.getFont(context, R.font.fontawesome_solid);
        return new TextDrawable(context, context.getString(iconText), typeface);
    }
}
