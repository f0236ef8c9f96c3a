// A small stand-in for the spanned grid layout library, which no registry here serves. It lays
// items out top to bottom on a grid of square cells, `spans` columns wide; each item takes the
// cells its SpanSize asks for, at the first free place in reading order, and the grid scrolls
// vertically.
package com.arasthel.spannedgridlayoutmanager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {
    private final int spans;
    private SpanSizeLookup spanSizeLookup;
    private boolean itemOrderIsStable;
    private final List<Rect> cells = new ArrayList<>();
    private int scroll;
    private int contentHeight;

    public SpannedGridLayoutManager(int orientation, int spans) {
        // The orientation argument is ignored in this stub, so the grid always lays out and
        // scrolls vertically, unlike the library, which also supports a horizontal orientation
        // that scrolls horizontally.
        this.spans = spans;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    public void setItemOrderIsStable(boolean itemOrderIsStable) {
        this.itemOrderIsStable = itemOrderIsStable;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /** Places every item in grid cells: rect left/top/right/bottom are column and row indexes. */
    private void computeCells(int itemCount) {
        cells.clear();
        List<boolean[]> taken = new ArrayList<>();
        int row = 0;
        int column = 0;
        for (int position = 0; position < itemCount; position++) {
            SpanSize size = spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : new SpanSize(1, 1);
            int width = Math.min(Math.max(size.getWidth(), 1), spans);
            int height = Math.max(size.getHeight(), 1);
            while (!fits(taken, row, column, width, height)) {
                column++;
                if (column + width > spans) {
                    column = 0;
                    row++;
                }
            }
            for (int r = row; r < row + height; r++) {
                while (taken.size() <= r) {
                    taken.add(new boolean[spans]);
                }
                for (int c = column; c < column + width; c++) {
                    taken.get(r)[c] = true;
                }
            }
            cells.add(new Rect(column, row, column + width, row + height));
        }
    }

    private boolean fits(List<boolean[]> taken, int row, int column, int width, int height) {
        if (column + width > spans) {
            return false;
        }
        for (int r = row; r < row + height && r < taken.size(); r++) {
            for (int c = column; c < column + width; c++) {
                if (taken.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        computeCells(state.getItemCount());
        int cellSize = getWidth() / spans;
        int rows = 0;
        for (Rect cell : cells) {
            rows = Math.max(rows, cell.bottom);
        }
        contentHeight = rows * cellSize;
        scroll = Math.max(0, Math.min(scroll, contentHeight - getHeight()));
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int cellSize = getWidth() / spans;
        for (int position = 0; position < cells.size(); position++) {
            Rect cell = cells.get(position);
            int top = cell.top * cellSize - scroll;
            int bottom = cell.bottom * cellSize - scroll;
            if (bottom < 0 || top > getHeight()) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            int width = cell.width() * cellSize;
            int height = cell.height() * cellSize;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layoutDecorated(view, cell.left * cellSize, top, cell.left * cellSize + width, top + height);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(scroll + dy, max));
        int consumed = target - scroll;
        scroll = target;
        fill(recycler);
        return consumed;
    }

    public static class SpanSizeLookup {
        private final Function1<Integer, SpanSize> lookupFunction;

        public SpanSizeLookup(Function1<Integer, SpanSize> lookupFunction) {
            this.lookupFunction = lookupFunction;
        }

        public SpanSize getSpanSize(int position) {
            return lookupFunction.invoke(position);
        }
    }
}
