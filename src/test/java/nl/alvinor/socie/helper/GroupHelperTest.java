/*
 * Checks GroupHelper's admin rules on groups built in memory. It tests whether a membership id is
 * an admin, how many admins a group has, and whether the signed-in membership held in
 * DataController is one. tearDown clears the me membership so it does not reach other tests
 * through the singleton.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.GroupMembership;

@RunWith(RobolectricTestRunner.class)
public class GroupHelperTest {

    private static GroupMembership member(String membershipId, boolean isAdmin) {
        GroupMembership groupMembership = new GroupMembership();
        groupMembership._id = membershipId;
        groupMembership.isAdmin = isAdmin;
        return groupMembership;
    }

    /**
     * Varargs: group() with no arguments holds an empty array, not null.
     */
    private static GroupResponse group(GroupMembership... groupMemberships) {
        GroupResponse group = new GroupResponse();
        group.groupMemberships = groupMemberships;
        return group;
    }

    @After
    public void tearDown() {
        DataController.getInstance().setMeMembership(null);
    }

    @Test
    public void adminsAreTheMembersFlaggedAdminMatchedIgnoringCase() {
        GroupResponse group = group(member("m1", true), member("m2", false), member("m3", true));

        // "M1" matches m1 ignoring case. A member without the admin flag, an unknown id and a null
        // group all give false.
        assertTrue(GroupHelper.isUserAdmin(group, "M1"));
        assertFalse(GroupHelper.isUserAdmin(group, "m2"));
        assertFalse(GroupHelper.isUserAdmin(group, "stranger"));
        assertFalse(GroupHelper.isUserAdmin(null, "m1"));
        assertEquals(2, GroupHelper.getAdminCount(group));
        // A group with no members has zero admins.
        assertEquals(0, GroupHelper.getAdminCount(group()));
    }

    @Test
    public void currentUserIsAdminOnlyWithASignedInAdminMembership() {
        GroupResponse group = group(member("me", true), member("other", false));
        // No me membership is set yet, so the result is false even though "me" is an admin.
        assertFalse(GroupHelper.isCurrentUserAdmin(group));

        Membership me = new Membership();
        me._id = "me";
        DataController.getInstance().setMeMembership(me);
        assertTrue(GroupHelper.isCurrentUserAdmin(group));

        // Changing the id on the object already handed to DataController changes the result, so
        // the helper reads the stored object on each call.
        me._id = "other";
        assertFalse(GroupHelper.isCurrentUserAdmin(group));
    }
}
