/*
 * Inflates my_groups_view into this FrameLayout and sets up two horizontal lists, one for the
 * member's groups and one for invitations, each with its own PrimaryGroupsAdapter. Callers pass
 * data through setGroups and setMyInvites. Only the invitations part hides itself when it is
 * empty; the groups list stays visible.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.module.groups.overview_widgets.PrimaryGroupsAdapter;

/**
 * The groups module's first row: the member's groups and, when there are any, the groups that
 * invited the member, each a horizontal row of PrimaryGroupViews.
 */
public class MyGroupsView extends FrameLayout {
    private static final String TAG = "MyGroupsView";

    private final PrimaryGroupsAdapter groupsAdapter = new PrimaryGroupsAdapter();
    private final PrimaryGroupsAdapter invitesAdapter = new PrimaryGroupsAdapter();

    public MyGroupsView(@NonNull Context context) {
        this(context, null);
    }

    public MyGroupsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's views to this frame, so the findViewById
        // calls below find them.
        inflate(getContext(), R.layout.my_groups_view, this);
        initRecyclerView(R.id.groups_recycler_view, groupsAdapter);
        initRecyclerView(R.id.invites_recycler_view, invitesAdapter);
    }

    private void initRecyclerView(int id, PrimaryGroupsAdapter adapter) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void setGroups(Collection<AppendedGroup> groups) {
        // Only the adapter changes; the groups list stays visible even when the collection is
        // empty.
        groupsAdapter.setGroups(groups);
    }

    public void setMyInvites(Collection<AppendedGroup> myInvites) {
        invitesAdapter.setGroups(myInvites);
        // The title and list hide together when there are no invitations. myInvites must not be
        // null, since isEmpty is called on it.
        int visibility = myInvites.isEmpty() ? View.GONE : View.VISIBLE;
        findViewById(R.id.invites_title_text_view).setVisibility(visibility);
        findViewById(R.id.invites_recycler_view).setVisibility(visibility);
    }
}
