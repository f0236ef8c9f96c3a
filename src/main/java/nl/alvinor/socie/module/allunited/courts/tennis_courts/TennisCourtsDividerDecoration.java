/*
 * Adds bottom spacing below the last slot of each location, detected as a slot item followed by a
 * location item, and below the final adapter item. It reads the view type constants of
 * TennisCourtsAdapter, and the gap applies only when the list uses TennisCourtsLayoutManager. The
 * final item can be given its own gap through setLastItemBottomSpace.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

public class TennisCourtsDividerDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    /**
     * When null, the final item gets the standard spacing.
     */
    private Integer lastItemBottomSpace;

    public TennisCourtsDividerDecoration(@NonNull final Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing);
    }

    public void setLastItemBottomSpace(@Nullable final Integer lastItemBottomSpace) {
        this.lastItemBottomSpace = lastItemBottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        final int itemCount = adapter.getItemCount();
        final int itemPosition = parent.getChildAdapterPosition(view);
        // Positions outside the adapter range map to 0, which matches no view type, so they never
        // form a slot-then-location pair.
        final int itemViewType = itemPosition >= 0 && itemPosition < itemCount ? adapter.getItemViewType(itemPosition) : 0;
        final int nextItemViewType = itemPosition + 1 >= 0 && itemPosition + 1 < itemCount ? adapter.getItemViewType(itemPosition + 1) : 0;
        // Only a slot directly followed by a location counts; a slot followed by a group header
        // gets no gap here.
        if ((itemViewType == TennisCourtsAdapter.SLOT_VIEW_TYPE && nextItemViewType == TennisCourtsAdapter.LOCATION_VIEW_TYPE) || itemPosition + 1 == itemCount) {

            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof TennisCourtsLayoutManager) {

                if (lastItemBottomSpace != null && itemPosition + 1 == itemCount) {
                    outRect.bottom = lastItemBottomSpace;
                } else {
                    outRect.bottom = spacing;
                }

            }

        }

    }

}
