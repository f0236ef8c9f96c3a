/*
 * Shows one list of member groups for a module; the category given to newInstance selects which
 * list is fetched: districts, circles, or plain groups for any other value. onViewCreated reads
 * the arguments, binds the views, wires pull-to-refresh and the recycler, then starts loadGroups.
 * Each refresh repeats that same request. The response fills the adapter and toggles the loading
 * and no-results views, and onResume logs a screen name chosen by the same category mapping.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class FragmentGroups extends Fragment {

    /**
     * Created once per fragment instance, so it survives view recreation and keeps its groups
     * between loads.
     */
    private final AdapterGroups adapterGroups = new AdapterGroups();

    private Module module;
    private String category;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FastScrollRecyclerView groupsRecyclerView;
    private View loadingAnimationView;
    private NoResultsView noResultsView;

    /**
     * The module travels serialized in the arguments and the category travels under "group_type".
     * onViewCreated reads both back with requireArguments, so a fragment built without this
     * factory fails there.
     */
    public static FragmentGroups newInstance(Module module, String category) {
        Bundle args = new Bundle();
        args.putSerializable("module", module);
        args.putString("group_type", category);

        FragmentGroups fragment = new FragmentGroups();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing the layout id lets the Fragment base class inflate the view, so no onCreateView
     * override is needed.
     */
    public FragmentGroups() {
        super(R.layout.fragment_groups);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are read before loadGroups runs, because it depends on module and
        // category.
        module = (Module) requireArguments().getSerializable("module");
        category = requireArguments().getString("group_type");

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        groupsRecyclerView = view.findViewById(R.id.groups_recycler);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        noResultsView = view.findViewById(R.id.no_results_view);

        initSwipeRefreshLayout();
        setupGroupsRecycler();
        loadGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        logScreen();
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
            }
        });
    }

    /**
     * The adapter and layout manager are set even without a context. The divider, sticky header
     * and fast scroll are added only when a context is available.
     */
    private void setupGroupsRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        groupsRecyclerView.setLayoutManager(manager);
        groupsRecyclerView.setAdapter(adapterGroups);

        Context context = getContext();

        if (context == null) {
            return;
        }

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
        groupsRecyclerView.addItemDecoration(dividerDecoration);

        WidgetTextHeader textHeader = new WidgetTextHeader(context);
        HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader> updateListener =
            new HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader>() {
                @Override
                public void onUpdate(WidgetTextHeader header, int position) {
                    // The sticky header text is whatever the adapter returns as a String for the
                    // current position.
                    header.setText(adapterGroups.getItemAt(position, String.class));
                }
            };
        HeaderItemDecoration<WidgetTextHeader> headerDecoration = new HeaderItemDecoration<>(textHeader, updateListener);
        groupsRecyclerView.addItemDecoration(headerDecoration);
        groupsRecyclerView.setFastScrollEnabled(true);
    }

    private void loadGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MembersModuleGroupResponse[]>(getContext()) {

            @Override
            public void onResponse(MembersModuleGroupResponse... groups) {
                swipeRefreshLayout.setRefreshing(false);

                // An empty response shows the no-results view for this module and leaves the
                // adapter untouched. A non-empty one replaces the adapter's groups and hides that
                // view.
                if (groups.length == 0) {
                    noResultsView.setModule(module);
                    noResultsView.setVisibility(View.VISIBLE);
                } else {
                    adapterGroups.setGroups(groups);
                    noResultsView.setVisibility(View.GONE);
                }

                // The loading view and the refresh spinner are cleared on both success and
                // failure.
                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // The base listener's failure handling runs first, then the local views are reset.
                super.onRequestFailed(statusCode, errorMessage);

                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }

        };

        String moduleId = module.get_id();
        // "DEFAULT" and any unrecognised category both load the plain groups list.
        switch (category) {
            case "DISTRICT":
                new VolleyFeedLoader(listener, getContext()).getDistricts(moduleId);
                break;
            case "CIRCLE":
                new VolleyFeedLoader(listener, getContext()).getCircles(moduleId);
                break;
            case "DEFAULT":
            default:
                new VolleyFeedLoader(listener, getContext()).getGroups(moduleId);
                break;
        }
    }

    private void logScreen() {
        // The screen names mirror the loading switch, so a new category needs a case in both
        // places.
        switch (category) {
            case "DISTRICT":
                UtilAnalytics.logScreen(getContext(), "Districts");
                break;
            case "CIRCLE":
                UtilAnalytics.logScreen(getContext(), "Circles");
                break;
            case "DEFAULT":
            default:
                UtilAnalytics.logScreen(getContext(), "Groups");
                break;
        }
    }

}
