package nl.alvinor.socie.module.media;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager;

/**
 * The album photo grid: a vertical spanned grid of the given number of columns that can also
 * scroll smoothly to a position (the newest photo after an upload).
 */
public class SocieSpannedGridLayoutManager extends SpannedGridLayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    private static final String TAG = "SocieSpannedGridLayoutManager";

    private final RecyclerView recyclerView;

    public SocieSpannedGridLayoutManager(RecyclerView recyclerView, int spans) {
        super(RecyclerView.VERTICAL, spans);
        this.recyclerView = recyclerView;
    }

    /**
     * Positions past the end (the item count) scroll to the last item.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int target = Math.max(0, Math.min(position, state.getItemCount() - 1));
        LinearSmoothScroller scroller = new LinearSmoothScroller(this.recyclerView.getContext());
        scroller.setTargetPosition(target);
        startSmoothScroll(scroller);
    }

    /**
     * Up when the target lies before the first shown item, down otherwise.
     */
    @Nullable
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        if (first == null) {
            return null;
        }
        return new PointF(0, targetPosition < getPosition(first) ? -1 : 1);
    }
}
