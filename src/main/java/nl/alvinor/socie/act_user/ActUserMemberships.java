package nl.alvinor.socie.act_user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.nested.UserMemberships;

/**
 * The user's memberships in all communities (getMembershipsAvailable). A choice writes the prefs
 * community_id/membership_id and restarts the app from ActSplashscreen.
 */
public class ActUserMemberships extends AppCompatActivity {
    private static final String TAG = "ActUserMemberships";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_memberships);
        ToolbarHelper.init(this, getString(R.string.start_my_memberships), false);
        ToolbarHelper.hideHomeAsUp(this);

        findViewById(R.id.find_community_button).setOnClickListener(
                view -> startActivity(new Intent(this, ActCommunitiesSearch.class)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Again on return from ActCommunitiesSearch.
        new VolleyFeedLoader(new OnMembershipsLoadedListener(), this).getMembershipsAvailable();
    }

    private void showMemberships(UserMemberships[] userMembershipsArray) {
        findViewById(R.id.loading_animation_view).setVisibility(View.GONE);

        ViewGroup list = findViewById(R.id.memberships_view_group);
        list.removeAllViews();
        for (UserMemberships userMemberships : userMembershipsArray) {
            if (userMemberships.memberships == null || userMemberships.community == null) {
                continue;
            }
            for (UserMemberships.MembershipsAvailableMembership membership : userMemberships.memberships) {
                String text = userMemberships.community.name;
                if (membership.appendedMembership != null && membership.appendedMembership.fullName != null) {
                    text = getString(R.string.common_separate_dot, text, membership.appendedMembership.fullName);
                }
                if (membership.isGuest) {
                    text = getString(R.string.common_separate_round_brackets, text, getString(R.string.start_guest));
                }
                View row = StartRows.create(this, text, null);
                row.setOnClickListener(view -> choose(this, userMemberships.community._id, membership.appendedMembership._id));
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        findViewById(R.id.empty_text_view).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Writes the chosen community and membership to the prefs and restarts at the splash screen. */
    static void choose(Context context, String communityId, String membershipId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("community_id", communityId)
                .putString("membership_id", membershipId)
                .apply();

        Intent intent = new Intent(context, ActSplashscreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final class OnMembershipsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> {
        private OnMembershipsLoadedListener() {
            super(ActUserMemberships.this);
        }

        @Override
        public void onResponse(UserMemberships... userMembershipsArray) {
            showMemberships(userMembershipsArray);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
        }
    }
}
