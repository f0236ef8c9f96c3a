/*
 * Robolectric tests of the sign-in flow and of VolleyFeedLoader requests against TestServer. Each
 * test signs in through TestServer.signIn, optionally with a community id and membership id, then
 * starts a loader. It waits with TestServer.idleUntil until a listener callback has set a value,
 * because responses arrive asynchronously. The tests check what SocieAuthHandler derives from the
 * exchanged token, what DataController caches, and how HTTP failures reach onRequestFailed.
 */
package nl.alvinor.socie.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.SocieToken;

@RunWith(RobolectricTestRunner.class)
public class VolleyFeedLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tokenExchangeGivesTheRolesOfEveryMembership() {
        TestServer.signIn(context, "anna@example.org", "Anna-pass1", null, null);

        SocieAuthHandler auth = SocieAuthHandler.getInstance();
        assertEquals("u-anna", auth.getUser_id());
        assertTrue(auth.isTokenValid());
        assertEquals(2, auth.getCommunityCount());
        // Roles are held per community and membership pair: the same user is admin in c-town but
        // not in c-club.
        assertTrue(auth.hasRole("c-town", "m-anna-town", "admin"));
        assertFalse(auth.hasRole("c-club", "m-anna-club", "admin"));
        // The community lookup ignores case, so "C-CLUB" finds the c-club membership.
        assertEquals(Arrays.asList("m-anna-club"), auth.getCommunityMembershipIds("C-CLUB"));
        // This user has two communities and signed in without choosing one, so there is no single
        // membership to store and the call returns false.
        assertFalse(auth.initSingleCommunityMembershipPreferences(context));
    }

    @Test
    public void ownMembershipIsCachedBeforeTheListenerHears() {
        TestServer.signIn(context, "carl@example.org", "Carl-pass1", "c-church", "m-carl-church");
        // A one-element array lets the anonymous listener store a result that the test thread
        // reads after the wait.
        Membership[] heard = new Membership[1];
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Membership>() {
            @Override
            public void onResponse(Membership membership) {
                // The membership is already stored in DataController when the listener runs, so
                // listeners can rely on getMeMembership() inside the callback.
                assertSame(membership, DataController.getInstance().getMeMembership());
                heard[0] = membership;
            }
        }, context).getMeMembership();
        // Processes pending work until the callback has fired; the first argument labels the wait.
        TestServer.idleUntil("membership", () -> heard[0] != null);

        assertEquals("m-carl-church", heard[0].get_id());
        // The same load also fills the family memberships, and the first one is m-rosa-church.
        assertEquals("m-rosa-church", DataController.getInstance().getMeFamilyMemberships().get(0)._id);
        // With a community id and membership id given at sign-in, the preferences can now be set
        // up and the call returns true.
        assertTrue(SocieAuthHandler.getInstance().initSingleCommunityMembershipPreferences(context));
    }

    @Test
    public void unknownIdAndBadTokenReachOnRequestFailedWithTheirStatus() {
        TestServer.signIn(context, "ben@example.org", "Ben-pass1", "c-unknown", null);
        // -1 means no callback yet. onResponse writes 200, so a success also ends the wait and
        // then fails the assertion.
        int[] status = {-1};
        ErrorMessage[] error = new ErrorMessage[1];
        VolleyFeedLoader.VolleyFeedListener<Community> listener = new VolleyFeedLoader.VolleyFeedListener<Community>() {
            @Override
            public void onResponse(Community community) {
                status[0] = 200;
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                status[0] = statusCode;
                error[0] = errorMessage;
            }
        };
        new VolleyFeedLoader(listener, context).getCommunity();
        // c-unknown is not a community the server knows, so the request fails with 404 and the
        // error body still carries a message.
        TestServer.idleUntil("404", () -> status[0] != -1);
        assertEquals(404, status[0]);
        assertNotNull(error[0].getErrorMessage());

        JsonObject forged = new JsonObject();
        forged.addProperty("access_token", "eyJhbGciOiJub25lIn0.eyJ1c2VyX2lkIjoidS1iZW4ifQ.");
        forged.addProperty("expires_in", 3600);
        // The stored token is replaced by one built here with a one-hour expiry, so the next
        // request carries a token the server answers with 401.
        SocieAuthHandler.getInstance().setSocieToken(VolleyFeedLoader.GSON.fromJson(forged, SocieToken.class));
        // The community id is set to a known community so the failure comes from the token, not
        // from a 404. commit() writes at once, before the loader reads the id.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("community_id", "c-town").commit();
        // Reset so the next wait lasts until the new callback and does not end at once on the
        // earlier 404.
        status[0] = -1;
        new VolleyFeedLoader(listener, context).getCommunity();
        TestServer.idleUntil("401", () -> status[0] != -1);
        assertEquals(401, status[0]);
    }
}
