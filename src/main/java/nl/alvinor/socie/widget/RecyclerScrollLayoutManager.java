/*
 * Lays items out top to bottom and, on every smooth scroll request, runs a LinearSmoothScroller
 * that snaps to start instead of the default scroller.
 */
package nl.alvinor.socie.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list whose smooth scrolls end with the target item at the top.
 */
public class RecyclerScrollLayoutManager extends LinearLayoutManager {
    private static final String TAG = "RecyclerScrollLayoutManager";

    public RecyclerScrollLayoutManager(Context context) {
        // false keeps the order unreversed, so position 0 sits at the top.
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START makes the scroll end with the target item's top edge at the top of
                // the list.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
