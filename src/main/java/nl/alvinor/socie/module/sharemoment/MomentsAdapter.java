/*
 * Adapter for moment search results: the moments, followed by one optional loading row at position
 * moments.size(). The set, add and clear methods keep the moments in the adapter's own list and
 * announce exact ranges. setLoadMoreAnimationVisible adds or removes the trailing row only when
 * its state changes.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

public class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MOMENT_VIEW_TYPE = 1;
    private static final int LOADING_VIEW_TYPE = 2;

    private final List<Moment> moments = new ArrayList<>();
    private boolean isLoadMoreAnimationVisible;

    public void setMoments(Collection<Moment> moments) {
        // The removal is announced before the new moments are added, so the list sees a remove
        // followed by an insert.
        int itemCount = this.moments.size();
        this.moments.clear();
        notifyItemRangeRemoved(0, itemCount);

        addMoments(moments);
    }

    public void addMoments(Collection<Moment> moments) {
        this.moments.addAll(moments);
        // The start index is the old size. Example: 10 moments plus 5 new gives an insert of 5 at
        // index 10, ahead of any loading row.
        notifyItemRangeInserted(this.moments.size() - moments.size(), moments.size());
    }

    public void clearMoments() {
        // The loading item stays; only the moments are removed
        int itemCount = moments.size();
        moments.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public void setLoadMoreAnimationVisible(boolean visible) {
        // Only a change of state is announced, so repeating the same value does nothing and the
        // item count stays consistent.
        if (visible && !isLoadMoreAnimationVisible) {
            notifyItemInserted(moments.size());
        } else if (!visible && isLoadMoreAnimationVisible) {
            notifyItemRemoved(moments.size());
        }

        isLoadMoreAnimationVisible = visible;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Any view type other than a moment gets the loading view.
        if (viewType == MOMENT_VIEW_TYPE) {
            viewHolder = new MomentViewHolder(new WidgetShareMoment(parent.getContext()));
        } else {
            viewHolder = new LoadingViewHolder(parent.getContext());
        }

        // Rows fill the width and wrap their height.
        viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof MomentViewHolder) {
            Moment moment = moments.get(position);
            ((MomentViewHolder) holder).view.updateContents(moment);
        }
    }

    @Override
    public int getItemCount() {
        int count = moments.size();

        // Example: 3 moments with the loading row shown give a count of 4, and position 3 is the
        // loading row.
        if (isLoadMoreAnimationVisible) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the moments belong to the trailing loading row.
        if (position < moments.size()) {
            return MOMENT_VIEW_TYPE;
        } else {
            return LOADING_VIEW_TYPE;
        }
    }

    public int getMomentCount() {
        return moments.size();
    }

    private static final class MomentViewHolder extends RecyclerView.ViewHolder {

        private final WidgetShareMoment view;

        private MomentViewHolder(@NonNull WidgetShareMoment view) {
            super(view);

            this.view = view;
        }
    }

    private static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        private LoadingViewHolder(Context context) {
            super(new ActivitiesLoadingView(context));
        }
    }
}
