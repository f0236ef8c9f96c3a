/*
 * Exercises the media module and its full-screen viewer under Robolectric against the stub server.
 * setUp signs in with a moderator membership, opens the media module, and waits until the page
 * list has items, so every test starts on the album page. Tests open albums, pick files, send
 * synthetic touch events or recreate the activity, then check views or the stub Store. Time moves
 * only through idle, which advances the paused main looper. Background work is awaited by polling
 * with TestServer.idleUntil or by joining threads found from their stack traces. After
 * activity.recreate(), the activity field must be replaced through recreated so that find searches
 * the new view tree.
 */
package nl.alvinor.socie.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import nl.alvinor.socie.ActPdfViewer;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerVideoFragment;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;
import nl.alvinor.socie.stubserver.Store;

/**
 * The media module from MainActivity (anna, moderator in Harbour Town) against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Replaced after recreation and when a test starts another account, because find always
     * searches this activity's selected tab.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = TestServer.startMain("anna@example.org", "Anna-pass1", "c-town", "m-anna-town");
        activity.openModule("mod-town-media");
        // Both conditions are needed: the page fragment must exist before its list can be read,
        // and the list must have items before albums can be opened.
        TestServer.idleUntil("albums", () -> find(PageFragment.class) != null && list(find(PageFragment.class)).getAdapter().getItemCount() > 0);
    }

    @After
    public void closeActivities() {
        TestServer.closeActivities();
    }

    @Test
    public void pageListsSeededAlbumsAndFeeds() {
        RecyclerView.Adapter<?> adapter = list(find(PageFragment.class)).getAdapter();
        // Recent title, the page's albums (other tests may remove one), feed title, one feed.
        int albums = TestServer.start().store.where("media_albums", "page_id", "page-town-photos").size();
        // Positions: 0 is the recent title, 1 to albums are the albums, then the feed title, then
        // the feed. For example, four albums give seven items.
        assertEquals(albums + 3, adapter.getItemCount());
        // Position albums + 2 is the single feed row, which follows the feed title.
        assertEquals(5, adapter.getItemViewType(albums + 2));
        assertNotNull(TestServer.withText(activity.getWindow().getDecorView(), "Summer fair"));
    }

    @Test
    public void albumShowsItsPhotosAndInformation() {
        AlbumFragment album = openAlbum("Summer fair");
        // The photo list reaches four items once the album's photos have loaded.
        TestServer.idleUntil("photos", () -> photos(album).getAdapter().getItemCount() == 4);
        assertNotNull(TestServer.withText(album.requireView(), "Summer fair"));

        // The header's information button opens the album's information.
        clickText(album.requireView(), activity.getString(R.string.media_album_information));
        // The information fragment is found inside the selected tab's fragment tree, wherever it
        // was added.
        TestServer.idleUntil("information", () -> find(AlbumInformationFragment.class) != null);
        assertNotNull(TestServer.withText(find(AlbumInformationFragment.class).requireView(), "Stalls and music on the quay."));
    }

    @Test
    public void addedPhotoAppearsAndBecomesTheCover() throws IOException {
        AlbumFragment album = openAlbum("Winter market");
        Toolbar toolbar = album.requireView().findViewById(R.id.toolbar);
        // The add item becomes visible only after the album has loaded, so triggering it earlier
        // could do nothing.
        TestServer.idleUntil("album", () -> toolbar.getMenu().findItem(R.id.add_photos_item).isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.add_photos_item, 0);
        // The add action asks for a source in a dialog, and the gallery choice starts the picker
        // checked below.
        clickText(latestDialogView(), activity.getString(R.string.common_gallery));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File picture = new File(activity.getCacheDir(), "harbour.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Only the first bytes of a PNG signature are written. That gives the picked file
            // existing, image-like content for the upload.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The photo list growing to two items shows that the upload was added to the album.
        TestServer.idleUntil("uploaded photo", () -> photos(album).getAdapter().getItemCount() == 2);
        Store store = TestServer.start().store;
        // The cover is set in a separate step after the upload, so it is awaited on its own.
        TestServer.idleUntil("cover", () -> Store.str(store.get("media_albums", "album-winter"), "image_id") != null);
        assertEquals(1, store.where("uploads", "album_id", "album-winter").size());
        // Exactly one upload belongs to the album, and its id must be the album's image_id.
        assertEquals(Store.str(store.where("uploads", "album_id", "album-winter").get(0), "_id"),
                Store.str(store.get("media_albums", "album-winter"), "image_id"));
    }

    @Test
    public void removedAlbumLeavesThePage() throws Exception {
        AlbumFragment album = openAlbum("Old town archive");
        Toolbar toolbar = album.requireView().findViewById(R.id.toolbar);
        TestServer.idleUntil("album", () -> photos(album).getAdapter().getItemCount() == 2);

        // Opens the album's overflow menu dialog.
        toolbar.getMenu().performIdentifierAction(R.id.sub_menu_item, 0);
        clickText(latestDialogView(), activity.getString(R.string.common_remove));
        // The first click picks Remove in the menu, and the second confirms it in the dialog that
        // follows. latestDialogView returns the newest dialog each time.
        clickText(latestDialogView(), activity.getString(R.string.common_remove));
        TestServer.idleUntil("back on the page", () -> find(AlbumFragment.class) == null);

        // Coming back to the window reloads the page that the removal marked.
        Method focus = activity.getWindow().getDecorView().getViewTreeObserver().getClass()
                .getDeclaredMethod("dispatchOnWindowFocusChange", boolean.class);
        // dispatchOnWindowFocusChange is not public, so it is reached by reflection to run the
        // window-focus listeners as if the window had regained focus.
        focus.setAccessible(true);
        focus.invoke(activity.getWindow().getDecorView().getViewTreeObserver(), true);
        // After the reload, the list size must match the albums left in the Store, plus the three
        // fixed rows.
        TestServer.idleUntil("reloaded page", () -> list(find(PageFragment.class)).getAdapter().getItemCount() == 7);
        assertTrue(TestServer.start().store.find("media_albums", "album-archive") == null);
    }

    @Test
    public void viewerOpensAtTheTappedPhotoAndAFlingDismissesIt() {
        AlbumFragment album = openAlbum("Summer fair");
        TestServer.idleUntil("photos", () -> photos(album).findViewHolderForAdapterPosition(2) != null);
        photos(album).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The 100 ms idle lets the viewer dialog be shown and its pager settle.
        idle(100);

        // The viewer is a dialog fragment in the album's child manager, tagged MEDIA_VIEWER.
        MediaViewerFragment viewer = (MediaViewerFragment) album.getChildFragmentManager().findFragmentByTag("MEDIA_VIEWER");
        ViewPager2 pager = viewer.requireView().findViewById(R.id.view_pager);
        // Adapter position 2 in the photo list opens pager page 1, which the label shows as 2 of
        // 3.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(TestServer.withText(viewer.requireView(), activity.getString(R.string.media_index_of, "2", "3")));

        View image = currentPage(viewer).findViewById(R.id.foreground_image_view);
        // An upward swipe from y 400 to 100 in 50 ms is fast enough to count as a fling.
        swipe(image, 400, 100);
        idle(500);
        // After a dismissal, the dialog is either gone or no longer showing, and both are
        // accepted.
        assertTrue(viewer.getDialog() == null || !viewer.getDialog().isShowing());
    }

    @Test
    public void touchListenerTapDoubleTapAndDrag() {
        AlbumFragment album = openAlbum("Summer fair");
        TestServer.idleUntil("photos", () -> photos(album).findViewHolderForAdapterPosition(1) != null);
        photos(album).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        MediaViewerFragment viewer = (MediaViewerFragment) album.getChildFragmentManager().findFragmentByTag("MEDIA_VIEWER");
        View page = currentPage(viewer);
        ZoomableDraweeView image = page.findViewById(R.id.foreground_image_view);
        View overlay = page.findViewById(R.id.overlay_view_group);
        View background = page.findViewById(R.id.background_image_view);
        ViewPager2 pager = viewer.requireView().findViewById(R.id.view_pager);

        // A tap hides the overlays; the next brings them back.
        tap(image, 100, 100);
        // tap idles 100 ms, so two taps in a row fall inside the double-tap window. The 400 ms
        // idle lets a lone tap be confirmed as a single tap and the overlay fade finish.
        idle(400);
        assertEquals(0f, overlay.getAlpha(), 0.01f);
        tap(image, 100, 100);
        idle(400);
        assertEquals(1f, overlay.getAlpha(), 0.01f);

        // A double tap zooms to 2x and blocks paging; another goes back to 1x.
        tap(image, 100, 100);
        tap(image, 100, 100);
        idle(400);
        // Two taps in a row count as a double tap, which zooms to a scale of 2.
        assertEquals(2f, image.getZoomableController().getScaleFactor(), 0.01f);
        tap(image, 100, 100);
        tap(image, 100, 100);
        idle(400);
        assertEquals(1f, image.getZoomableController().getScaleFactor(), 0.01f);

        // A slow vertical drag moves the image, fades the background and stops paging; release resets.
        long down = SystemClock.uptimeMillis();
        // A hand-built gesture: moving 40 px every 500 ms is too slow for a fling, so it stays a
        // drag.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 100, 140, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, 100, 180, 0));
        assertTrue(image.getTranslationY() > 0);
        assertTrue(background.getAlpha() < 1f);
        assertFalse(pager.isUserInputEnabled());
        // Releasing after the drag must animate the image back to 0 and re-enable paging, which
        // the 400 ms idle allows.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 100, 180, 0));
        idle(400);
        assertEquals(0f, image.getTranslationY(), 0.01f);
        assertTrue(pager.isUserInputEnabled());
    }

    @Test
    public void pdfOpensInThePdfViewerWithTheDownloadedBytes() throws IOException {
        // A bare model with only an id, a title and a PDF type is enough for FileHelper.openFile
        // to choose the PDF viewer.
        MomentFile file = new MomentFile();
        file._id = "file-agenda";
        file.title = "Meeting agenda";
        file.fileType = "application/pdf";
        FileHelper.openFile(activity, file);

        // openFile starts an activity, and its intent is replayed into a launched ActPdfViewer.
        Intent intent = TestServer.nextStartedActivity(activity);
        ActPdfViewer viewer = TestServer.launch(ActPdfViewer.class, intent);
        // The viewer caches the download under a name built from the file id.
        File cached = new File(viewer.getCacheDir(), "pdf-file-agenda.pdf");
        TestServer.idleUntil("pdf", cached::exists);
        // ISO-8859-1 maps each byte to one char, so binary content survives and the header prefix
        // can be compared.
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));
    }

    @Test
    public void aMomentVideoOpensInTheViewerAndDownloads() {
        // A moment with a video, in Carl's church, whose moments no other test counts.
        TestServer.start().store.insert("moments", JsonParser.parseString("{\"_id\": \"mo-church-video\", \"community_id\": \"c-church\","
                + " \"module_id\": \"mod-church-moments\", \"membership_id\": \"m-carl-church\", \"body\": \"Choir rehearsal\", \"images\": [],"
                + " \"files\": [{\"_id\": \"file-choir\", \"type\": \"VIDEO\", \"fileType\": \"video/mp4\", \"extension\": \"mp4\", \"title\": \"choir.mp4\"}],"
                + " \"created\": \"2024-05-01T08:00:00.000Z\"}").getAsJsonObject());
        // Starts a second MainActivity for another account and community, replacing the one from
        // setUp.
        activity = TestServer.startMain("carl@example.org", "Carl-pass1", "c-church", "m-carl-church");
        activity.openModule("mod-church-moments");
        // The play label exists only once the video tile has been bound, and its parent is the
        // clickable tile.
        TestServer.idleUntil("the video tile", () -> activity.getSelectedFragment().requireView().findViewById(R.id.media_play_text_view) != null);
        ((View) activity.getSelectedFragment().requireView().findViewById(R.id.media_play_text_view).getParent()).performClick();
        // The 100 ms idle lets the viewer dialog be shown.
        idle(100);

        // Opened from the moments module, the viewer is in the activity's own manager, not an
        // album's child manager.
        MediaViewerFragment viewer = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("MEDIA_VIEWER");
        assertNotNull(currentPage(viewer).findViewById(R.id.player_view));
        viewer.requireView().findViewById(R.id.menu_button).performClick();
        clickText(latestDialogView(), activity.getString(R.string.common_download));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The single download request must target the URL that FileHelper builds for the video
        // file's id.
        assertEquals(FileHelper.getFileUrl("file-choir"), ((ShadowRequest) Shadow.extract(shadowOf(downloads).getRequest(0))).getUri().toString());
    }

    @Test
    public void albumInformationRecreatedBeforeItsImageArrives() throws Exception {
        AlbumFragment album = openAlbum("Summer fair");
        TestServer.idleUntil("photos", () -> photos(album).getAdapter().getItemCount() == 4);
        // Rotated while the image loads: the server answers under its store's lock, so the image
        // comes once the recreation is queued, and its post runs after the old view is gone.
        synchronized (TestServer.start().store) {
            // The local clickText helper would idle the looper, so TestServer.clickText is called
            // directly. Nothing runs on the main looper before the recreation is queued.
            TestServer.clickText(album.requireView(), activity.getString(R.string.media_album_information));
            // Executing the transaction creates the information fragment now, so its image request
            // starts while the Store lock is held.
            album.getParentFragmentManager().executePendingTransactions();
            activity.recreate();
        }
        // Once the lock is released, the threads running the fragment's code are joined, so their
        // result is posted before the looper is idled.
        awaitThreads(AlbumInformationFragment.class.getName());
        idle(100);
        // The old activity is gone after recreation, so find must use the new one.
        activity = recreated(activity);
        TestServer.idleUntil("information", () -> find(AlbumInformationFragment.class) != null);
        assertNotNull(TestServer.withText(find(AlbumInformationFragment.class).requireView(), "Stalls and music on the quay."));
    }

    @Test
    public void aRecreatedViewerStillShowsTheMenuOfItsPage() throws Exception {
        AlbumFragment album = openAlbum("Summer fair");
        TestServer.idleUntil("photos", () -> photos(album).findViewHolderForAdapterPosition(1) != null);
        photos(album).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);

        activity.recreate();
        idle(100);
        activity = recreated(activity);
        // The viewer is looked up again, because recreation rebuilt the album fragment and its
        // child fragments.
        MediaViewerFragment viewer = (MediaViewerFragment) find(AlbumFragment.class).getChildFragmentManager().findFragmentByTag("MEDIA_VIEWER");
        View menu = viewer.requireView().findViewById(R.id.menu_button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertNotNull(TestServer.withText(latestDialogView(), activity.getString(R.string.common_download)));
    }

    @Test
    public void aLocalVideoTheRetrieverCannotReadShowsWithoutDownload() throws InterruptedException {
        // The URI points at a cache file that is never written, and only its data source is needed
        // for the retriever.
        Uri video = FileProvider.getUriForFile(activity, "nl.alvinor.socie.fileprovider", new File(activity.getCacheDir(), "clip.mp4"));
        // Makes the retriever throw for this data source, imitating a video it cannot read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activity, video), new RuntimeException("setDataSource failed"));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] uncaught = new Throwable[1];
        // Records an uncaught exception from any thread instead of letting it crash, so the test
        // can assert there was none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try {
            MediaViewerFragment viewer = MediaViewerFragment.newInstance(video.toString());
            viewer.show(activity.getSupportFragmentManager(), "MEDIA_VIEWER");
            idle(100);
            // Joins the video fragment's background threads, or a thread dying of an exception,
            // before checking the recorded exception.
            awaitThreads(MediaViewerVideoFragment.class.getName());
            assertNull(uncaught[0]);

            viewer.requireView().findViewById(R.id.menu_button).performClick();
            clickText(latestDialogView(), activity.getString(R.string.common_download));
            // For a local URI, the download choice must not queue any DownloadManager request.
            assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        } finally {
            // Restores the previous handler even if an assertion failed.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * Every position is scrolled to first, so its view holder is bound before its text is read. An
     * AssertionError follows when no row shows the title.
     */
    private AlbumFragment openAlbum(String title) {
        RecyclerView list = list(find(PageFragment.class));
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && TestServer.withText(holder.itemView, title) != null) {
                holder.itemView.performClick();
                TestServer.idleUntil("album " + title, () -> find(AlbumFragment.class) != null && find(AlbumFragment.class).getView() != null);
                return find(AlbumFragment.class);
            }
        }
        throw new AssertionError("No album " + title);
    }

    private static RecyclerView list(PageFragment page) {
        return page.requireView().findViewById(R.id.recycler_view);
    }

    private static RecyclerView photos(AlbumFragment album) {
        return album.requireView().findViewById(R.id.photos_recycler_view);
    }

    private static View currentPage(MediaViewerFragment viewer) {
        ViewPager2 pager = viewer.requireView().findViewById(R.id.view_pager);
        // ViewPager2's FragmentStateAdapter tags each page fragment as "f" plus its item id, which
        // is how the current page is found.
        Fragment page = viewer.getChildFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem()));
        return page.requireView();
    }

    /** The fragment of the type in the selected tab, searched through child fragments. */
    private <T extends Fragment> T find(Class<T> type) {
        return find(activity.getSelectedFragment().getChildFragmentManager(), type);
    }

    /**
     * Depth-first in manager order, returning the first added match. Unlike the check in the
     * groups tests, a fragment that is being removed still counts while it is added.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static View latestDialogView() {
        // The 50 ms idle lets a dialog shown through a posted task be created before the latest
        // one is taken.
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    private static void clickText(View root, String text) {
        TestServer.clickText(root, text);
        // The 50 ms idle runs what the click posted, such as dialogs or transactions, before the
        // caller continues.
        idle(50);
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The trailing idle keeps consecutive taps 100 ms apart, which is within the double-tap
        // window.
        idle(100);
    }

    private static void swipe(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            // The swipe moves in four equal moves. For 400 to 100 these are 325, 250, 175 and 100,
            // 10 ms apart, followed by the up event at 50 ms.
            float y = fromY + (toY - fromY) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The activity that replaced old after old.recreate() and an idle, as on rotation. */
    private static MainActivity recreated(MainActivity old) throws ReflectiveOperationException {
        // Reads Robolectric's private controller field on the shadow. The controller's get()
        // returns the activity that the recreation created.
        Field controller = ShadowActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        return (MainActivity) ((ActivityController<?>) controller.get(shadowOf(old))).get();
    }

    /** Waits for the threads that run code of the class (or are dying of an uncaught exception). */
    private static void awaitThreads(String className) throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // A thread is joined once, for up to 10 s, as soon as any frame matches. Threads
                // that are dispatching an uncaught exception are also waited for.
                if (frame.getClassName().startsWith(className) || frame.getMethodName().equals("dispatchUncaughtException")) {
                    thread.getKey().join(10000);
                    break;
                }
            }
        }
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by the given time, running every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
