/*
 * Wraps a horizontal RecyclerView, inflated from a layout, around a PrimaryGroupsAdapter. Either a
 * server response or a plain collection of groups is handed to that adapter, which redraws the
 * row.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.PrimaryGroupsWidgetResponse;

public class PrimaryGroupsWidget extends FrameLayout {

    private final PrimaryGroupsAdapter adapter;

    public PrimaryGroupsWidget(Context context) {
        super(context);

        adapter = new PrimaryGroupsAdapter();

        // Inflation must come before findViewById, because the recycler_view child only exists
        // once the layout is attached to this frame.
        inflate(context, R.layout.primary_groups_widget, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setWidget(PrimaryGroupsWidgetResponse primaryGroups) {
        // A missing response or groups array leaves the current row as it is rather than clearing
        // it.
        if (primaryGroups == null || primaryGroups.groups == null) {
            return;
        }

        // Arrays.asList wraps the array as a list, and the adapter copies its elements into its
        // own list.
        adapter.setGroups(Arrays.asList(primaryGroups.groups));
    }

    public void setGroups(Collection<AppendedGroup> groups) {
        adapter.setGroups(groups);
    }
}
