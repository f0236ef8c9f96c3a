/*
 * Robolectric tests of Anna's moments feed in Harbour Town against the stub server. The @Before
 * step signs in, opens the moments module and waits for the first page, so each test starts with
 * feedList holding the write-post row and ten moments. Tests work through the screen: sheets are
 * found by fragment tag, bottom-sheet options by label, and dialogs through ShadowDialog. Results
 * are checked on screen or read straight from server.store. Robolectric neither lays out views nor
 * changes window focus by itself, so layout() gives a view a 1080 by 1920 size and regainFocus()
 * toggles focus so that screens reload.
 */
package nl.alvinor.socie.module.sharemoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.stubserver.Store;
import nl.alvinor.socie.stubserver.StubServer;
import nl.alvinor.socie.util.UtilServer;

/**
 * The moments tab of Anna (Harbour Town), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    /**
     * Used to open the module, to query the store's moments and as the key for DataController's
     * update and advertisement settings.
     */
    private static final String MODULE_ID = "mod-town-moments";

    /**
     * The stub server returned by TestServer.start(); tests read and edit its store directly.
     */
    private StubServer server;
    private MainActivity activity;
    private RecyclerView feedList;

    @Before
    public void openMomentsTab() {
        server = TestServer.start();
        activity = TestServer.startMain("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        activity.openModule(MODULE_ID);
        feedList = screen().requireView().findViewById(R.id.view_moments);
        // More than 10 items means the write-post row plus at least ten moments.
        TestServer.idleUntil("the first page", () -> feedList.getAdapter().getItemCount() > 10);
        // Layout makes the visible rows real children, so feedList.getChildAt works in the tests.
        layout(feedList);
    }

    @After
    public void closeActivities() {
        TestServer.closeActivities();
    }

    @Test
    public void feedLoadsPageByPage() {
        // One write-post row plus a first page of ten moments.
        assertEquals(1 + 10, feedList.getAdapter().getItemCount());

        loadSecondPage();
    }

    @Test
    public void emptyPostIsRefusedAndAPhotoPostShowsOnTop() throws IOException {
        int moments = moments().size();
        // Child 0 is the write-post row.
        feedList.getChildAt(0).findViewById(R.id.write_post_text_view).performClick();
        Fragment empty = sheet(screen(), "ADD_MOMENT");
        // Saving an empty post shows the invalid-input toast and leaves the sheet open, so the
        // test dismisses it itself.
        empty.requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(activity.getString(R.string.common_post_invalid_input), toast.getText().toString());
        ((AddMomentBottomSheet) empty).dismiss();

        feedList.getChildAt(0).findViewById(R.id.write_post_photo_button).performClick();
        // The wait lasts until the tag resolves to a fragment other than the dismissed sheet,
        // because the old sheet can still be registered under "ADD_MOMENT".
        TestServer.idleUntil("a new sheet", () -> screen().getChildFragmentManager().findFragmentByTag("ADD_MOMENT") != empty);
        Fragment sheet = sheet(screen(), "ADD_MOMENT");
        // The first option of the picker sheet starts an activity for result. Robolectric records
        // it, and the test answers it with a temporary file.
        ViewGroup pickerOptions = latest(GenericBottomSheet.class).findViewById(R.id.generic_bottom_sheet_options);
        pickerOptions.getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File photo = File.createTempFile("boats", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are written so that the picked file is not empty.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x10});
        }
        // Delivers RESULT_OK with the file's URI, as the picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) sheet.requireView().findViewById(R.id.write_post_edit_text)).setText("Boats at dawn");
        sheet.requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        TestServer.idleUntil("the post", () -> !sheet.isAdded());
        // The post reaches the store: exactly one more moment in the module.
        assertEquals(moments + 1, moments().size());

        // After focus returns the feed reloads; the new post must be child 1, directly below the
        // write-post row, and show its media.
        regainFocus();
        TestServer.idleUntil("the post on top", () -> {
            layout(feedList);
            return "Boats at dawn".contentEquals(((TextView) feedList.getChildAt(1).findViewById(R.id.text_body)).getText());
        });
        assertEquals(View.VISIBLE, feedList.getChildAt(1).findViewById(R.id.widget_media).getVisibility());
    }

    @Test
    public void searchFindsASeededMoment() {
        RecyclerView results = search("festival");
        layout(results);
        // The first result's body begins with the seeded text.
        assertTrue(((TextView) results.getChildAt(0).findViewById(R.id.text_body)).getText().toString().startsWith("Harbour festival"));
    }

    @Test
    public void addEditAndDeleteAComment() {
        ListView comments = openComments("mo-town-13");
        TestServer.idleUntil("the comments list", () -> comments.getAdapter() != null);
        // The count before adding is also the index that the new comment gets, as the last item.
        int count = comments.getAdapter().getCount();

        // Clicking the comment field opens an "ADD_COMMENT" sheet in the screen's child fragment
        // manager.
        screen().requireView().findViewById(R.id.etComment).performClick();
        Fragment add = sheet(screen(), "ADD_COMMENT");
        ((EditText) add.requireView().findViewById(R.id.write_post_edit_text)).setText("Count me in");
        add.requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        TestServer.idleUntil("the comment", () -> !add.isAdded());
        regainFocus();
        TestServer.idleUntil("the new comment", () -> comments.getAdapter().getCount() == count + 1);

        commentOption(comments, count, R.string.common_edit);
        Fragment edit = sheet(screen(), "EDIT_COMMENT");
        EditText text = edit.requireView().findViewById(R.id.write_post_edit_text);
        // The text is replaced only after the sheet shows the stored comment, so the edit starts
        // from the loaded value.
        TestServer.idleUntil("the comment to edit", () -> "Count me in".contentEquals(text.getText()));
        text.setText("Count me in twice");
        edit.requireView().findViewById(R.id.bottom_sheet_toolbar_right).performClick();
        TestServer.idleUntil("the change", () -> !edit.isAdded());
        regainFocus();
        // The adapter item at the saved index is a Comment, and its body must have changed.
        TestServer.idleUntil("the changed comment", () -> "Count me in twice".equals(((Comment) comments.getAdapter().getItem(count)).body));

        commentOption(comments, count, R.string.common_remove);
        // Removal asks for confirmation in an AlertDialog; its positive button confirms.
        latest(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil("the removal", () -> comments.getAdapter().getCount() == count);
    }

    @Test
    public void addAndRemoveAReaction() {
        String momentId = "mo-town-12";
        ViewGroup reactions = momentView(momentId).findViewById(R.id.llEmojiWidget);
        TestServer.idleUntil("the reactions", () -> reactions.getChildCount() > 0);

        // The last reaction child opens a picker dialog, and clickFirstText clicks the first
        // clickable TextView in it, searching depth first.
        reactions.getChildAt(reactions.getChildCount() - 1).performClick();
        clickFirstText((ViewGroup) latest(Dialog.class).findViewById(android.R.id.content));
        // Waits for both exactly one like of Anna's in the store and an alpha of 1 on the
        // reactions row.
        TestServer.idleUntil("the reaction", () -> annasLikes(momentId) == 1 && reactions.getAlpha() == 1);
        TextView chip = reactions.getChildAt(0).findViewById(R.id.tvEmoji);
        // The first chip's content description ends with the "selected" string, marking Anna's own
        // reaction.
        assertTrue(chip.getContentDescription().toString().endsWith(activity.getString(R.string.common_selected)));

        // Clicking her selected chip again removes the like.
        reactions.getChildAt(0).performClick();
        TestServer.idleUntil("its removal", () -> annasLikes(momentId) == 0 && reactions.getAlpha() == 1);
    }

    @Test
    public void followThenUnfollow() {
        openComments("mo-town-12");
        Switch follow = screen().requireView().findViewById(R.id.switchFollow);
        // The switch only becomes visible once the follow state has loaded, and it starts off.
        TestServer.idleUntil("the follow state", () -> follow.getVisibility() == View.VISIBLE);
        assertFalse(follow.isChecked());

        follow.performClick();
        TestServer.idleUntil("the follow", () -> follow.isEnabled() && follow.isChecked());
        // Following creates exactly one follower entry for the moment in the store.
        assertEquals(1, server.store.where("followers", "moment_id", "mo-town-12").size());

        follow.performClick();
        TestServer.idleUntil("the unfollow", () -> follow.isEnabled() && !follow.isChecked());
        assertTrue(server.store.where("followers", "moment_id", "mo-town-12").isEmpty());
    }

    @Test
    public void aFailedPageOrRefreshLetsTheFeedGoOn() {
        // After two pages, the module is flagged for update and focus comes back; 1 + 10 rows show
        // that the reload replaced the list with the first page only.
        loadSecondPage();
        DataController.getInstance().setObjectIdToUpdate(MODULE_ID);
        regainFocus();
        TestServer.idleUntil("the first page again", () -> feedList.getAdapter().getItemCount() == 1 + 10);

        SwipeRefreshLayout swipe = screen().requireView().findViewById(R.id.swipe_refresh_share_moment);
        // Requests now go to the offline/ path of the stub server; the test then waits only for
        // the refresh spinner to stop.
        System.setProperty(UtilServer.HOST_PROPERTY, server.getBaseUrl() + "offline/");
        feedList.scrollToPosition(10);
        layout(feedList);
        swipe.setRefreshing(true);
        DataController.getInstance().setObjectIdToUpdate(MODULE_ID);
        regainFocus();
        TestServer.idleUntil("the failed refresh", () -> !swipe.isRefreshing());

        // TestServer.start() is called again before paging resumes. Each poll scrolls to the top
        // and back to position 10, so the list reaches its end again and asks for the next page.
        TestServer.start();
        TestServer.idleUntil("the second page", () -> {
            feedList.scrollToPosition(0);
            layout(feedList);
            feedList.scrollToPosition(10);
            layout(feedList);
            return feedList.getAdapter().getItemCount() > 1 + 10;
        });
    }

    @Test
    public void anEditedMomentBeyondTheLoadedListChangesNothing() {
        loadSecondPage();
        int rows = feedList.getAdapter().getItemCount();
        // Sends the edit screen's result for a moment that was inserted only in the store, not
        // loaded into the list; after a second of idling the row count must be unchanged.
        screen().onActivityResult(FragmentShareMoment.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("action_code", FragmentShareMoment.ACTION_CODE_EDITED).putExtra("moment_id", insertMoment("Posted elsewhere")));
        idleFor(1000);
        assertEquals(rows, feedList.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFeedWithAnAdvertisementKeepsItsWritePostRow() {
        // An empty adapter with an advertisement set for the module must still show the write-post
        // row first.
        DataController.getInstance().setAdvertisement(MODULE_ID, new Advertisement());
        AdapterShareMoment adapter = new AdapterShareMoment(new ArrayList<>());
        adapter.setAdvertisementModuleId(MODULE_ID);
        // The listener does nothing, because only the type of the first row is checked.
        adapter.setOnWritePostClickListener(hideKeyboard -> { });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layout(list);
        assertTrue(list.getChildAt(0) instanceof WritePostView);
    }

    @Test
    public void aVideoOfAMomentWithoutImagesIsShown() {
        // The moment has null images and one VIDEO file, and the media widget must still be
        // visible.
        Moment moment = VolleyFeedLoader.GSON.fromJson("{\"_id\": \"mo-video\", \"module_id\": \"" + MODULE_ID
                + "\", \"images\": null, \"files\": [{\"_id\": \"file-video\", \"type\": \"VIDEO\"}]}", Moment.class);
        WidgetShareMoment widget = new WidgetShareMoment(activity);
        widget.updateContents(moment);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_media).getVisibility());
    }

    @Test
    public void aPickedDocumentNoAppOpensGetsAToast() throws IOException {
        feedList.getChildAt(0).findViewById(R.id.write_post_text_view).performClick();
        Fragment sheet = sheet(screen(), "ADD_MOMENT");
        sheet.requireView().findViewById(R.id.add_document_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A temporary file with an unusual extension is picked, and the test expects no app to
        // open it.
        Uri notes = Uri.fromFile(File.createTempFile("notes", ".xyz"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(notes));

        // With checkActivities(true), Robolectric fails startActivity for an intent no activity
        // resolves, as a device would.
        shadowOf(activity.getApplication()).checkActivities(true);
        ((ViewGroup) sheet.requireView().findViewById(R.id.add_documents_view_group)).getChildAt(1).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(activity.getString(R.string.common_dialog_no_app_title), toast.getText().toString());
    }

    @Test
    public void editingAMomentWithoutAFilesListSaves() {
        // Sets "files" to JSON null on the stored moment before the feed row is long-pressed.
        server.store.get("moments", "mo-town-14").add("files", JsonNull.INSTANCE);
        momentView("mo-town-14").performLongClick();
        chooseOption(R.string.common_edit);
        Fragment edit = sheet(activity, "EDIT_MOMENT");
        TextView save = edit.requireView().findViewById(R.id.bottom_sheet_toolbar_right);
        // The save button showing its save text marks the moment as loaded into the edit sheet.
        TestServer.idleUntil("the moment to edit", () -> activity.getString(R.string.common_save).contentEquals(save.getText()));
        save.performClick();
        TestServer.idleUntil("the change", () -> !edit.isAdded());
    }

    @Test
    public void scrollingOnWhileASearchPageLoadsAsksForItOnce() {
        // "e" matches many bodies; the expected total is counted from the store, with bodies
        // lower-cased and null ones turned into "null".
        RecyclerView results = search("e");
        MomentsAdapter adapter = (MomentsAdapter) results.getAdapter();
        long matches = moments().stream().filter(moment -> String.valueOf(Store.str(moment, "body")).toLowerCase().contains("e")).count();

        layout(results);
        results.scrollToPosition(10);
        layout(results);
        // A one-pixel scroll up and back at position 10 fires the scroll listener twice while the
        // page loads. The count must still be min(20, matches), so the next page is requested
        // once. For example, 35 matches give 20, not 30.
        results.scrollBy(0, -1);
        results.scrollBy(0, 1);
        TestServer.idleUntil("the next page", () -> adapter.getMomentCount() > 10);
        idleFor(1000);
        assertEquals(Math.min(20, matches), adapter.getMomentCount());
    }

    /** Searches the feed from its toolbar; the results list once the first results are in. */
    private RecyclerView search(String text) {
        Toolbar toolbar = screen().requireView().findViewById(R.id.toolbar);
        // Runs the toolbar's search item as if it were tapped, which opens SearchMomentsFragment.
        toolbar.getMenu().performIdentifierAction(R.id.search_menu_item, 0);
        TestServer.idleUntil("the search screen", () -> screen() instanceof SearchMomentsFragment && screen().getView() != null);
        ((EditText) screen().requireView().findViewById(R.id.search_edit_text)).setText(text);
        RecyclerView results = screen().requireView().findViewById(R.id.moments_recycler_view);
        TestServer.idleUntil("the results", () -> results.getAdapter().getItemCount() > 0);
        return results;
    }

    /** Scrolls the feed to its end and waits until the second page (up to 20 moments) is in. */
    private void loadSecondPage() {
        // Position 10 is the last moment of the first page; laying it out makes the feed ask for
        // more.
        feedList.scrollToPosition(10);
        layout(feedList);
        // Two pages of ten at most: with 14 stored moments the wait ends at 1 + 14 = 15 rows.
        TestServer.idleUntil("the second page", () -> feedList.getAdapter().getItemCount() == 1 + Math.min(20, moments().size()));
    }

    /** A moment of Anna's, put straight into the server's store as if just posted elsewhere; its id. */
    private String insertMoment(String body) {
        JsonObject moment = new JsonObject();
        moment.addProperty("community_id", "c-town");
        moment.addProperty("module_id", MODULE_ID);
        moment.addProperty("membership_id", "m-anna-town");
        moment.addProperty("body", body);
        // Store.now() as the creation time makes it the newest moment.
        moment.addProperty("created", Store.now());
        // Empty arrays for the list fields.
        for (String list : new String[]{"images", "files", "mentionedMembershipIds"}) {
            moment.add(list, new JsonArray());
        }
        // Returns the _id that the store's insert puts on the stored object.
        return server.store.insert("moments", moment).get("_id").getAsString();
    }

    /** The moment's comments, opened from its comment count in the feed. */
    private ListView openComments(String momentId) {
        momentView(momentId).findViewById(R.id.tvComments).performClick();
        TestServer.idleUntil("the comments", () -> screen() instanceof FragmentComments && screen().getView() != null);
        return screen().requireView().findViewById(R.id.listView);
    }

    /** The feed row of a moment (the feed is newest first, after the write-post row). */
    private View momentView(String momentId) {
        List<JsonObject> moments = moments();
        // Sorting by the creation string in descending order matches the feed's newest-first
        // order, as long as those strings sort like times.
        moments.sort(Comparator.comparing((JsonObject moment) -> moment.get("created").getAsString()).reversed());
        int position = 1;
        // Position starts at 1 to step over the write-post row; an id that is not present ends in
        // an IndexOutOfBoundsException.
        while (!momentId.equals(moments.get(position - 1).get("_id").getAsString())) {
            position++;
        }
        feedList.scrollToPosition(position);
        layout(feedList);
        // Scrolling and layout make the row bound, so a holder exists for that adapter position.
        return feedList.findViewHolderForAdapterPosition(position).itemView;
    }

    private int annasLikes(String momentId) {
        int count = 0;
        for (JsonObject like : server.store.where("likes", "moment_id", momentId)) {
            // Counts only the likes made by Anna's town membership.
            count += "m-anna-town".equals(like.get("membership_id").getAsString()) ? 1 : 0;
        }
        return count;
    }

    private List<JsonObject> moments() {
        return server.store.where("moments", "module_id", MODULE_ID);
    }

    private void commentOption(ListView comments, int position, int label) {
        layout(comments);
        // Calls the long-click listener directly, passing the position as the row id; the view
        // comes from layout, so it must be on screen.
        comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(position), position, position);
        chooseOption(label);
    }

    /** Clicks the option with the label in the bottom sheet shown last. */
    private void chooseOption(int label) {
        ViewGroup options = latest(GenericBottomSheet.class).findViewById(R.id.generic_bottom_sheet_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView labelView = options.getChildAt(i).findViewById(R.id.bottom_sheet_option_label);
            if (activity.getString(label).contentEquals(labelView.getText())) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No option " + activity.getString(label));
    }

    /** The fragment on top of the selected tab. */
    private Fragment screen() {
        return activity.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static Fragment sheet(Fragment parent, String tag) {
        return sheet(parent.getChildFragmentManager(), tag);
    }

    private static Fragment sheet(FragmentActivity parent, String tag) {
        return sheet(parent.getSupportFragmentManager(), tag);
    }

    /**
     * Waits until a fragment with the tag has a view, then looks it up again to return it.
     */
    private static Fragment sheet(FragmentManager manager, String tag) {
        TestServer.idleUntil(tag, () -> {
            Fragment sheet = manager.findFragmentByTag(tag);
            return sheet != null && sheet.getView() != null;
        });
        return manager.findFragmentByTag(tag);
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        T found = null;
        // Returns the last dialog of that type that is still showing, in the order shown, or null
        // if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /**
     * Searches depth first and returns the click's result, or false if no clickable TextView
     * exists.
     */
    private static boolean clickFirstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.hasOnClickListeners()) {
                return child.performClick();
            }
            if (child instanceof ViewGroup && clickFirstText((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    /** The window gets focus back, as when a sheet closes; screens reload what was flagged. */
    private void regainFocus() {
        ShadowViewRootImpl root = Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl());
        // Losing and then regaining focus fires the focus-change callback even if the window
        // already had focus.
        root.callWindowFocusChanged(false);
        root.callWindowFocusChanged(true);
    }

    /** Idles the main looper for a while, for answers that change nothing on screen. */
    private static void idleFor(long millis) {
        // The deadline uses wall-clock time; idleUntil keeps running the looper until that time
        // has passed.
        long end = System.currentTimeMillis() + millis;
        TestServer.idleUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    private static void layout(View view) {
        // Exact measure specs force this size whatever the parent or layout parameters ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
