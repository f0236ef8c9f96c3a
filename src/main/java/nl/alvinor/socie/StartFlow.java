/*
 * Runs the steps after sign-in. start makes sure the chosen membership belongs to the user, then
 * load fires four requests whose listeners all share one pending counter and failed flag. When the
 * last of them succeeds, onLoaded lets ActSplashscreen store its logo and opens MainActivity. The
 * first failure opens ActUserMemberships, and later results are ignored. Every screen change goes
 * through open, which clears the task and finishes the calling activity.
 */
package nl.alvinor.socie;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import nl.alvinor.socie.act_user.ActUserMemberships;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;

/**
 * What follows a sign-in (ActSplashscreen, ActLogin): the only membership is picked; the community,
 * own memberships, modules and customization of the prefs community_id/membership_id are loaded
 * into DataController; then MainActivity opens, or ActUserMemberships when no membership of the
 * user is chosen or a load fails.
 */
public final class StartFlow {
    private static final String TAG = "StartFlow";

    /**
     * This must equal the number of requests made in load, or MainActivity would open too early or
     * never.
     */
    private static final int CALLS = 4;

    private final Activity activity;
    private int pending = CALLS;
    /**
     * This flag makes sure a failed run never ends in MainActivity and navigates only once.
     */
    private boolean failed;

    private StartFlow(Activity activity) {
        this.activity = activity;
    }

    public static void start(Activity activity) {
        SocieAuthHandler auth = SocieAuthHandler.getInstance();
        // This picks the only membership when there is one, so the preferences read next are
        // already set.
        auth.initSingleCommunityMembershipPreferences(activity);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String communityId = preferences.getString("community_id", null);
        String membershipId = preferences.getString("membership_id", null);

        // A missing or foreign membership sends the user to choose one instead of loading.
        if (!isOwnMembership(communityId, membershipId)) {
            open(activity, ActUserMemberships.class);
            return;
        }

        new StartFlow(activity).load();
    }

    /**
     * True when the token's roles list the membership under the community.
     */
    private static boolean isOwnMembership(String communityId, String membershipId) {
        if (communityId == null || membershipId == null) {
            return false;
        }
        // The token's membership ids under the community are compared case-insensitively.
        for (String id : SocieAuthHandler.getInstance().getCommunityMembershipIds(communityId)) {
            if (id.equalsIgnoreCase(membershipId)) {
                return true;
            }
        }
        return false;
    }

    private void load() {
        // Each request has its own Listener, but all of them count down this one StartFlow.
        new VolleyFeedLoader(new Listener(), activity).getCommunity();
        new VolleyFeedLoader(new Listener(), activity).getMeMembership();
        new VolleyFeedLoader(new Listener(), activity).getModules();
        new VolleyFeedLoader(new Listener(), activity).getCustomization();
    }

    private void onLoaded() {
        // Every response decrements the counter. For example, 4 successes bring it from 4 to 0 and
        // open MainActivity, but if one request failed the remaining successes still reach 0
        // without opening anything.
        pending--;
        if (pending == 0 && !failed) {
            // Only the splash screen stores the community logo, so other callers such as the login
            // screen skip this step.
            if (activity instanceof ActSplashscreen) {
                ((ActSplashscreen) activity).onStartLoaded();
            }
            open(activity, MainActivity.class);
        }
    }

    private void onFailed() {
        if (!failed) {
            failed = true;
            open(activity, ActUserMemberships.class);
        }
    }

    /**
     * Opens the screen as the only one of the task.
     */
    public static void open(Activity activity, Class<? extends Activity> screen) {
        // A finishing activity means another screen is already opening, so nothing starts and a
        // warning is logged.
        if (activity.isFinishing()) {
            Log.w(TAG, "Not opening " + screen.getSimpleName() + ": the start screen is gone");
            return;
        }
        Intent intent = new Intent(activity, screen);
        // Clearing the task leaves the new screen alone, so Back cannot return to the start
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private final class Listener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {
        private Listener() {
            super(activity);
        }

        @Override
        public void onResponse(Object response) {
            onLoaded();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The base listener's failure handling runs before this flow's own failure step.
            super.onRequestFailed(statusCode, errorMessage);
            onFailed();
        }
    }
}
