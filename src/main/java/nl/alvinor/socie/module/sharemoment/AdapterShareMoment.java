/*
 * Lays out a RecyclerView feed of shared moments that can begin with a write-post row and can
 * include one advertisement row. getItemForPosition is the one place that maps an adapter position
 * to its item. It returns the advertisement, null for the write-post row, or a moment, with the
 * index shifted past whichever extra rows come first. getItemCount, getItemViewType, getItemId and
 * onBindViewHolder all go through that mapping. So the row count and the mapping must change
 * together whenever the listener, the advertisement module id or the moments list changes.
 */
package nl.alvinor.socie.module.sharemoment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.Notification;

public class AdapterShareMoment extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is an adapter position, so it counts the write-post row. It is capped at the rows before
     * it (moments and write-post), so a short list gets the advertisement after its last moment.
     */
    private static final int ADVERTISEMENT_POSITION = 3;

    /**
     * Each of the three row kinds has its own type number. getItemViewType chooses the number from
     * the mapped item, and onCreateViewHolder builds the matching view for it.
     */
    private static final int VIEW_TYPE_MOMENT = 1;
    private static final int VIEW_TYPE_ADVERTISEMENT = 2;
    private static final int WRITE_POST_VIEW_TYPE = 3;

    /**
     * The constructor stores the caller's list itself, and size and get are read on every call. A
     * change the caller makes to the list shows here only after the caller notifies the adapter.
     */
    private final List<Moment> moments;
    private String advertisementModuleId;
    private Notification notification;
    private WritePostView.OnWritePostClickListener onWritePostClickListener;

    public AdapterShareMoment(List<Moment> moments) {
        this.moments = moments;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    /**
     * A non-null listener is the only thing that shows the write-post row, so setting or clearing
     * it inserts or removes adapter position 0. Swapping one non-null listener for another sends
     * no notification, and an already bound row keeps the old listener until it is bound again.
     */
    public void setOnWritePostClickListener(WritePostView.OnWritePostClickListener onWritePostClickListener) {
        boolean previousVisibility = isWritePostVisible();
        this.onWritePostClickListener = onWritePostClickListener;
        if (isWritePostVisible() && !previousVisibility) {
            notifyItemInserted(0);
        } else if (!isWritePostVisible() && previousVisibility) {
            notifyItemRemoved(0);
        }
    }

    private boolean isWritePostVisible() {
        return onWritePostClickListener != null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row fills the parent's width and wraps its own height.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        if (viewType == VIEW_TYPE_ADVERTISEMENT) {
            // The inflated advertisement layout is not attached to the parent. It goes inside a
            // white FrameLayout, which becomes the holder's root view.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            View advertisementView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_advertisement, parent, false);
            frameLayout.addView(advertisementView);
            frameLayout.setBackground(new ColorDrawable(Color.WHITE));
            frameLayout.setLayoutParams(layoutParams);
            return new WidgetShareMomentAdvertisementViewHolder(frameLayout);
        } else if (viewType == WRITE_POST_VIEW_TYPE) {
            WritePostView writePostView = new WritePostView(parent.getContext());
            writePostView.setBackgroundColor(Color.WHITE);
            writePostView.setLayoutParams(layoutParams);
            return new WritePostViewHolder(writePostView);
        }

        WidgetShareMoment widgetMoment = new WidgetShareMoment(parent.getContext());
        widgetMoment.setLayoutParams(layoutParams);
        return new WidgetShareMomentViewHolder(widgetMoment);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItemForPosition(position);
        // Both checks must pass, so a null item at a moment row binds nothing.
        if (item instanceof Moment && holder instanceof WidgetShareMomentViewHolder) {
            Moment moment = (Moment) item;
            WidgetShareMomentViewHolder momentViewHolder = (WidgetShareMomentViewHolder) holder;
            // With exactly one moment its text starts expanded. With more moments the widget keeps
            // whatever expanded state it already has.
            if (moments.size() == 1) {
                momentViewHolder.widget.setTextExpanded(true);
            }
            momentViewHolder.widget.updateContents(moment, notification, null);
        } else if (holder instanceof WidgetShareMomentAdvertisementViewHolder) {
            WidgetShareMomentAdvertisementViewHolder advertisementViewHolder = (WidgetShareMomentAdvertisementViewHolder) holder;
            View advertisementWidget = advertisementViewHolder.widget;
            // The advertisement content is filled in again on every bind, from the current module
            // id.
            AdvertisementHelper.initAdvertisement(advertisementWidget.getContext(), advertisementWidget, advertisementModuleId);
        } else if (holder instanceof WritePostViewHolder) {
            WritePostViewHolder writePostViewHolder = (WritePostViewHolder) holder;
            writePostViewHolder.view.setOnWritePostClickListener(onWritePostClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // The advertisement row counts only when there is at least one moment. For example, 5
        // moments with an advertisement and the write-post row give 5 + 1 + 1 = 7 rows, while 0
        // moments with both give 1.
        int itemCount = moments.size();
        if (hasAdvertisement() && itemCount > 0) {
            itemCount = itemCount + 1;
        }
        if (isWritePostVisible()) {
            itemCount = itemCount + 1;
        }
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // For the advertisement the id is the module id's hash. For a moment it is the hash of its
        // _id. The write-post row maps to null and gets 0, as does a moment without an id.
        Object item = getItemForPosition(position);
        if (item instanceof Advertisement) {
            return advertisementModuleId.hashCode();
        } else {
            Moment moment = (Moment) item;
            if (moment == null) {
                return 0;
            }
            String momentId = moment.get_id();
            if (momentId == null) {
                return 0;
            }
            return momentId.hashCode();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItemForPosition(position);
        if (item instanceof Advertisement) {
            return VIEW_TYPE_ADVERTISEMENT;
        } else if (position == 0 && item == null) {
            return WRITE_POST_VIEW_TYPE;
        }

        return VIEW_TYPE_MOMENT;
    }

    /**
     * A null or empty module id means there is no advertisement row.
     */
    private boolean hasAdvertisement() {
        return !TextUtils.isEmpty(advertisementModuleId);
    }

    /**
     * This sends no change notification of its own, although it can change the row count and every
     * position after the advertisement.
     */
    public void setAdvertisementModuleId(String advertisementModuleId) {
        this.advertisementModuleId = advertisementModuleId;
    }

    // Returns the advertisement, null for the write post row, or the moment at the given adapter position
    private Object getItemForPosition(int position) {
        int momentsPosition = position;
        if (hasAdvertisement()) {
            // With the write-post row and 5 moments, min(3, 6) = 3. Position 4 becomes 3, then 2
            // after the write-post shift, which is moments.get(2). With 1 moment the advertisement
            // sits at min(3, 2) = 2, straight after that moment.
            int advertisementPosition = Math.min(ADVERTISEMENT_POSITION, moments.size() + (isWritePostVisible() ? 1 : 0));
            if (position == advertisementPosition) {
                return DataController.getInstance().getAdvertisement(advertisementModuleId);
            } else if (position > advertisementPosition) {
                momentsPosition = position - 1;
            } else {
                momentsPosition = position;
            }
        }
        // The write-post check runs after the advertisement shift, so a position past both extra
        // rows goes down by 2.
        if (isWritePostVisible()) {
            if (position == 0) {
                return null;
            } else {
                momentsPosition = momentsPosition - 1;
            }
        }
        return moments.get(momentsPosition);
    }

    /**
     * The moment widget is kept as a public field so onBindViewHolder can update it without a
     * cast.
     */
    public static class WidgetShareMomentViewHolder extends RecyclerView.ViewHolder {
        public WidgetShareMoment widget;

        public WidgetShareMomentViewHolder(WidgetShareMoment widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * The widget field is the FrameLayout wrapper, not the inflated advertisement layout inside
     * it.
     */
    public static class WidgetShareMomentAdvertisementViewHolder extends RecyclerView.ViewHolder {

        public View widget;

        public WidgetShareMomentAdvertisementViewHolder(View widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private final static class WritePostViewHolder extends RecyclerView.ViewHolder {
        private final WritePostView view;

        private WritePostViewHolder(WritePostView view) {
            super(view);
            this.view = view;
        }
    }
}
