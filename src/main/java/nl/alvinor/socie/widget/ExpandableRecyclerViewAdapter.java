/*
 * Tracks only how many items there are and whether the list is expanded. Subclasses hold the items
 * themselves and pass the list to setItems for its size. The row count and view types come from
 * those two values. Both setItems and a tap on the toggle refresh the whole list with
 * notifyDataSetChanged.
 */
package nl.alvinor.socie.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;

/**
 * A list that shows only its first collapsedItemCount items, plus a "show more" row that expands
 * it (and then reads "show less"). Subclasses create and bind the item rows, for which
 * getItemViewType gives 0; the toggle row has its own positive view type.
 */
public abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ExpandableRecyclerViewAdapter";

    /**
     * Kept apart from item rows, which use view type 0.
     */
    protected static final int TOGGLE_VIEW_TYPE = 1000;

    private final int collapsedItemCount;
    private int itemCount;
    private boolean isExpanded;

    protected ExpandableRecyclerViewAdapter(int collapsedItemCount) {
        this.collapsedItemCount = collapsedItemCount;
    }

    public void setItems(List<?> items) {
        // Null counts as empty: zero items, no toggle, and a getItemCount of 0.
        itemCount = items != null ? items.size() : 0;
        notifyDataSetChanged();
    }

    /**
     * With collapsedItemCount 3, three items need no toggle, but four do.
     */
    private boolean hasToggle() {
        return itemCount > collapsedItemCount;
    }

    private int getVisibleItemCount() {
        // Example: with 5 items and collapsedItemCount 3, collapsed shows 3 and expanded shows 5.
        return isExpanded ? itemCount : Math.min(itemCount, collapsedItemCount);
    }

    @Override
    public int getItemCount() {
        // In the same example, that gives 4 rows collapsed (3 items plus the toggle) and 6 rows
        // expanded.
        return getVisibleItemCount() + (hasToggle() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The toggle is always the row right after the visible items: position 3 collapsed and
        // position 5 expanded in the example.
        return position == getVisibleItemCount() && hasToggle() ? TOGGLE_VIEW_TYPE : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This base version always builds a toggle row, so item rows must come from a subclass's
        // own handling of view type 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_toggle_view, parent, false);
        return new ToggleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ToggleViewHolder) {
            TextView textView = ((ToggleViewHolder) holder).textView;
            textView.setText(isExpanded ? R.string.common_show_less : R.string.common_show_more);
            // The listener is set again on each bind, so a recycled toggle row flips the current
            // state. The full refresh then rebinds the label and the row count.
            holder.itemView.setOnClickListener(v -> {
                isExpanded = !isExpanded;
                notifyDataSetChanged();
            });
        }
    }

    private static final class ToggleViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        private ToggleViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.expandable_toggle_text_view);
        }
    }
}
