/*
 * Feeds a RecyclerView with notifications grouped under section headers. setNotifications sorts
 * the given notifications into new, this-week and earlier groups and rebuilds one flat item list,
 * with a header string before each non-empty group. The view type of each position depends only on
 * whether its item is a CharSequence. Headers and notifications get separate holder and view
 * classes, and every item view gets full width and wrapped height.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Notification;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int HEADER_VIEW_TYPE = 1;

    private static final int NOTIFICATION_VIEW_TYPE = 2;

    /**
     * Header strings and Notification objects in display order; each adapter position indexes
     * straight into this list.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Replaces the whole content. A notification is new when its id is in the current membership's
     * stored set, whatever its date. Otherwise it is this week when sent less than a week ago, and
     * earlier in all other cases, including a missing send date. Each group keeps the input order.
     */
    public void setNotifications(Context context, Notification[] notifications) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Set<String> notificationCounter = new HashSet<>();
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (meMembership != null) {
            // Copied into a local set. With no current membership the set stays empty and no
            // notification counts as new.
            notificationCounter.addAll(sharedPreferences.getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<String>()));
        }

        Collection<Notification> newNotifications = new ArrayList<>();
        Collection<Notification> thisWeekNotifications = new ArrayList<>();
        Collection<Notification> earlierNotifications = new ArrayList<>();

        for (Notification notification : notifications) {
            if (notificationCounter.contains(notification._id)) {
                newNotifications.add(notification);
            } else if (notification.getSendDate() != null && notification.getSendDate().plusWeeks(1).isAfterNow()) {
                thisWeekNotifications.add(notification);
            } else {
                earlierNotifications.add(notification);
            }

            items.add(notification);
        }

        items.clear();

        // Headers are added only for non-empty groups, so an empty input leaves the list empty
        // with no headers.
        if (!newNotifications.isEmpty()) {
            String newSubTitle = context.getString(R.string.common_new);
            items.add(newSubTitle);
        }

        items.addAll(newNotifications);

        if (!thisWeekNotifications.isEmpty()) {
            String thisWeekSubTitle = context.getString(R.string.common_this_week);
            items.add(thisWeekSubTitle);
        }

        items.addAll(thisWeekNotifications);

        if (!earlierNotifications.isEmpty()) {
            String earlierSubTitle = context.getString(R.string.common_earlier);
            items.add(earlierSubTitle);
        }

        items.addAll(earlierNotifications);

        // Full refresh, since the list is rebuilt rather than edited.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == HEADER_VIEW_TYPE) {
            NotificationHeaderView notificationHeaderView = new NotificationHeaderView(parent.getContext());

            viewHolder = new HeaderViewHolder(notificationHeaderView);
        } else {
            MyNotificationView notificationView = new MyNotificationView(parent.getContext());

            viewHolder = new MyNotificationsViewHolder(notificationView);
        }

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // Both the holder type and the item type are checked; if they disagree, nothing is bound.
        if (holder instanceof HeaderViewHolder && item instanceof CharSequence) {
            CharSequence subTitle = (CharSequence) item;
            ((HeaderViewHolder) holder).view.setText(subTitle);
        } else if (holder instanceof MyNotificationsViewHolder && item instanceof Notification) {
            Notification notification = (Notification) item;
            ((MyNotificationsViewHolder) holder).view.setNotification(notification);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header titles are stored as Strings, which are CharSequences; every other item is a
        // notification.
        if (items.get(position) instanceof CharSequence) {
            return HEADER_VIEW_TYPE;
        }

        return NOTIFICATION_VIEW_TYPE;
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final NotificationHeaderView view;

        private HeaderViewHolder(NotificationHeaderView view) {
            super(view);

            this.view = view;
        }
    }

    private static final class MyNotificationsViewHolder extends RecyclerView.ViewHolder {

        private final MyNotificationView view;

        private MyNotificationsViewHolder(MyNotificationView view) {
            super(view);

            this.view = view;
        }
    }
}
