package nl.alvinor.socie.act_user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.Util;

/**
 * Searches communities by name. A community the user belongs to can be opened; another one can be
 * joined (as a guest, where the community allows it). Either restarts the app in that community.
 */
public class ActCommunitiesSearch extends AppCompatActivity {
    private static final String TAG = "ActCommunitiesSearch";

    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_communities_search);
        ToolbarHelper.init(this, Util.getSearchForReadableAppType(this), false);

        searchEditText = findViewById(R.id.search_edit_text);
        searchEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.search_button).setOnClickListener(view -> search());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void search() {
        Util.hideKeyboard(searchEditText);
        new VolleyFeedLoader(new OnCommunitiesFoundListener(), this).searchCommunities(searchEditText.getText().toString().trim());
    }

    private void showCommunities(Community[] communities) {
        TextView resultsTextView = findViewById(R.id.results_text_view);
        resultsTextView.setText(communities.length == 0 ? getString(R.string.common_status_no_results) : "");

        ViewGroup results = findViewById(R.id.results_view_group);
        results.removeAllViews();
        for (Community community : communities) {
            boolean isMember = SocieAuthHandler.getInstance().hasCommunityId(community.get_id());
            View row = StartRows.create(this, community.getName(), getString(isMember ? R.string.start_open : R.string.start_join));
            row.findViewById(R.id.button_register).setOnClickListener(view -> {
                if (isMember) {
                    open(community);
                } else {
                    join(community);
                }
            });
            results.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void open(Community community) {
        List<String> membershipIds = SocieAuthHandler.getInstance().getCommunityMembershipIds(community.get_id());
        ActUserMemberships.choose(this, community.get_id(), membershipIds.get(0));
    }

    private void join(Community community) {
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Membership>(this) {
            @Override
            public void onResponse(Membership membership) {
                // The new token that the splash screen fetches holds the new membership's roles.
                ActUserMemberships.choose(ActCommunitiesSearch.this, community.get_id(), membership.get_id());
            }
        }, this).joinCommunity(community.get_id());
    }

    private final class OnCommunitiesFoundListener extends VolleyFeedLoader.SocieVolleyFeedListener<Community[]> {
        private OnCommunitiesFoundListener() {
            super(ActCommunitiesSearch.this);
        }

        @Override
        public void onResponse(Community... communities) {
            showCommunities(communities);
        }
    }
}
