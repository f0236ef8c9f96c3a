/*
 * Lets the user search members with a text field and shows the matches in a RecyclerView.
 * newInstance stores the module in the arguments, and onViewCreated reads it for the toolbar
 * title, attaches the adapter and sends every text change, trimmed, to search. search records the
 * text in currentSearchText and then either resets the screen or starts a request. That request's
 * listener checks the field again when the answer arrives, so currentSearchText is the state
 * shared between typing and responses.
 */
package nl.alvinor.socie.module.members;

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

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Searches the community's members by name (argument module: the members module). Each change
 * of the text asks the server; answers to older texts are dropped.
 */
public class SearchMembershipsFragment extends Fragment {
    private static final String TAG = "SearchMembershipsFragment";

    /**
     * Built once per fragment instance, so each new view created for this fragment reattaches the
     * same adapter in onViewCreated.
     */
    private final AdapterMemberships adapterMemberships = new AdapterMemberships();

    private TextView resultsTextView;
    /**
     * Latest text handed to search, null until the first change; a response is applied only while
     * its own text still equals this.
     */
    private String currentSearchText;

    public static SearchMembershipsFragment newInstance(Module module) {
        Bundle args = new Bundle();
        args.putSerializable("module", module);

        SearchMembershipsFragment fragment = new SearchMembershipsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchMembershipsFragment() {
        super(R.layout.search_memberships_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments or a module, the toolbar shows the search hint string as its title.
        Module module = getArguments() != null ? (Module) getArguments().getSerializable("module") : null;
        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar),
                module != null ? module.getName() : getString(R.string.members_search_hint));

        RecyclerView recyclerView = view.findViewById(R.id.members_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapterMemberships);

        resultsTextView = view.findViewById(R.id.results_text_view);
        resultsTextView.setText(R.string.common_type_to_search);

        EditText searchEditText = view.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes "  ann " search as "ann" and turns a field of only spaces into
                // the empty case.
                search(editable.toString().trim());
            }
        });
        searchEditText.requestFocus();

        UtilAnalytics.logScreen(getContext(), "Members Search");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Only losing primary status hides the keyboard; becoming primary again does nothing here.
        if (!isPrimaryNavigationFragment) {
            Util.hideKeyboard(getView());
        }
    }

    private void search(String text) {
        // Set before the empty check, so clearing the field also makes any pending response stale.
        currentSearchText = text;

        // Empty text sends no request: the list is cleared and the prompt to type is shown again.
        if (TextUtils.isEmpty(text)) {
            adapterMemberships.setMembers(null, null);
            resultsTextView.setText(R.string.common_type_to_search);
            resultsTextView.setVisibility(View.VISIBLE);
            return;
        }

        VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> listener =
                new VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>>(getContext()) {
                    @Override
                    public void onResponse(List<MembersResponse> members) {
                        // Typing "an" then "ann" starts two requests; if the "an" answer comes
                        // last, "an" no longer equals currentSearchText and it is dropped, as is
                        // any answer after the view is gone.
                        if (getView() == null || !text.equals(currentSearchText)) {
                            return;
                        }
                        adapterMemberships.setMembers(members, null);
                        resultsTextView.setText(R.string.common_status_no_results);
                        // The no-results text is always set but is visible only for a null or
                        // empty list.
                        resultsTextView.setVisibility(members == null || members.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                };

        new VolleyFeedLoader(listener, getContext()).searchMembers(text);
    }
}
