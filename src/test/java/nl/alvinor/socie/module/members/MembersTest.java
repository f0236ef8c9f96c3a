/*
 * Robolectric tests that drive MainActivity's members module against the stub server. Each test
 * signs in through TestServer.startMain and opens a module. It then clicks through the member
 * list, profiles, tabs and bottom sheets, and checks what the screen shows or what the server's
 * store holds. The helpers share the activity field, and top() always reads the primary navigation
 * fragment of the selected tab, so each helper acts on whatever screen is current. Each navigation
 * step is followed by settle() or an idleUntil wait, because fragment transactions and server
 * answers only take effect once the main looper runs.
 */
package nl.alvinor.socie.module.members;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.stubserver.Store;
import nl.alvinor.socie.util.UtilServer;

/** MainActivity's members module, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    /**
     * Assigned by openMembers or by a test that signs in itself; top(), openProfile and the sheet
     * helpers read it, so they only work after it is set.
     */
    private MainActivity activity;

    @After
    public void closeActivities() {
        // Runs after every test so no activity carries over into the next one.
        TestServer.closeActivities();
    }

    @Test
    public void memberListIsGroupedByTheModulesGroupBy() {
        openTownMembersAsAnna();

        // Each entry is a member's full name, or "# " plus the title for a section header row, as
        // built by memberRows.
        List<String> rows = memberRows();
        // Members without a subtitle come first, untitled; then a section per subtitle ("SUBTITLE").
        int firstHeader = rows.indexOf("# Board");
        assertEquals(Arrays.asList("# Board", "Anna Visser", "Dora Kok", "# Volunteers", "Evan de Wit", "Fay Peters"),
                rows.subList(firstHeader, rows.size()));
        // With no "#" anywhere before the first header, the untitled members are shown to get no
        // header row of their own.
        assertFalse(rows.subList(0, firstHeader).toString().contains("#"));

        // The search button replaces the top screen; settle lets that navigation commit before the
        // instanceof check.
        top().requireView().findViewById(R.id.search_button).performClick();
        settle();
        assertTrue(top() instanceof SearchMembershipsFragment);
        ((EditText) top().requireView().findViewById(R.id.search_edit_text)).setText("de w");
        RecyclerView results = top().requireView().findViewById(R.id.members_recycler_view);
        TestServer.idleUntil("search results", () -> results.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Evan de Wit"), names((AdapterMemberships) results.getAdapter()));
    }

    @Test
    public void aFailedMemberLoadStopsTheLoadingAnimation() {
        // The sign-in still uses the working host; only after it is the host property pointed at
        // an unused port, so the first request to fail is the module's member load.
        activity = TestServer.startMain("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        System.setProperty(UtilServer.HOST_PROPERTY, "http://localhost:1/"); // no server answers
        activity.openModule("mod-town-members");
        settle();
        // The member list is a child fragment of the top screen, so it is looked up among that
        // screen's children; get() throws if there is none.
        Fragment members = top().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentMemberships).findFirst().get();
        View loading = members.requireView().findViewById(R.id.loading_animation);
        // The test passes only once the loading animation is GONE, which shows that the failure
        // path also hides it.
        TestServer.idleUntil("the failed load", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void memberListRedrawsItsStickyHeaderWhenScrolled() {
        openTownMembersAsAnna();
        RecyclerView list = memberList();
        // Robolectric does no layout by itself, so the list is measured and laid out at 1080 by
        // 600 before it is drawn. Drawing before and after a 5-pixel scroll renders the sticky
        // header at two offsets. There are no assertions: the test passes when neither draw
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        list.scrollBy(0, 5);
        list.draw(canvas);
    }

    @Test
    public void districtsAndCirclesOnlyInAChurch() {
        openTownMembersAsAnna();
        // The town community shows two tabs; signing in as Carl in the church adds Districts and
        // Circles after them.
        assertEquals(Arrays.asList("Members", "Groups"), tabTitles());

        openMembers("carl@example.org", "Carl-pass1", "c-church", "m-carl-church", "mod-church-members");
        assertEquals(Arrays.asList("Members", "Groups", "Districts", "Circles"), tabTitles());

        TabLayout tabs = top().requireView().findViewById(R.id.tab_layout);
        // Index 2 is Districts in the order just asserted; the page is then found by its
        // "DISTRICT" group_type argument, not by its position.
        tabs.getTabAt(2).select();
        FragmentGroups districts = (FragmentGroups) waitForPage("DISTRICT");
        RecyclerView list = districts.requireView().findViewById(R.id.groups_recycler);
        TestServer.idleUntil("districts", () -> list.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        AdapterGroups adapter = (AdapterGroups) list.getAdapter();
        // Null items are skipped, and repeated names are kept once in the order first seen, so the
        // result is the distinct districts in list order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MembersModuleGroupResponse group = adapter.getItemAt(i, MembersModuleGroupResponse.class);
            if (group != null && !names.contains(group.appendedGroup.name)) {
                names.add(group.appendedGroup.name);
            }
        }
        assertEquals(Arrays.asList("North", "South"), names);
    }

    @Test
    public void profileShowsWhatPrivacyAllowsAndAHiddenProfileToasts() {
        openTownMembersAsAnna();

        openProfile("Evan de Wit");
        View profile = top().requireView();
        // The email address is shown, so the profile has loaded with the fields that Evan's
        // privacy allows.
        assertTrue(hasText(profile, "evan@example.org"));
        // Evan hides his phone numbers and street.
        assertFalse(hasText(profile, "010-5550202"));
        assertFalse(hasText(profile, "06-55500202"));
        // The postcode and town still show, so only the street part of the address is left out.
        assertTrue(hasText(profile, "1012 CD Harbour Town"));

        // Goes back to the list through the tab's NavController; settle lets the pop finish before
        // the rows are searched.
        activity.getSelectedFragment().getNavController().popBackStack();
        settle();
        // Fay's profile does not open: the click shows a toast whose text is read from the custom
        // text_toast view, and the top screen is still the member list.
        findRow(memberList(), "Fay Peters").performClick();
        settle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("This profile is hidden", ((TextView) toast.getView().findViewById(R.id.text_toast)).getText().toString());
        assertTrue(top() instanceof FragmentMemberList);
    }

    @Test
    public void editingTheOwnProfileChangesTheNextRead() {
        openTownMembersAsAnna();
        openProfile("Anna Visser");

        clickOption(openMoreSheet(), "Edit profile");
        settle();
        // The edit sheet is added to the activity's fragment manager, not to the tab's, so it is
        // looked up there by its type; get() throws if it is missing.
        BottomSheetEditMembershipSocie sheet = (BottomSheetEditMembershipSocie) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof BottomSheetEditMembershipSocie).findFirst().get();
        // The sheet's fields are found by view tag. The test waits until "about" holds the stored
        // text, so the edit starts from the loaded profile.
        EditText about = sheet.requireView().findViewWithTag("about");
        TestServer.idleUntil("the profile in the sheet", () -> about.getText().toString().equals("Chair of the board."));
        about.setText("Sails on Sundays.");
        ((EditText) sheet.requireView().findViewWithTag("city")).setText("Port Town");
        // The toolbar's right button saves, and the sheet removing itself marks the save as done.
        sheet.requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        TestServer.idleUntil("the sheet closing", () -> !sheet.isAdded());

        // The profile reads itself again.
        TestServer.idleUntil("the new profile", () -> hasText(top().requireView(), "Sails on Sundays."));
        // The address line joins street, postcode and city, so the new city appears inside the
        // full address that is read again.
        assertTrue(hasText(top().requireView(), "Market Square 1, 1011 AA Port Town"));
    }

    @Test
    public void actionsSheetForOwnAndOtherMembershipAndSaveContact() {
        openTownMembersAsAnna();

        openProfile("Anna Visser");
        // The own profile offers exactly these four options in this order. The latest dialog is
        // the sheet, and it is dismissed before going back to the list.
        assertEquals(Arrays.asList("Edit privacy", "Edit profile", "Report", "Unsubscribe"), optionLabels(openMoreSheet()));
        ShadowDialog.getLatestDialog().dismiss();
        activity.getSelectedFragment().getNavController().popBackStack();
        settle();

        openProfile("Dora Kok");
        Dialog sheet = openMoreSheet();
        // Another member's profile offers only saving the contact and reporting.
        assertEquals(Arrays.asList("Save contact", "Report"), optionLabels(sheet));
        clickOption(sheet, "Save contact");

        // Robolectric records the started intent instead of opening an app, so its action, type
        // and extras can be compared with Dora's profile data: name, both phones and email.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, intent.getType());
        assertEquals("Dora Kok", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("010-5550101", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("06-55500101", intent.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("dora@example.org", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void aChurchSuperiorSavesAFamilyMembersPrivacy() {
        openMembers("carl@example.org", "Carl-pass1", "c-church", "m-carl-church", "mod-church-members");
        openProfile("Rosa Mulder");
        clickOption(openMoreSheet(), "Edit privacy");
        settle();
        // The privacy sheet is registered on the activity's fragment manager under the tag
        // "PRIVACY_SETTINGS".
        PrivacySettingsFragment sheet = (PrivacySettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("PRIVACY_SETTINGS");
        View view = sheet.requireView();
        // Waiting for the loading animation to go ensures the switches show the loaded settings
        // before one of them is flipped.
        TestServer.idleUntil("privacy", () -> view.findViewById(R.id.loading_animation_view).getVisibility() == View.GONE);
        ViewGroup contact = view.findViewById(R.id.contact_information_group_view).findViewById(R.id.profile_data_view_group);
        contact.getChildAt(0).findViewById(R.id.privacy_switch).performClick(); // email address
        view.findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        TestServer.idleUntil("save", () -> !sheet.isAdded());

        // The save is checked in the stub server's store, not on screen: Rosa's stored privacy
        // must now mark emailAddress as HIDDEN.
        JsonObject privacy = TestServer.start().store.find("memberships", "m-rosa-church").getAsJsonObject("privacy");
        assertEquals("HIDDEN", Store.str(privacy, "emailAddress"));
    }

    @Test
    public void knltbPlayerProfileOfAClubMember() {
        // Anna signs in with her club membership, a third community, whose profiles offer the
        // player-profile option.
        openMembers("anna@example.org", "Anna-pass1", "c-club", "m-anna-club", "mod-club-members");
        openProfile("Jan de Vries");

        clickOption(openMoreSheet(), "View player profile");
        // The option opens KnltbPlayerFragment at once, and its player data arrives afterwards;
        // the test waits for the club name and then checks the number shown.
        assertTrue(top() instanceof KnltbPlayerFragment);
        TestServer.idleUntil("the player", () -> hasText(top().requireView(), "Lakeside Tennis Club"));
        assertTrue(hasText(top().requireView(), "6.8312"));
    }

    // ---- Helpers ----

    private void openTownMembersAsAnna() {
        openMembers("anna@example.org", "Anna-pass1", "c-town", "m-anna-town", "mod-town-members");
    }

    /**
     * Every test begins here: sign in, open the module, let the navigation commit, and require the
     * member list on top.
     */
    private void openMembers(String email, String password, String communityId, String membershipId, String moduleId) {
        activity = TestServer.startMain(email, password, communityId, membershipId);
        activity.openModule(moduleId);
        settle();
        assertTrue(top() instanceof FragmentMemberList);
    }

    /** The screen on top of the selected tab. */
    private Fragment top() {
        return activity.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void settle() {
        // Advances the paused main looper by 200 ms of simulated time and runs the tasks that fall
        // due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private List<String> tabTitles() {
        TabLayout tabs = top().requireView().findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A tab without text yields "null" through String.valueOf instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private Fragment waitForPage(String groupType) {
        // The one-element array lets the polling lambda pass the found page out.
        Fragment[] page = new Fragment[1];
        TestServer.idleUntil(groupType + " page", () -> {
            // Each poll settles first so the pager can create its pages. The last matching
            // fragment wins, and the page only counts once its view exists.
            settle();
            for (Fragment fragment : top().getChildFragmentManager().getFragments()) {
                if (fragment instanceof FragmentGroups && groupType.equals(fragment.requireArguments().getString("group_type"))) {
                    page[0] = fragment;
                }
            }
            return page[0] != null && page[0].getView() != null;
        });
        return page[0];
    }

    private RecyclerView memberList() {
        // Same array trick as waitForPage; the list counts only once it exists and its adapter has
        // at least one row.
        RecyclerView[] list = new RecyclerView[1];
        TestServer.idleUntil("the member list", () -> {
            settle();
            list[0] = top().requireView().findViewById(R.id.members_recycler_view);
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    /** Names, and "# title" for section titles. */
    private List<String> memberRows() {
        AdapterMemberships adapter = (AdapterMemberships) memberList().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Header rows are told apart by view type and hold a String title; all other rows hold
            // a MembersResponse.
            rows.add(adapter.getItemViewType(i) == AdapterMemberships.VIEW_TYPE_HEADER ? "# " + adapter.getItemAt(i, String.class)
                    : adapter.getItemAt(i, MembersResponse.class).appendedMembership.fullName);
        }
        return rows;
    }

    private static List<String> names(AdapterMemberships adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemAt(i, MembersResponse.class).appendedMembership.fullName);
        }
        return names;
    }

    private void openProfile(String name) {
        findRow(memberList(), name).performClick();
        settle();
        assertTrue(top() instanceof MembershipFragment);
        // The profile counts as loaded once the member's name is shown and membership_content is
        // visible; both are read again from top() on each poll.
        TestServer.idleUntil("the profile of " + name, () -> hasText(top().requireView(), name)
                && top().requireView().findViewById(R.id.membership_content).getVisibility() == View.VISIBLE);
    }

    private Dialog openMoreSheet() {
        // The more button shows the sheet as a dialog, and ShadowDialog returns the most recently
        // shown one.
        top().requireView().findViewById(R.id.membership_more_button).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> optionLabels(Dialog sheet) {
        ViewGroup options = sheet.findViewById(R.id.generic_bottom_sheet_options);
        List<String> labels = new ArrayList<>();
        // Labels are collected in display order, so assertions on them also check the order of the
        // options.
        for (int i = 0; i < options.getChildCount(); i++) {
            labels.add(((TextView) options.getChildAt(i).findViewById(R.id.bottom_sheet_option_label)).getText().toString());
        }
        return labels;
    }

    private static void clickOption(Dialog sheet, String label) {
        ViewGroup options = sheet.findViewById(R.id.generic_bottom_sheet_options);
        // The first option whose view tree contains the label is clicked and the looper settled;
        // if none matches, an AssertionError names the missing label.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (hasText(options.getChildAt(i), label)) {
                options.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No option " + label);
    }

    /** Lays the whole list out (all rows) and finds the row showing the text. */
    private static View findRow(RecyclerView list, String text) {
        // RecyclerView only creates children for rows inside its height, so an exact 20000-pixel
        // height lays out every row as a child that can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private static boolean hasText(View view, String text) {
        // TestServer.withText returns a matching view or null, so a non-null result means the text
        // is shown somewhere in the tree.
        return TestServer.withText(view, text) != null;
    }
}
