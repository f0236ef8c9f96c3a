/*
 * Renders one customizable menu entry as a Font Awesome icon, a localized or module-derived label
 * and an optional badge, and routes taps to the matching screen. setMenuItem redraws the icon,
 * label and badge in one pass. setBadgeVisibility only stores a flag, so it has to be called
 * before setMenuItem for the badge to use it. The badge reads the per-membership notification set
 * from default shared preferences, the same key that the notification screens trim or delete. Taps
 * switch on the same item type as the label: three types navigate, modules open through
 * MainActivity, and the membership card opens as a dialog.
 */
package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.CustomizationsMenuItem;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.Util;

public class MenuItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Set by setMenuItem and read again on every tap to choose the destination.
     */
    private CustomizationsMenuItem menuItem;
    /**
     * Defaults to false and is read only inside updateBadge, which runs during setMenuItem.
     */
    private boolean badgeVisibility;

    /**
     * Delegates with null attributes so that inflation and click wiring happen in one constructor.
     */
    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view itself, so the icon, name and badge views are found with
        // findViewById on this.
        inflate(context, R.layout.menu_item_view, this);

        // The whole row is the click target, and onClick handles the tap.
        setOnClickListener(this);

    }

    /**
     * Replaces the item and redraws immediately; there is no separate bind step.
     */
    public void setMenuItem(CustomizationsMenuItem menuItem) {
        this.menuItem = menuItem;

        updateView();
    }

    private void updateView() {
        // The glyph text and its typeface are both derived from iconFa, so they come from the same
        // icon definition.
        String unicode = FontAwesomeHelper.getUnicode(menuItem.iconFa);
        int color = ColorHelper.getSecondaryIconColor(getContext());
        Typeface typeFace = FontAwesomeHelper.getTypeface(getContext(), menuItem.iconFa);

        TextView iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setText(unicode);
        iconTextView.setTextColor(color);
        iconTextView.setTypeface(typeFace);

        // Without a type, the icon is drawn but the name and badge are left unchanged.
        if (menuItem.type == null) {
            return;
        }

        // Any type not handled by the switch leaves the label empty.
        String name = "";
        switch (menuItem.type) {
            case MY_NOTIFICATIONS :
                name = getResources().getString(R.string.members_notifications_title);
                break;
            case MY_EVENTS :
                name = getResources().getString(R.string.events_my_events);
                break;
            case MY_GROUPS :
                name = getResources().getString(R.string.groups_my_groups);
                break;
            case MODULE :
                // Module entries show the module's current name, and the label is blank if
                // DataController has no module with that id.
                Module module = DataController.getInstance().getModule(menuItem.module_id);
                name = module != null ? module.getName() : "";
                break;
            case MY_KNLTB_MEMBERSHIP_CARD:
                name = getResources().getString(R.string.tennis_knltb_my_membership_card);
                break;
        }

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(name);

        // Runs last because the badge color is computed from the icon's current text color, which
        // is set above.
        updateBadge();
    }

    private void updateBadge() {
        View badgeView = findViewById(R.id.badge_view);
        // Hidden first, so a re-bound view never keeps a badge from an earlier item.
        badgeView.setVisibility(GONE);

        // The badge can appear only when the flag is on, the item is the notifications entry and a
        // NOTIFICATIONS module exists.
        if (badgeVisibility && menuItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS && ModuleHelper.hasModuleType("NOTIFICATIONS")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The key is the current membership id plus "_notificationCounter".
            // NotificationFragment removes single ids from this set, and MyNotificationsFragment
            // deletes the key.
            Set<String> notificationCounter = prefs.getStringSet(DataController.getInstance().getMeMembership().get_id() + "_notificationCounter", new HashSet<String>());

            // Any stored id, even a set holding just one, is enough to show the badge; the count
            // itself is not displayed.
            boolean hasNotifications = notificationCounter != null && !notificationCounter.isEmpty();

            if (hasNotifications) {
                badgeView.setVisibility(VISIBLE);
            }
        }

        // mutate() gives this view its own drawable state, so recoloring does not affect other
        // views that share the same background resource.
        Drawable badgeViewDrawable = badgeView.getBackground().mutate();
        // Only a GradientDrawable background is recolored; any other drawable keeps its resource
        // color.
        if (badgeViewDrawable instanceof GradientDrawable) {
            TextView iconTextView = findViewById(R.id.icon_text_view);
            ((GradientDrawable) badgeViewDrawable).setColor(ColorHelper.getBadgeColor(getContext(), iconTextView.getCurrentTextColor()));
        }
    }

    @Override
    public void onClick(View view) {
        // Mirrors updateView: a tap on an item without a type does nothing.
        if (menuItem.type == null) {
            return;
        }

        switch (menuItem.type) {
            case MY_NOTIFICATIONS :
                NavigationHelper.navigate(getContext(), R.id.my_notifications_fragment);
                break;
            case MY_EVENTS :
                NavigationHelper.navigate(getContext(), R.id.my_events_fragment);
                break;
            case MY_GROUPS :
                NavigationHelper.navigate(getContext(), R.id.my_groups_fragment);
                break;
            case MODULE :
                // Modules open through MainActivity; if the context does not resolve to one, the
                // tap is ignored.
                Activity activity = Util.getActivityByContext(this.getContext());

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openModule(menuItem.module_id);
                }
                break;
            case MY_KNLTB_MEMBERSHIP_CARD:
                // This view must sit inside a fragment's view hierarchy, because the card dialog
                // is shown on that fragment's child fragment manager.
                Fragment parentFragment = FragmentManager.findFragment(this);

                MyKnltbMembershipCardFragment myKnltbMembershipCardFragment = new MyKnltbMembershipCardFragment();
                myKnltbMembershipCardFragment.show(parentFragment.getChildFragmentManager(), "MY_KNLTB_MEMBERSHIP_CARD");
                break;
        }
    }

    /**
     * Stores the flag only; it takes effect the next time setMenuItem redraws.
     */
    public void setBadgeVisibility(boolean visibility) {
        this.badgeVisibility = visibility;
    }
}
