/*
 * Tests MembershipHelper's rules for editing, visibility, avatars and member lookup against a
 * DataController filled through given(). given() sets a community of the chosen app type, a me
 * membership m-me with optional extra JSON, and one MEMBERS module with the given preferences.
 * clear() before each test drops the earlier state. The JSON is written with single quotes, and
 * json() turns them into double quotes before the loader's GSON parses it.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CommunityMemberSettings;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;

/** The MembershipHelper rules on a DataController filled as the start fills it. */
@RunWith(RobolectricTestRunner.class)
public class MembershipHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        DataController.clear();
    }

    private static <T> T json(String json, Class<T> type) {
        // Every single quote is replaced, so no value in these strings can hold an apostrophe.
        return VolleyFeedLoader.GSON.fromJson(json.replace('\'', '"'), type);
    }

    /** Community of the app type, me = m-me, a MEMBERS module with the preferences. */
    private static void given(String appType, String meExtra, String modulePreferences) {
        DataController data = DataController.getInstance();
        // appType is spliced into the JSON and chooses which branch of the edit rules applies.
        data.setCommunity(json("{'_id':'c-1','appType':'" + appType + "'}", Community.class));
        // meExtra must start with a comma, since it is appended after community_id.
        data.setMeMembership(json("{'_id':'m-me','community_id':'c-1'" + meExtra + "}", Membership.class));
        // modulePreferences must be a JSON object literal, for example "{}".
        data.setModules(Collections.singletonList(json("{'_id':'mod-1','type':'MEMBERS','preferences':" + modulePreferences + "}", Module.class)));
    }

    @Test
    public void canEditMembership() {
        given("SOCIE", "", "{}");
        // Under SOCIE, only the own profile is editable, matched ignoring case; another id or null
        // gives false.
        assertTrue(MembershipHelper.canEditMembership("M-ME"));
        assertFalse(MembershipHelper.canEditMembership("m-other"));
        assertFalse(MembershipHelper.canEditMembership(null));

        // AllUnited: own profile only with an external reference and an editable members module.
        given("ALLUNITED", "", "{'isMembershipEditable':true}");
        // An editable module alone is not enough: an external reference must also be set.
        assertFalse(MembershipHelper.canEditMembership("m-me"));
        DataController.getInstance().setUserMembershipExternalReference("AU-1");
        assertTrue(MembershipHelper.canEditMembership("m-me"));
        // given() does not call clear(), so the external reference set above is still there; the
        // false result comes from isMembershipEditable being false.
        given("ALLUNITED", "", "{'isMembershipEditable':false}");
        assertFalse(MembershipHelper.canEditMembership("m-me"));

        // Church: a family member, when editing by superiors is on and the privilege is granted.
        given("CHURCH", ",'extraFields':{'scipioPePrivilege':true}", "{'isMembershipEditableBySuperior':true}");
        // Family memberships are set after given(). "M-CHILD" matches m-child ignoring case.
        DataController.getInstance().setMeFamilyMemberships(Arrays.asList(json("{'_id':'m-child'}", AppendedMembership.class)));
        assertTrue(MembershipHelper.canEditMembership("M-CHILD"));
        assertFalse(MembershipHelper.canEditMembership("m-stranger"));
        // The same family without the privilege extra field gives false, so the privilege is
        // required.
        given("CHURCH", "", "{'isMembershipEditableBySuperior':true}");
        DataController.getInstance().setMeFamilyMemberships(Arrays.asList(json("{'_id':'m-child'}", AppendedMembership.class)));
        assertFalse(MembershipHelper.canEditMembership("m-child"));
    }

    @Test
    public void isMembershipVisible() {
        given("SOCIE", "", "{}");
        // The cast picks the AppendedMembership overload for the null argument.
        assertFalse(MembershipHelper.isMembershipVisible((AppendedMembership) null));
        assertFalse(MembershipHelper.isMembershipVisible(json("{'_id':'m-2','isVisible':false}", AppendedMembership.class)));
        assertTrue(MembershipHelper.isMembershipVisible(json("{'_id':'m-2','isVisible':true}", AppendedMembership.class)));
        // Without a members module nobody's profile is open.
        DataController.getInstance().setModules(Collections.<Module>emptyList());
        // Emptying the modules removes the members module, so even a member flagged visible is
        // hidden.
        assertFalse(MembershipHelper.isMembershipVisible(json("{'_id':'m-2','isVisible':true}", AppendedMembership.class)));
        // Without an own preference the community's default decides: hidden by default is hidden.
        DataController.getInstance().getCommunity().memberSettings =
                json("{'privacy':{'defaults':{'isProfileHidden':true}}}", CommunityMemberSettings.class);
        // The Membership overload is used here, and the module list is still empty from the step
        // above.
        assertFalse(MembershipHelper.isMembershipVisible(DataController.getInstance().getMeMembership()));
    }

    @Test
    public void getAvatarUrl() {
        // The own appended membership is hidden but has a photo.
        given("SOCIE", ",'appendedMembership':{'_id':'m-me','isVisible':false,'photo':'https://x.org/me.png'}", "{}");
        AppendedMembership withImage = json("{'_id':'m-2','isVisible':true,'photo':'https://x.org/p.png','image_id':'img-7'}", AppendedMembership.class);
        // With an image_id, the URL contains that id rather than the photo URL.
        assertTrue(MembershipHelper.getAvatarUrl(context, withImage, true).contains("img-7"));
        AppendedMembership photoOnly = json("{'_id':'m-2','isVisible':true,'photo':'https://x.org/p.png'}", AppendedMembership.class);
        // Without an image_id, the photo URL comes back unchanged.
        assertEquals("https://x.org/p.png", MembershipHelper.getAvatarUrl(context, photoOnly));
        AppendedMembership hidden = json("{'_id':'m-3','isVisible':false,'photo':'https://x.org/h.png'}", AppendedMembership.class);
        // Another member's hidden profile gives no avatar URL.
        assertNull(MembershipHelper.getAvatarUrl(context, hidden));
        // The own (hidden) profile still shows its photo.
        assertEquals("https://x.org/me.png",
                MembershipHelper.getAvatarUrl(context, DataController.getInstance().getMeMembership().appendedMembership));
        // Without avatarLetters the letters fall back to "?".
        assertEquals("?", MembershipHelper.getAvatarLetters(photoOnly));
        assertEquals("AB", MembershipHelper.getAvatarLetters(json("{'avatarLetters':'AB'}", AppendedMembership.class)));
    }

    @Test
    public void filterFirstMember() {
        MembersResponse ann = json("{'_id':'m-ann'}", MembersResponse.class);
        MembersResponse bob = json("{'_id':'m-bob'}", MembersResponse.class);
        // Null entries are skipped, the id match ignores case, and the very same instance is
        // returned.
        assertSame(bob, MembershipHelper.filterFirstMember(Arrays.asList(null, ann, bob), "M-BOB"));
        // No match, a null list or a null id all give null.
        assertNull(MembershipHelper.filterFirstMember(Arrays.asList(ann, bob), "m-cid"));
        assertNull(MembershipHelper.filterFirstMember(null, "m-ann"));
        assertNull(MembershipHelper.filterFirstMember(Arrays.asList(ann), null));
    }
}
