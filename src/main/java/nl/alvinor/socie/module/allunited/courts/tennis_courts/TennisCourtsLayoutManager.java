/*
 * Lays out adapter items as rows on a two-way scrolling grid, placing every item at once in
 * onLayoutChildren rather than recycling by viewport. Items are added in position order: each
 * continues to the right of the previous item until RowLookUp reports a different row, then starts
 * at x = 0 under the previous item's bottom, with its width from WidthLookUp and its height from
 * measurement. The placed extents set totalWidth and totalHeight, which both scroll methods use as
 * limits, and the scroll offsets persist in fields across relayouts. View types registered as
 * sticky are skipped by the offset overrides, so they stay put along that axis. The lookups,
 * margins and sticky types need to be set before layout, and view types are read from the adapter
 * captured in onAdapterChanged.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TennisCourtsLayoutManager extends RecyclerView.LayoutManager {
    /**
     * When null, every item is treated as row 0, so all items share one row.
     */
    private RowLookUp rowLookUp;
    /**
     * When null, every item gets width 0.
     */
    private WidthLookUp widthLookUp;

    /**
     * Keyed by view type; the margin is added only to the first item of a row, and because later
     * items start at its right edge, the whole row shifts by it.
     */
    private final Map<Integer, Integer> viewTypesWithRowLeftMargins = new HashMap<>();
    private final Collection<Integer> verticalStickyViewTypes = new ArrayList<>();
    /**
     * Items of these types are not moved by horizontal scrolling and do not count toward
     * totalWidth.
     */
    private final Collection<Integer> horizontalStickyViewTypes = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;

    private int totalWidth;
    private int totalHeight;

    /**
     * Current scroll position in pixels, kept between 0 and totalWidth minus the visible width by
     * scrollHorizontallyBy.
     */
    private int horizontalScrollOffset;
    private int verticalScrollOffset;

    private final List<Rect> viewPositionBounds = new ArrayList<>();

    public void setWidthLookUp(WidthLookUp widthLookUp) {
        this.widthLookUp = widthLookUp;
    }

    public void setRowLookUp(RowLookUp rowLookUp) {
        this.rowLookUp = rowLookUp;
    }

    public void addViewTypeRowLeftMargin(int viewType, int leftMargin) {
        viewTypesWithRowLeftMargins.put(viewType, leftMargin);
    }

    public void addVerticalStickyViewType(int viewType) {
        verticalStickyViewTypes.add(viewType);
    }

    public void addHorizontalStickyViewType(int viewType) {
        horizontalStickyViewTypes.add(viewType);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Width is set per item from the WidthLookUp during layout
        return new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //We add all of the views
        this.totalWidth = 0;
        this.totalHeight = 0;

        viewPositionBounds.clear();
        // Every pass starts from no attached children, so each position is fetched from the
        // recycler and added again below.
        detachAndScrapAttachedViews(recycler);

        // Starts empty so the first item begins at left 0 and top 0.
        Rect lastRect = new Rect();

        int previousRow = 0;

        for (int position = 0; position < getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);

            addView(view);

            measureChildWithMargins(view, 0, 0);

            int row = rowLookUp != null ? rowLookUp.getRow(position) : 0;
            int width = widthLookUp != null ? widthLookUp.getWidth(position) : 0;

            // By default the item sits on the same row: it starts at the previous item's right
            // edge and shares its top.
            Rect viewBounds = new Rect(lastRect.right, lastRect.top, 0, 0);

            // If starting new row
            if (row != previousRow) {
                viewBounds.left = 0;
                viewBounds.top = lastRect.bottom;
            }

            viewBounds.right = viewBounds.left + width;
            // Example: previous item (0, 0, 200, 80), same row, width 150 and measured height 60
            // gives (200, 0, 350, 60); a new row instead gives (0, 80, 150, 140).
            viewBounds.bottom = viewBounds.top + getDecoratedMeasuredHeight(view);

            // If starting new row
            if (viewBounds.left == 0) {
                int viewType = adapter.getItemViewType(position);

                Integer rowLeftMargin = viewTypesWithRowLeftMargins.get(viewType);

                if (rowLeftMargin != null) {
                    // Example: a margin of 40 turns (0, 80, 150, 140) into (40, 80, 190, 140).
                    viewBounds.left += rowLeftMargin;
                    viewBounds.right += rowLeftMargin;
                }
            }

            if (view instanceof TimeIndicatorView) {
                layoutDecoratedWithMargins(view, 0, 0, 500, 500);
            }
            else {
                layoutDecoratedWithMargins(view, viewBounds.left, viewBounds.top, viewBounds.right, viewBounds.bottom);
            }

            // The measurement above uses the width stored in the params, so storing the looked-up
            // width here lets later measurements of this view use it; setLayoutParams requests
            // another layout.
            if (view.getLayoutParams().width != width) {
                view.getLayoutParams().width = width;
                view.setLayoutParams(view.getLayoutParams());
            }

            if (viewBounds.bottom > totalHeight) {
                totalHeight = viewBounds.bottom;
            }

            if (viewBounds.right > totalWidth && !isHorizontalStickyViewType(position)) {
                totalWidth = viewBounds.right;
            }

            viewPositionBounds.add(viewBounds);

            lastRect = viewBounds;
            previousRow = row;
        }

        // Raising the totals to at least the visible space keeps the maximum scroll offset (total
        // minus space) from going negative.
        this.totalHeight = Math.max(totalHeight, getVerticalSpace());
        this.totalWidth = Math.max(totalWidth, getHorizontalSpace());

        // Children were placed at unscrolled positions, so the current scroll, kept within the new
        // totals, is reapplied to keep the view in place after a relayout.
        horizontalScrollOffset = Math.min(horizontalScrollOffset, totalWidth - getHorizontalSpace());
        verticalScrollOffset = Math.min(verticalScrollOffset, totalHeight - getVerticalSpace());
        offsetChildrenHorizontal(-horizontalScrollOffset);
        offsetChildrenVertical(-verticalScrollOffset);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both axes always scroll; how far is limited in the scroll methods.
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy,
                                  RecyclerView.Recycler      recycler,
                                  RecyclerView.State         state) {
        int delta;

        // The offset is clamped to the range 0 to totalHeight minus the visible height. Example:
        // totalHeight 1000, visible 600, offset 350, dy 100 gives 450, past the limit 400, so
        // delta is 50.
        if (verticalScrollOffset + dy < 0) {
            delta = -verticalScrollOffset;
        }
        else if (verticalScrollOffset + dy > totalHeight - getVerticalSpace()) {
            delta = totalHeight - getVerticalSpace() - verticalScrollOffset;
        }
        else {
            delta = dy;
        }

        //Move items in the vertical direction
        offsetChildrenVertical(-delta);

        //Update the scroll offset so we can keep track for next time
        verticalScrollOffset += delta;

        // Returning the consumed distance rather than dy lets RecyclerView detect that the edge
        // was reached.
        return delta;
    }

    @Override
    public int scrollHorizontallyBy(int dx,
                                    RecyclerView.Recycler      recycler,
                                    RecyclerView.State         state) {
        int delta;

        // Same clamping as scrollVerticallyBy, against totalWidth and the visible width.
        if (horizontalScrollOffset + dx < 0) {
            delta = -horizontalScrollOffset;
        }
        else if (horizontalScrollOffset + dx > totalWidth - getHorizontalSpace()) {
            delta = totalWidth - getHorizontalSpace() - horizontalScrollOffset;
        }
        else {
            delta = dx;
        }

        //Move items in the horizontal direction
        offsetChildrenHorizontal(-delta);

        //Update the scroll offset so we can keep track for next time
        horizontalScrollOffset += delta;

        return delta;
    }

    //Returns the height of the visible RecyclerView space without padding
    private int getVerticalSpace() {
        return getHeight() - getPaddingTop()  - getPaddingBottom();
    }

    //Returns the width of the visible RecyclerView space without padding
    private int getHorizontalSpace() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);

        // Stored so view types can be looked up; the row margins in onLayoutChildren read it
        // without a null check.
        this.adapter = newAdapter;
    }

    // Override this method to handle the vertical sticky items
    @Override
    public void offsetChildrenVertical(int dy) {
        // The child index is used as the adapter position for the view type lookup, which matches
        // the order onLayoutChildren adds the children in.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child != null) {
                if (adapter != null && verticalStickyViewTypes.contains(adapter.getItemViewType(i))) {
                    // skip
                }
                else {
                    child.offsetTopAndBottom(dy);
                }
            }
        }
    }

    // Override this method to handle the horizontal sticky items
    @Override
    public void offsetChildrenHorizontal(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child != null && !isHorizontalStickyViewType(i)) {
                child.offsetLeftAndRight(dx);
            }
        }
    }

    /**
     * Takes a child index or adapter position and treats it as an adapter position; false while no
     * adapter is set.
     */
    private boolean isHorizontalStickyViewType(int index) {
        return adapter != null && horizontalStickyViewTypes.contains(adapter.getItemViewType(index));
    }

    @FunctionalInterface
    public interface RowLookUp {
        int getRow(int position);
    }

    @FunctionalInterface
    public interface WidthLookUp {
        int getWidth(int position);
    }
}
