/*
 * Shows a module's full member list with a sticky section header, dividers and fast scrolling,
 * plus a button that opens member search. Only the module id is passed in, and readBundle resolves
 * the Module from DataController. That module then drives the search navigation, the
 * show-on-search preference and the grouping passed to the adapter. When the preferences ask to
 * show members only on search, the list is hidden, a search text is shown and nothing is loaded.
 * Otherwise loadMembers runs on creation and on each pull-to-refresh.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class FragmentMemberships extends Fragment {

    /**
     * Created with the fragment, so the loaded members outlive a recreated view.
     */
    private final AdapterMemberships adapterMemberships = new AdapterMemberships();

    private Module module;
    private SwipeRefreshLayout membersSwipeRefresh;
    private FastScrollRecyclerView membersRecyclerView;
    private TextView searchButton;
    private View loadingAnimation;
    private TextView searchText;
    /**
     * Set only by setupShowMembersOnSearch. It stays false when the module or its preferences are
     * missing.
     */
    private boolean showMembersOnSearch;

    public static FragmentMemberships newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        FragmentMemberships fragment = new FragmentMemberships();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_memberships, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setupShowMembersOnSearch and before any click, because both read module.
        readBundle();

        this.searchButton = view.findViewById(R.id.search_button);
        this.membersSwipeRefresh = view.findViewById(R.id.members_swipe_refresh);
        this.membersRecyclerView = view.findViewById(R.id.members_recycler_view);
        this.searchText = view.findViewById(R.id.search_text);
        this.loadingAnimation = view.findViewById(R.id.loading_animation);

        setupSearchButton();
        setupMembersSwipeRefresh();
        setupMembersRecycler();
        // Runs after the views are bound, because it hides and shows them, and before the load
        // check that reads its flag.
        setupShowMembersOnSearch();

        if (!showMembersOnSearch) {
            loadMembers();
        }
    }

    /**
     * Without arguments, module stays null: search then opens with a null module and no grouping
     * is applied.
     */
    private void readBundle() {
        Bundle args = getArguments();
        if (args != null) {
            String moduleId = args.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    private void setupSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The whole module object is handed to the search destination, not just its id.
                args.putSerializable("module", module);

                NavigationHelper.navigate(getContext(), R.id.search_memberships_fragment, args);
            }
        });
    }

    private void setupMembersSwipeRefresh() {
        membersSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }
        });
    }

    private void setupMembersRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        membersRecyclerView.setLayoutManager(manager);
        membersRecyclerView.setAdapter(adapterMemberships);

        // With no context the adapter is still attached, but the dividers, header and fast scroll
        // are skipped.
        Context context = getContext();

        if (context == null) {
            return;
        }

        int dividerSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);

        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext(), dividerSpacing) {
            @Override
            protected boolean isDrawableVisible(int viewType, int nextViewType) {
                // A divider line is drawn only between two rows of the same view type, for example
                // member followed by member, never from a member into a header.
                return viewType == nextViewType;
            }

            @Override
            protected boolean isSpacingVisible(int viewType, int nextViewType) {
                // Extra spacing appears only where a member row is followed by a header row.
                return viewType == AdapterMemberships.VIEW_TYPE_MEMBER && nextViewType == AdapterMemberships.VIEW_TYPE_HEADER;
            }
        };

        membersRecyclerView.addItemDecoration(dividerDecoration);

        WidgetTextHeader textHeader = new WidgetTextHeader(getContext());
        HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader> updateListener =
            new HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader>() {
                @Override
                public void onUpdate(WidgetTextHeader header, int position) {
                    header.setText(adapterMemberships.getItemAt(position, String.class));
                }
            };
        HeaderItemDecoration<WidgetTextHeader> headerDecoration = new HeaderItemDecoration<>(textHeader, updateListener);
        membersRecyclerView.addItemDecoration(headerDecoration);
        membersRecyclerView.setFastScrollEnabled(true);
        // Swipe refresh is switched off while the fast-scroll thumb is dragged, so a drag near the
        // top cannot start a reload. It is switched back on when dragging stops.
        membersRecyclerView.setOnFastScrollStateChangeListener(new OnFastScrollStateChangeListener() {
            @Override
            public void onFastScrollStart() {
                membersSwipeRefresh.setEnabled(false);
            }

            @Override
            public void onFastScrollStop() {
                membersSwipeRefresh.setEnabled(true);
            }
        });
    }

    private void setupShowMembersOnSearch() {
        if (module != null) {
            ModulePreferences preferences = module.getPreferences();

            if (preferences != null && preferences.showMembersOnSearch) {
                this.showMembersOnSearch = true;

                // In this mode the refresh layout and loading view are hidden and the search text
                // is shown instead. onViewCreated then skips loadMembers.
                membersSwipeRefresh.setVisibility(View.GONE);
                searchText.setVisibility(View.VISIBLE);
                loadingAnimation.setVisibility(View.GONE);
            }
        }
    }

    private void loadMembers() {
        Context context = getContext();

        VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>>(context) {
            @Override
            public void onResponse(List<MembersResponse> members) {
                // groupBy comes from the module preferences and stays null when the module or its
                // preferences are missing. The adapter receives it with every load.
                String groupedBy = null;

                if (module != null && module.getPreferences() != null) {
                    groupedBy = module.getPreferences().groupBy;
                }

                adapterMemberships.setMembers(members, groupedBy);
                loadingAnimation.setVisibility(View.GONE);
                membersSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                // After the base listener's handling, failure only clears the loading and refresh
                // indicators; the adapter keeps what it showed before.
                super.onRequestFailed(statusCode, errorMessage);
                loadingAnimation.setVisibility(View.GONE);
                membersSwipeRefresh.setRefreshing(false);
            }
        };

        // This request carries no module id, unlike the group requests, which pass one.
        new VolleyFeedLoader(listener, context).getMembers();
    }

}
