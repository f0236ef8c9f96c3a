/*
 * Backs a RecyclerView with a list of AppendedGroup items that it owns. setGroups replaces the
 * whole list, and each position gets a PrimaryGroupView filled with the group at that index. The
 * item count is the list size, so an empty collection gives an empty row.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.AppendedGroup;

public class PrimaryGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setGroups copies the caller's elements into this list, so later changes to the caller's
     * collection are not seen until setGroups runs again.
     */
    private final List<AppendedGroup> groups;

    public PrimaryGroupsAdapter() {
        groups = new ArrayList<>();
    }

    public void setGroups(Collection<AppendedGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        // The new list may differ anywhere, so the whole data set is refreshed rather than single
        // items.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new PrimaryGroupViewHolder(new PrimaryGroupView(parent.getContext()));

        // Width follows the group view's content and height fills the row, so items sit side by
        // side at full row height.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only PrimaryGroupViewHolder is ever created, so this check passes for every holder this
        // adapter makes.
        if (holder instanceof PrimaryGroupViewHolder) {
            AppendedGroup group = groups.get(position);
            ((PrimaryGroupViewHolder) holder).view.setGroup(group);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    private static final class PrimaryGroupViewHolder extends RecyclerView.ViewHolder {

        private final PrimaryGroupView view;

        private PrimaryGroupViewHolder(PrimaryGroupView view) {
            super(view);
            this.view = view;
        }
    }
}
