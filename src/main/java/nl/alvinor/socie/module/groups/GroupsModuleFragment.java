/*
 * Shows one groups module: a toolbar titled with the module's name, then a list whose adapter
 * holds the groups and invitations and, below them, the moments of the member's groups. load
 * fetches both parts. Moments come in pages of ITEMS_PER_REQUEST: the first page replaces the
 * list, and later pages, asked for by the scroll listener near the end, are appended. canLoadMore
 * keeps scrolling to one page request at a time and stops paging after a short page. The view
 * reloads when DataController has this module flagged, checked on window focus and when the
 * fragment becomes primary.
 */
package nl.alvinor.socie.module.groups;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The groups module's root (module_groups, args module_id and module): my groups and invitations
 * above the moments of my groups, paged by ITEMS_PER_REQUEST; the toolbar creates a group.
 */
public class GroupsModuleFragment extends Fragment {
    private static final String TAG = "GroupsModuleFragment";
    private static final int ITEMS_PER_REQUEST = 10;

    private final GroupsModuleAdapter adapter = new GroupsModuleAdapter();
    private String moduleId;
    private SwipeRefreshLayout swipeRefreshLayout;
    /** False while a page is on its way and after a short page. */
    private boolean canLoadMore;

    public GroupsModuleFragment() {
        super(R.layout.groups_module_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moduleId = requireArguments().getString("module_id");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Module module = DataController.getInstance().getModule(moduleId);
        // Falls back to the generic "my groups" title when DataController has no module for this
        // id.
        ToolbarHelper.init(toolbar, module != null ? module.getName() : getString(R.string.groups_my_groups));
        toolbar.getMenu().findItem(R.id.create_group_item).setOnMenuItemClickListener(item -> {
            CreateGroupFragment.newInstance().show(getChildFragmentManager(), "CREATE_GROUP");
            return true;
        });

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::load);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Asks for the next page once one of the last two rows is visible: with 12 rows,
                // position 10 triggers it. The offset counts moments only, so rows ahead of them
                // do not shift it.
                if (canLoadMore && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadMoments(adapter.getMomentCount());
                }
            }
        });

        ViewHelper.addWindowFocusReloadObserver(view, this::reloadIfFlagged);
        load();
        UtilAnalytics.logScreen(getContext(), UtilAnalytics.SCREEN_GROUPS, null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // Before the view exists there is nothing to reload into.
        if (isPrimaryNavigationFragment && getView() != null) {
            reloadIfFlagged();
        }
    }

    private void reloadIfFlagged() {
        // Loads again only when removeObjectIdToUpdate reports true for this module id.
        if (DataController.getInstance().removeObjectIdToUpdate(moduleId)) {
            load();
        }
    }

    private void load() {
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<VolleyFeedLoader.GroupsModuleResponse>(getContext()) {
            @Override
            public void onResponse(VolleyFeedLoader.GroupsModuleResponse response) {
                adapter.setGroups(response.groups != null ? response.groups : new ArrayList<>(),
                        response.myInvites != null ? response.myInvites : new ArrayList<>());
                // setGroups only notifies row 0, but the header row may have come or gone.
                adapter.notifyDataSetChanged();
            }
        }, getContext()).getGroupsModule(moduleId);
        // Groups and the first moments page are requested side by side; only the moments reply or
        // failure stops the refresh spinner.
        loadMoments(0);
    }

    private void loadMoments(int offset) {
        // Blocks further scroll-triggered requests until this page answers.
        canLoadMore = false;
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>(getContext()) {
            @Override
            public void onResponse(Moment... moments) {
                swipeRefreshLayout.setRefreshing(false);
                if (offset == 0) {
                    adapter.setMoments(Arrays.asList(moments));
                } else {
                    adapter.addMoments(Arrays.asList(moments));
                }
                // A full page of 10 moments means there may be more; a shorter one ends paging.
                canLoadMore = moments.length == ITEMS_PER_REQUEST;
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // canLoadMore stays false here, so scrolling asks for nothing more until the next
                // load.
                super.onRequestFailed(statusCode, errorMessage);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, getContext()).getGroupsModuleMoments(moduleId, ITEMS_PER_REQUEST, offset);
    }
}
