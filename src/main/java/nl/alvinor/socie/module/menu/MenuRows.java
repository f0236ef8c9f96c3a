package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.CustomizationsMenuItem;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.Util;

/**
 * Plain menu rows until MenuItemView is in the build (it waits for the account screens).
 */
final class MenuRows {
    private static final String TAG = "MenuRows";

    private MenuRows() {
    }

    static View create(Context context, CustomizationsMenuItem menuItem) {
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing);
        TextView row = new TextView(context);
        row.setPadding(spacing, spacing, spacing, spacing);
        row.setTextColor(ContextCompat.getColor(context, R.color.txtPrimary));
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size));
        row.setText(getName(context, menuItem));
        row.setOnClickListener(view -> open(context, menuItem));
        return row;
    }

    private static String getName(Context context, CustomizationsMenuItem menuItem) {
        if (menuItem.type == null) {
            return "";
        }
        switch (menuItem.type) {
            case MY_NOTIFICATIONS:
                return context.getString(R.string.members_notifications_title);
            case MY_EVENTS:
                return context.getString(R.string.events_my_events);
            case MY_GROUPS:
                return context.getString(R.string.groups_my_groups);
            case MY_KNLTB_MEMBERSHIP_CARD:
                return context.getString(R.string.tennis_knltb_my_membership_card);
            default:
                Module module = DataController.getInstance().getModule(menuItem.module_id);
                return module != null ? module.getName() : "";
        }
    }

    private static void open(Context context, CustomizationsMenuItem menuItem) {
        if (menuItem.type == null) {
            return;
        }
        switch (menuItem.type) {
            case MY_NOTIFICATIONS:
                NavigationHelper.navigate(context, R.id.my_notifications_fragment);
                break;
            case MY_EVENTS:
                NavigationHelper.navigate(context, R.id.my_events_fragment);
                break;
            case MY_GROUPS:
                NavigationHelper.navigate(context, R.id.my_groups_fragment);
                break;
            case MODULE:
                Activity activity = Util.getActivityByContext(context);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openModule(menuItem.module_id);
                }
                break;
            default:
                break;
        }
    }
}
