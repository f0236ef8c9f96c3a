/*
 * Lists the documents of one page in a RecyclerView with dividers. The page comes only from the
 * serialized "page" argument, which newInstance sets. Its module id picks the module for the
 * adapter and the empty view. loadDocuments runs when the view is created and on each pull to
 * refresh. Its answer replaces the adapter's list, stops the spinner, hides the loading animation
 * and shows the empty view only for zero documents.
 */
package nl.alvinor.socie.module.documents;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * The documents of one page (argument "page"), listed with DocumentsAdapter; loaded when the view
 * opens and on pull-to-refresh.
 */
public class DocumentsPageFragment extends Fragment {
    private static final String TAG = "DocumentsPageFragment";

    private Page page;
    private DocumentsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NoResultsView noResultsView;
    private View loadingView;

    public static DocumentsPageFragment newInstance(Page page) {
        Bundle args = new Bundle();
        args.putSerializable("page", page);

        DocumentsPageFragment fragment = new DocumentsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DocumentsPageFragment() {
        super(R.layout.documents_page_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        page = (Page) requireArguments().getSerializable("page");
        Module module = DataController.getInstance().getModule(page.getModule_id());
        // Falls back to an empty Module so the adapter never gets null; the empty view still
        // receives the possibly null module.
        adapter = new DocumentsAdapter(module != null ? module : new Module());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
        recyclerView.setAdapter(adapter);

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setModule(module);
        noResultsView.setText(R.string.documents_empty_text);

        loadingView = view.findViewById(R.id.loading_animation_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull reloads through the same path as the first load.
        swipeRefreshLayout.setOnRefreshListener(this::loadDocuments);

        loadDocuments();
    }

    private void loadDocuments() {
        VolleyFeedLoader.SocieVolleyFeedListener<Document[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Document[]>(getContext()) {
            @Override
            public void onResponse(Document[] documents) {
                // The answer can come after the view is gone, and the stored views belong to that
                // layout, so it is dropped.
                if (getView() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                // Arrays.asList wraps the array in a fixed-size list.
                adapter.setDocuments(Arrays.asList(documents));
                noResultsView.setVisibility(documents.length == 0 ? View.VISIBLE : View.GONE);
            }
        };
        // The request is keyed by the page's module id and page id.
        new VolleyFeedLoader(listener, getContext()).getPageDocuments(page.getModule_id(), page.get_id());
    }
}
