/*
 * Tints every menu item's icon with the foreground colour that ColorHelper picks for the given
 * toolbar background, then writes the tinted icon back into the item.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a toolbar menu's icons so they stand out on the toolbar's background colour.
 */
public final class MenuHelper {
    private static final String TAG = "MenuHelper";

    private MenuHelper() {
    }

    public static void init(Context context, Menu menu, int backgroundColor) {
        if (menu == null) {
            return;
        }

        int foregroundColor = ColorHelper.getForegroundColor(context, backgroundColor);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the tint does not spread to other
                // drawables loaded from the same resource. wrap lets DrawableCompat apply the
                // tint.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, foregroundColor);
                item.setIcon(icon);
            }
        }
    }
}
