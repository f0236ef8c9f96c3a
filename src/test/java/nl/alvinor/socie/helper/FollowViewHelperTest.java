/*
 * Checks that FollowViewHelper lets a membership without preferences follow a moment's comments.
 * After sign-in, the me membership is replaced by one with only an id and a community. The helper
 * is bound to a Switch, and the test waits until the switch is visible. It then checks the switch,
 * waits until it is enabled again, and expects it to still be checked.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Membership;

@RunWith(RobolectricTestRunner.class)
public class FollowViewHelperTest {

    /** A membership loaded without preferences can still follow a moment's comments. */
    @Test
    public void followWithoutPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.signIn(context, "ben@example.org", "Ben-pass1", "c-town", "m-ben-town");
        // This JSON has no preferences field, which is the case under test.
        DataController.getInstance().setMeMembership(VolleyFeedLoader.GSON.fromJson(
                "{\"_id\":\"m-ben-town\",\"community_id\":\"c-town\"}", Membership.class));
        Switch follow = new Switch(context);
        new FollowViewHelper().init(context, follow, "mod-town-moments", "moments", "mo-town-15", FollowViewHelper.TYPE_COMMENT);
        // The switch becomes visible once the follow state has loaded.
        TestServer.idleUntil("follow state", () -> follow.getVisibility() == View.VISIBLE);

        follow.setChecked(true);
        // Waits until the switch is enabled again after the change, then confirms the check was
        // kept.
        TestServer.idleUntil("followed", follow::isEnabled);
        assertTrue(follow.isChecked());
    }
}
