/*
 * Searches the moments of one module as the user types, and pages through the results. Each text
 * change cancels the pending Timer and schedules a SearchTimerTask, so a search runs only after
 * typing pauses for SEARCH_DELAY_MS; empty text clears the results at once. searchMoments asks the
 * loader for the first page and, when the answer arrives, replaces the adapter contents and
 * records currentSearchText, which later pages reuse. updateView decides from the text and the
 * result count whether paging is allowed and the loading row is shown, and the scroll listener
 * calls loadMoreMoments once the last row comes into view.
 */
package nl.alvinor.socie.module.sharemoment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchMomentsFragment extends Fragment {

    //views
    private EditText searchEditText;
    private View searchResultsTextView;
    private RecyclerView momentsRecyclerView;
    private TextView resultsTextView;
    private View loadingAnimationView;

    //data
    private final MomentsAdapter momentsAdapter = new MomentsAdapter();
    /**
     * Replaced on each keystroke that leaves text; the old timer is cancelled first.
     */
    private Timer searchTimer;
    /**
     * The text of the last search that got an answer, not of the text box; null once the box is
     * cleared.
     */
    private CharSequence currentSearchText;
    public static final int SEARCH_DELAY_MS = 1000;

    /**
     * True when there is nothing more to fetch: no search text, no results, or an empty further
     * page.
     */
    private boolean hasReachedLastMoment;
    /**
     * Set while a further page is requested, so that scrolling on does not ask for it again.
     */
    private boolean isLoadingMore;
    private String moduleId;

    public SearchMomentsFragment() {
        super(R.layout.search_moments_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }

        searchEditText = view.findViewById(R.id.search_edit_text);
        searchResultsTextView = view.findViewById(R.id.search_results_text_view);
        momentsRecyclerView = view.findViewById(R.id.moments_recycler_view);
        resultsTextView = view.findViewById(R.id.results_text_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar));

        initSearchEditText();
        initMomentsRecyclerView();
        // The first call shows the type-to-search prompt, since no search has run yet.
        updateView();

        UtilAnalytics.logScreen(getContext(), "Moments Search");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting for its delay is dropped with the screen.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Hides the keyboard when another fragment becomes the primary navigation fragment.
        if (!isPrimaryNavigationFragment) {
            Util.hideKeyboard(getView());
        }
    }

    private void initSearchEditText() {
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Cancelling drops the search that was still waiting on the previous text.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }

                // Clearing the box empties the results straight away, without waiting for the
                // delay.
                if (TextUtils.isEmpty(editable)) {
                    currentSearchText = null;
                    momentsAdapter.clearMoments();
                    updateView();
                } else {
                    searchTimer = new Timer();
                    // The task gets a String snapshot of the text, since the Editable keeps
                    // changing.
                    searchTimer.schedule(new SearchTimerTask(editable.toString()), SEARCH_DELAY_MS);
                }
            }
        });

        TextDrawable drawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        drawable.setColor(getResources().getColor(R.color.txtSecondary));

        // Relative compound drawables exist only from API 17, so older devices get no search icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }

        TextViewHelper.showKeyboard(searchEditText);
    }

    private void initMomentsRecyclerView() {
        int recyclerViewDividerSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        RecyclerView.ItemDecoration recyclerViewDivider = new SocieDividerDecoration(recyclerViewDividerSpacing);
        momentsRecyclerView.addItemDecoration(recyclerViewDivider);

        momentsRecyclerView.setAdapter(momentsAdapter);
        momentsRecyclerView.setLayoutManager(new RecyclerScrollLayoutManager(getContext()));
        momentsRecyclerView.addOnScrollListener(new OnMomentsScrollListener());
    }

    private void updateView() {

        // Example: a search with 12 results turns paging on and shows the loading row, while one
        // with 0 results turns paging off and shows the no-results text.
        if (TextUtils.isEmpty(currentSearchText)) {
            searchResultsTextView.setVisibility(View.GONE);
            hasReachedLastMoment = true;
            momentsAdapter.setLoadMoreAnimationVisible(false);
            resultsTextView.setText(R.string.common_type_to_search);
            resultsTextView.setVisibility(View.VISIBLE);
        } else {
            searchResultsTextView.setVisibility(View.VISIBLE);

            if (momentsAdapter.getMomentCount() > 0) {
                hasReachedLastMoment = false;
                momentsAdapter.setLoadMoreAnimationVisible(true);
                resultsTextView.setVisibility(View.GONE);
            } else {
                hasReachedLastMoment = true;
                momentsAdapter.setLoadMoreAnimationVisible(false);
                resultsTextView.setText(R.string.common_status_no_results);
                resultsTextView.setVisibility(View.VISIBLE);
            }
        }

        // The spinner started by searchMoments is hidden in every case.
        loadingAnimationView.setVisibility(View.GONE);
    }

    private void searchMoments(CharSequence searchText) {

        // This runs on the Timer thread, so the view changes are posted to the UI thread. Without
        // an activity they are skipped, but the request still goes out.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                resultsTextView.setVisibility(View.GONE);
                loadingAnimationView.setVisibility(View.VISIBLE);
            });
        }

        VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>() {
            @Override
            public void onResponse(Moment... moments) {
                // The search text is recorded only when an answer arrives, so paging uses the text
                // that produced the results on screen.
                currentSearchText = searchText;
                momentsAdapter.setMoments(Arrays.asList(moments));
                // Scrolls back to the top, since the list now holds a different result set.
                momentsRecyclerView.scrollToPosition(0);
                updateView();
            }

            @Override
            public void onRequestFailed(int requestCode, ErrorMessage error) {
                super.onRequestFailed(requestCode, error);

                // A failure is treated as an empty answer, which shows the no-results text.
                onResponse();
            }
        };

        VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
        feedLoader.searchMoments(moduleId, 0, searchText);

        UtilAnalytics.logEvent(getContext(), "Moments Search");
    }

    private void loadMoreMoments() {
        // Skipped while a page is pending or once the end has been reached.
        if (!hasReachedLastMoment && !isLoadingMore) {
            VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment[]>() {
                @Override
                public void onResponse(Moment... moments) {
                    isLoadingMore = false;
                    momentsAdapter.addMoments(Arrays.asList(moments));

                    // An empty page ends paging and removes the loading row.
                    if (moments.length == 0) {
                        hasReachedLastMoment = true;
                        momentsAdapter.setLoadMoreAnimationVisible(false);
                    }
                }

                @Override
                public void onRequestFailed(int requestCode, ErrorMessage error) {
                    super.onRequestFailed(requestCode, error);

                    // A failed page counts as an empty one, so paging stops rather than retrying.
                    onResponse();
                }
            };

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
            // The offset is the number of moments already shown, so 20 results ask for the next
            // page from index 20.
            feedLoader.searchMoments(moduleId, momentsAdapter.getMomentCount(), currentSearchText);
            isLoadingMore = true;
        }
    }

    private final class SearchTimerTask extends TimerTask {

        private final CharSequence searchText;

        private SearchTimerTask(CharSequence searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread.
            searchMoments(searchText);
        }
    }

    private class OnMomentsScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The count includes the loading row. With 10 moments plus that row, the count is 11,
            // so showing position 10 triggers the next page.
            if (layoutManager instanceof LinearLayoutManager &&
                    ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() + 1 >= momentsAdapter.getItemCount()) {

                loadMoreMoments();
            }
        }
    }
}
