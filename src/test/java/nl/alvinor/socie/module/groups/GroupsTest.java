/*
 * Drives the groups module end to end under Robolectric against the stub server. Each test signs
 * an account in through TestServer, opens the module from MainActivity, clicks through real views,
 * and polls with TestServer.idleUntil until the UI or the stub Store reaches the expected state.
 * openModule stores the started activity in the activity field, and find, waitFor, toImageStep and
 * openGroup all depend on it, so openModule must run first in every test. find walks the selected
 * tab's fragment tree recursively, and waitFor idles until the found fragment also has a view.
 * Assertions on saved data query the Store directly rather than the UI.
 */
package nl.alvinor.socie.module.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.module.groups.create_group.CreateGroupFragment;
import nl.alvinor.socie.module.groups.create_group.GroupColorFragment;
import nl.alvinor.socie.module.groups.create_group.GroupImageFragment;
import nl.alvinor.socie.module.groups.create_group.GroupNameFragment;
import nl.alvinor.socie.module.groups.group_timeline.GroupTimelineFragment;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersSubFragment;
import nl.alvinor.socie.module.groups.invite_members.InviteSelectedMembersFragment;
import nl.alvinor.socie.module.groups.invite_members.MemberCheckBoxView;
import nl.alvinor.socie.module.groups.manage_group.GroupNotificationSettingsFragment;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.stubserver.Store;
import nl.alvinor.socie.util.UtilServer;

/**
 * The groups module of Harbour Town from MainActivity against the stub server.
 * Anna only reads; Ben's changes touch groups no other test counts.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Assigned by openModule. Every fragment lookup starts from this activity's selected tab, so
     * it must not be read before openModule has run.
     */
    private MainActivity activity;

    @After
    public void closeActivities() {
        // Closes the activities the test started, so the next test begins with a fresh
        // MainActivity.
        TestServer.closeActivities();
    }

    @Test
    public void moduleShowsMyGroupsInvitesAndTheirMoments() {
        // Passing a membership id also makes openModule pass the community id c-town to startMain.
        RecyclerView list = openModule("anna@example.org", "Anna-pass1", "m-anna-town");
        GroupsModuleAdapter adapter = (GroupsModuleAdapter) list.getAdapter();
        // The wait ends at three items: the my-groups row at position 0, as the next line checks,
        // plus the moments that have loaded.
        TestServer.idleUntil("moments", () -> adapter.getItemCount() == 3);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView instanceof MyGroupsView);
        assertNotNull(TestServer.withText(list, "Sailing team"));
        assertNotNull(TestServer.withText(list, "Community garden"));
        // Only the sailing team's moments, newest first; not the garden's (an invitation).
        assertEquals("The new sails have arrived.", adapter.getMoment(0).body);
        assertEquals("Training on Thursday at 19:00, meet at the jetty.", adapter.getMoment(1).body);
    }

    @Test
    public void creatingAGroupWithAColourOpensItsTimeline() {
        // A null membership makes openModule pass null for both the community and the membership
        // to startMain.
        openModule("ben@example.org", "Ben-pass1", null);
        // The image step is left without a picture, and its forward button moves straight to the
        // colour step.
        toImageStep("Rowing club").findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        View color = waitFor(GroupColorFragment.class).requireView();
        // Colour swatches are found by their hex tag, and the same string is compared with the
        // stored group's colour below.
        color.findViewWithTag("#2E7D32").performClick();
        color.findViewById(R.id.create_group_button).performClick();

        View timeline = waitFor(GroupTimelineFragment.class).requireView();
        // The header shows the new name only once the created group has loaded, so waiting on it
        // also waits for the create request.
        TestServer.idleUntil("new group", () -> TestServer.withText(timeline.findViewById(R.id.header_view_group), "Rowing club") != null);
        // storedGroup finds the TEAM group whose appendedGroup.name matches, and its colour must
        // be the tapped swatch's tag.
        assertEquals("#2E7D32", Store.str(storedGroup("Rowing club").getAsJsonObject("appendedGroup"), "color"));
    }

    @Test
    public void theColourCheckedAtFirstIsStoredAndStaysCheckedAfterBack() {
        openModule("ben@example.org", "Ben-pass1", null);
        toImageStep("Book club").findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        waitFor(GroupColorFragment.class);
        // Back in the dialog returns to the image step, so the colour step is rebuilt on the next
        // forward click, where its default check is tested.
        find(CreateGroupFragment.class).requireDialog().onBackPressed();
        waitFor(GroupImageFragment.class).requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        View color = waitFor(GroupColorFragment.class).requireView();
        // The checked swatch is the one showing the check-icon string, and its tag holds the
        // colour it stands for.
        View checked = TestServer.withText(color.findViewById(R.id.group_color_view), activity.getString(R.string.fa_check));
        assertNotNull(checked);
        color.findViewById(R.id.create_group_button).performClick();

        waitFor(GroupTimelineFragment.class);
        // The default check must equal what was stored, even though no swatch was ever tapped.
        assertEquals(checked.getTag(), Store.str(storedGroup("Book club").getAsJsonObject("appendedGroup"), "color"));
    }

    /**
     * Native graphics mode lets the written PNG be decoded into a real drawable, which the image
     * view assertion needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedImageShowsAndTheGroupIsStoredWithIt() throws IOException {
        openModule("ben@example.org", "Ben-pass1", null);
        View image = toImageStep("Chess club");
        image.findViewById(R.id.choose_image_button).performClick();
        // The picker intent is captured so that a result can be delivered back to it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(activity.getCacheDir(), "chess.png");
        // A 4x4 RGB PNG in the app cache gives the picker result a real image file to point at.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(((ImageView) image.findViewById(R.id.image_view)).getDrawable());
        image.findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        View color = waitFor(GroupColorFragment.class).requireView();
        // A failed upload hides the overlay again, and a second try goes through.
        System.setProperty(UtilServer.HOST_PROPERTY, "http://localhost:1/"); // no server answers
        color.findViewById(R.id.create_group_button).performClick();
        // With no server answering, the create attempt fails, and the creating overlay must become
        // GONE again so the button can be used a second time.
        TestServer.idleUntil("the failed upload", () -> color.findViewById(R.id.group_being_created_view_group).getVisibility() == View.GONE);
        // The stub server is started again before the retry, whose success is checked through the
        // stored group below.
        TestServer.start();
        color.findViewById(R.id.create_group_button).performClick();

        waitFor(GroupTimelineFragment.class);
        // The group's image_id links it to an upload record, and that record's category must be
        // groups.
        String imageId = Store.str(storedGroup("Chess club").getAsJsonObject("appendedGroup"), "image_id");
        assertEquals("groups", Store.str(TestServer.start().store.get("uploads", imageId), "category"));
    }

    @Test
    public void aMemberPostsAMomentOnTheGroupTimeline() {
        // The Store is taken up front so the moment query below reads the same live data the
        // client writes to.
        Store store = TestServer.start().store;
        RecyclerView list = openModule("ben@example.org", "Ben-pass1", null);
        View timeline = openGroup(list, "Community garden");
        timeline.findViewById(R.id.write_post_text_view).performClick();
        AddMomentBottomSheet sheet = waitFor(AddMomentBottomSheet.class);
        ((EditText) sheet.requireView().findViewById(R.id.write_post_edit_text)).setText("Seeds are in the shed.");
        sheet.requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        // The sheet removes itself once the post succeeds, so its not being added marks the
        // request as done.
        TestServer.idleUntil("the post", () -> !sheet.isAdded());
        assertTrue(store.where("moments", "module_id", "gmod-town-garden").stream()
                .anyMatch(m -> "Seeds are in the shed.".equals(Store.str(m, "body"))));

        // Window focus is faked through the view root's shadow. The waits that follow expect the
        // timeline, and then the module after back, to show the new post at position 0.
        Shadow.<ShadowViewRootImpl>extract(activity.getWindow().getDecorView().getViewRootImpl()).callWindowFocusChanged(true);
        GroupsMomentsAdapter moments = (GroupsMomentsAdapter) ((RecyclerView) timeline.findViewById(R.id.moments_recycler_view)).getAdapter();
        TestServer.idleUntil("the post on the timeline", () -> "Seeds are in the shed.".equals(moments.getMoment(0).body));
        // Back leaves the timeline for the module, whose feed must also show the new post at
        // position 0.
        activity.onBackPressed();
        GroupsModuleAdapter feed = (GroupsModuleAdapter) list.getAdapter();
        TestServer.idleUntil("the post in the module", () -> "Seeds are in the shed.".equals(feed.getMoment(0).body));
    }

    @Test
    public void lastAdminLeavingIsWarnedAndTheGroupLeavesMyGroups() {
        RecyclerView list = openModule("ben@example.org", "Ben-pass1", null);
        View timeline = openGroup(list, "Harbour choir");
        timeline.findViewById(R.id.leave_button).performClick();
        // The leave confirmation is the most recently shown dialog.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // This account is the group's last admin, so the sheet must show the admin-specific
        // warning.
        assertNotNull(TestServer.withText(sheet, activity.getString(R.string.groups_leave_message_admin)));
        clickText(sheet, activity.getString(R.string.common_group_leave));

        // The timeline must have closed before the module list is checked.
        TestServer.idleUntil("back in the module", () -> find(GroupTimelineFragment.class) == null);
        // Requiring the sailing team to still be listed rules out an empty or unloaded list
        // passing the absence check.
        TestServer.idleUntil("reloaded groups", () -> TestServer.withText(list, "Harbour choir") == null && TestServer.withText(list, "Sailing team") != null);
    }

    @Test
    public void invitingTwoMembersMakesThemInvited() {
        RecyclerView list = openModule("ben@example.org", "Ben-pass1", null);
        View timeline = openGroup(list, "Community garden");
        timeline.findViewById(R.id.invite_button).performClick();
        // Invite candidates are listed in a sheet. The wait below ensures the last candidate has
        // been bound before the rows are clicked.
        View pick = waitFor(InviteMembersSubFragment.class).requireView();
        RecyclerView members = pick.findViewById(R.id.members_recycler_view);
        TestServer.idleUntil("members", () -> TestServer.withText(members, "Evan de Wit") != null);
        clickText(members, "Dora Kok");
        clickText(members, "Evan de Wit");
        pick.findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        // The second step's forward button confirms the two selected members and sends the
        // invitations.
        waitFor(InviteSelectedMembersFragment.class).requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();

        // The wait below re-reads nonMembers on this same stored object until it has three
        // entries. After that, every entry must have the status INVITED.
        JsonObject garden = TestServer.start().store.get("groups", "g-town-garden");
        TestServer.idleUntil("invites", () -> garden.getAsJsonArray("nonMembers").size() == 3);
        for (JsonElement invite : garden.getAsJsonArray("nonMembers")) {
            assertEquals("INVITED", Store.str(invite.getAsJsonObject(), "status"));
        }
        // find skips fragments that are being removed, so this returns null once the sheet is
        // dismissing.
        TestServer.idleUntil("sheet closed", () -> find(InviteMembersSubFragment.class) == null);

        // Opened again, the sheet shows them as invited.
        timeline.findViewById(R.id.invite_button).performClick();
        RecyclerView again = waitFor(InviteMembersSubFragment.class).requireView().findViewById(R.id.members_recycler_view);
        String invited = activity.getString(R.string.groups_invited);
        // The reopened sheet loads its members again, so the wait runs until at least one row
        // shows the invited label.
        TestServer.idleUntil("invited rows", () -> TestServer.withText(again, invited) != null);
        for (String member : new String[]{"Dora Kok", "Evan de Wit"}) {
            View row = TestServer.withText(again, member);
            // The climb goes from the name text up to its MemberCheckBoxView row, so the invited
            // label is looked up only within that member's row.
            while (!(row instanceof MemberCheckBoxView)) {
                row = (View) row.getParent();
            }
            assertNotNull(member, TestServer.withText(row, invited));
        }
    }

    @Test
    public void togglingNotificationsCreatesAndDeletesTheFollower() {
        RecyclerView list = openModule("ben@example.org", "Ben-pass1", null);
        openGroup(list, "Walkers").findViewById(R.id.notifications_button).performClick();
        View settings = waitFor(GroupNotificationSettingsFragment.class).requireView();
        View toggle = settings.findViewById(R.id.notification_switch);
        // The switch is disabled until the existing followers have been read, so a click before
        // that would be tested against an unknown state.
        TestServer.idleUntil("followers read", toggle::isEnabled);

        Store store = TestServer.start().store;
        toggle.performClick();
        // Waiting for the switch to be enabled again, as well as for one follower, lets the first
        // request finish before the second click.
        TestServer.idleUntil("follower", () -> store.where("followers", "module_id", "gmod-town-walkers").size() == 1 && toggle.isEnabled());
        // The follower record is tied to the signed-in account's membership in that community.
        assertEquals("m-ben-town", Store.str(store.where("followers", "module_id", "gmod-town-walkers").get(0), "membership_id"));
        toggle.performClick();
        TestServer.idleUntil("no follower", () -> store.where("followers", "module_id", "gmod-town-walkers").isEmpty());
    }

    /** Starts the account in Harbour Town and opens the groups module; returns its list. */
    private RecyclerView openModule(String email, String password, String membershipId) {
        // A community id is passed only together with a membership id. Otherwise both are null.
        activity = TestServer.startMain(email, password, membershipId != null ? "c-town" : null, membershipId);
        activity.openModule("mod-town-groups");
        // The module's list lives in GroupsModuleFragment, which waitFor finds only once it has a
        // view.
        RecyclerView list = waitFor(GroupsModuleFragment.class).requireView().findViewById(R.id.recycler_view);
        // Waiting for the sailing team row means that, for both accounts used here, every test
        // starts with my groups loaded.
        TestServer.idleUntil("my groups", () -> TestServer.withText(list, "Sailing team") != null);
        return list;
    }

    /** Opens the create sheet from the module's toolbar and names a team; returns the image step. */
    private View toImageStep(String name) {
        Toolbar toolbar = find(GroupsModuleFragment.class).requireView().findViewById(R.id.toolbar);
        // The create item is triggered through the toolbar menu, just as a tap on it would be.
        toolbar.getMenu().performIdentifierAction(R.id.create_group_item, 0);
        View step = waitFor(GroupNameFragment.class).requireView();
        ((EditText) step.findViewById(R.id.name_edit_text)).setText(name);
        // The team option makes the group's type TEAM, which is the only type storedGroup
        // searches.
        step.findViewById(R.id.team_option_view).performClick();
        step.findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        return waitFor(GroupImageFragment.class).requireView();
    }

    /**
     * Returns the first TEAM group whose name matches. get() throws NoSuchElementException when
     * none matches, which fails the test.
     */
    private static JsonObject storedGroup(String name) {
        return TestServer.start().store.where("groups", "type", "TEAM").stream()
                .filter(g -> name.equals(Store.str(g.getAsJsonObject("appendedGroup"), "name"))).findFirst().get();
    }

    /** Taps the group in the "my groups" row and waits for its timeline's actions. */
    private View openGroup(RecyclerView list, String name) {
        clickText(list, name);
        View timeline = waitFor(GroupTimelineFragment.class).requireView();
        // The action buttons become visible only once the group has loaded, so callers can click
        // leave, invite or notifications straight away.
        TestServer.idleUntil("group " + name, () -> timeline.findViewById(R.id.actions_view_group).getVisibility() == View.VISIBLE);
        return timeline;
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        // Both checks are needed: a fragment can be added before onCreateView, and then
        // requireView in callers would throw.
        TestServer.idleUntil(type.getSimpleName(), () -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    /** The added fragment of the type in the selected tab, searched through child fragments. */
    private <T extends Fragment> T find(Class<T> type) {
        // Only the selected tab's child fragments are searched. Sheets shown from a child manager
        // are found through the recursion.
        return find(activity.getSelectedFragment().getChildFragmentManager(), type);
    }

    /**
     * Depth-first in manager order, so the first match wins. Fragments that are being removed are
     * skipped, so waits for null end as soon as a dismissal starts.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        TestServer.clickText(root, text);
        // Idles the main looper so that the work posted by the click, such as transactions and
        // dialogs, has run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
