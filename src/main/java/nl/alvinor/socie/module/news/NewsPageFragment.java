/*
 * Lists a page's news articles in a pull-to-refresh RecyclerView, loading them over the network
 * with VolleyFeedLoader. onViewCreated reads the Page from the arguments, builds the adapter,
 * wires the views and starts the first load; each swipe-refresh starts another load with a fresh
 * listener. The listener alone fills the adapter and toggles the loading, refreshing and
 * empty-state views, so those fields must be assigned before any load starts.
 */
package nl.alvinor.socie.module.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class NewsPageFragment extends Fragment {

    private View loadingAnimationView;

    private Page page;

    private NewsAdapter newsAdapter;

    private NoResultsView noResultsView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The page travels as a Serializable argument, so onViewCreated can read it again after the
     * fragment is recreated.
     */
    public static NewsPageFragment newInstance(Page page) {
        Bundle args = new Bundle();
        args.putSerializable("page", page);

        NewsPageFragment fragment = new NewsPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public NewsPageFragment() {
        super(R.layout.news_page_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects the argument set by newInstance; without it page is null and the next line
        // throws.
        page = (Page) requireArguments().getSerializable("page");
        Module module = DataController.getInstance().getModule(page.getModule_id());

        // Must exist before initRecyclerView, which attaches this instance to the list.
        newsAdapter = new NewsAdapter(module);

        initSwipeRefreshLayout();
        initRecyclerView();
        initNoResultsView();

        // Assigned before loadArticles because both the response and the failure callbacks hide
        // this view.
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        loadArticles();
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new OnSwipeRefreshListener());
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        SocieDividerDecoration socieDividerDecoration = new SocieDividerDecoration(getContext());

        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addItemDecoration(socieDividerDecoration);
    }

    private void initNoResultsView() {
        Module module = DataController.getInstance().getModule(page.getModule_id());

        noResultsView = requireView().findViewById(R.id.no_results_view);
        noResultsView.setModule(module);
        noResultsView.setText(R.string.news_empty_text);
    }

    /**
     * Each call creates a new listener and loader, but all of them write into the same fragment
     * fields.
     */
    private void loadArticles() {
        VolleyFeedLoader.SocieVolleyFeedListener listener = new OnArticlesLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getPageItemsNews(page.getModule_id(), page.get_id());
    }

    private final class OnArticlesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<News[]> {
        private OnArticlesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(News... newsItems) {
            // Ends both the pull-to-refresh spinner and the initial loading view, whichever one
            // started this load.
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);

            // Arrays.asList only wraps the array, and setNewsItems copies it. An empty array shows
            // the no-results view; otherwise that view is hidden.
            List<News> newsList = Arrays.asList(newsItems);
            newsAdapter.setNewsItems(newsList);

            if (newsList.isEmpty()) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    private class OnSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadArticles();
        }
    }
}
