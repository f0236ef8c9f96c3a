/*
 * Drives the documents, news and overview modules inside MainActivity under Robolectric, against
 * the stub server reached through TestServer. Each test logs in, opens a module by id and waits
 * until its page pager holds the expected number of pages. It then finds the list on the current
 * page and checks titles, comment counts and the step into ArticleFragment, DocumentFragment or
 * the PDF viewer. Because content arrives asynchronously, waits go through TestServer.idleUntil,
 * often moving the main looper's clock in 20 ms steps so that frames and layout can run. Shared
 * helpers walk the view tree, skipping ViewPager2 pages that are not current, and read the
 * selected tab's child fragment manager.
 */
package nl.alvinor.socie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nl.alvinor.socie.ActPdfViewer;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.module.news.ArticleFragment;
import nl.alvinor.socie.module.overview.DocumentWidget;
import nl.alvinor.socie.module.overview.NewsItemWidget;
import nl.alvinor.socie.util.UtilServer;

/** Documents, news and the overview, from MainActivity against the stub server (seed-docs.json). */
@RunWith(RobolectricTestRunner.class)
public class DocsTest {

    /**
     * JUnit runs this after every test, failed ones included, and hands the cleanup to
     * TestServer.closeActivities.
     */
    @After
    public void closeActivities() {
        TestServer.closeActivities();
    }

    @Test
    public void newsListsThePageArticlesAndAnEmptyPageSaysSo() {
        // Logs in, opens the news module, then waits until its pager holds two pages.
        MainActivity activity = open("mod-town-news");
        ViewPager2 pages = pagerWithPages(activity, 2);

        // Waits until the first page's list holds three articles with at least two rows laid out;
        // getChildAt(0) would be null before layout.
        RecyclerView list = list(pages, 3);
        assertEquals("The bridge reopens", text(list.getChildAt(0), R.id.news_title_text_view));
        // A single comment uses the singular text.
        assertEquals("1 comment", text(list.getChildAt(0), R.id.news_comments_text_view));

        // The switch is made without a smooth scroll. The second page then loads its articles, so
        // the wait advances the clock until its no-results view is shown.
        pages.setCurrentItem(1, false);
        TestServer.idleUntil("the empty page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // findVisible skips the ViewPager2 pages that are not current, so this can only find
            // the empty view of page 1, never one left on page 0.
            View empty = findVisible(pages, R.id.no_results_view);
            return empty != null && empty.getVisibility() == View.VISIBLE;
        });
        assertEquals("No news yet", text(findVisible(pages, R.id.no_results_view), R.id.no_results_text_view));
    }

    @Test
    public void articlesOpenAtTheTappedOneAndSwipe() {
        MainActivity activity = open("mod-town-news");
        // Two pages, with three articles on the first one.
        RecyclerView list = list(pagerWithPages(activity, 2), 3);

        // Tapping the second row opens ArticleFragment at index 1, with all three of the page's
        // articles in its pager.
        list.getChildAt(1).performClick();
        ArticleFragment articles = top(activity, ArticleFragment.class);
        ViewPager2 pager = articles.requireView().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Market moves to the quay", currentTitle(articles, pager));

        // Jumping to index 2 and idling lets the third article's fragment resume, which
        // currentTitle needs in order to find it.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Regatta results", currentTitle(articles, pager));
    }

    @Test
    public void aNewsPageWhoseArticlesFailStopsLoading() {
        ViewPager2 pages = pagerWithPages(open("mod-town-news"), 2);
        list(pages, 3);
        System.setProperty(UtilServer.HOST_PROPERTY, "http://localhost:1/"); // no server answers
        // With the host property redirected, loading page 1's articles fails. The wait passes once
        // the current page shows its swipe-refresh layout and no loading animation remains.
        pages.setCurrentItem(1, false);
        TestServer.idleUntil("the failed page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return findVisible(pages, R.id.swipe_refresh_layout) != null && findVisible(pages, R.id.loading_animation_view) == null;
        });
    }

    @Test
    public void overviewShowsTheSeededWidgetsAndOpensANewsItem() {
        MainActivity activity = open("mod-town-overview");
        ViewGroup widgets = activity.getSelectedFragment().requireView().findViewById(R.id.widgets_view_group);
        // Widgets are added only after the overview data arrives, so any child at all marks the
        // end of the load.
        TestServer.idleUntil("the overview widgets", () -> widgets.getChildCount() > 0);

        // News, document, Ben's groups, advertisement and feed.
        assertEquals(5, widgets.getChildCount());
        assertTrue(widgets.getChildAt(0) instanceof NewsItemWidget);
        assertTrue(widgets.getChildAt(1) instanceof DocumentWidget);
        assertEquals("House rules", text(widgets.getChildAt(1), R.id.document_title_text_view));
        // One comment: the singular text.
        assertEquals("1 comment", text(widgets.getChildAt(1), R.id.document_comments_text_view));
        // The third widget holds its own RecyclerView of the user's groups.
        RecyclerView groups = widgets.getChildAt(2).findViewById(R.id.recycler_view);
        assertEquals("Sailing team", text(groups.getChildAt(0), R.id.name_text_view));
        assertEquals(View.VISIBLE, widgets.getChildAt(3).findViewById(R.id.advertisement_view_group).getVisibility());
        assertEquals("Harbour Town on Flickr", text(widgets.getChildAt(4), R.id.feed_name_text));

        // Tapping the news widget opens ArticleFragment with only that one article in its pager,
        // unlike the news list, which passes the whole page.
        widgets.getChildAt(0).performClick();
        ArticleFragment articles = top(activity, ArticleFragment.class);
        ViewPager2 pager = articles.requireView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getItemCount());
        assertEquals("The bridge reopens", currentTitle(articles, pager));
    }

    @Test
    public void documentsListThePageNewestFirstWithCommentCounts() {
        MainActivity activity = open("mod-town-documents");
        // The documents module also has two pages; its first page lists two documents.
        RecyclerView list = list(pagerWithPages(activity, 2), 2);

        assertEquals("House rules", text(list.getChildAt(0), R.id.document_title_text_view));
        assertEquals("Budget 2024", text(list.getChildAt(1), R.id.document_title_text_view));
        // No comments: the plural text with the number.
        assertEquals("0 comments", text(list.getChildAt(1), R.id.document_comments_text_view));
    }

    @Test
    public void aDocumentOpensWithItsFilesAndAPdfGoesToThePdfViewer() {
        MainActivity activity = open("mod-town-documents");
        RecyclerView list = list(pagerWithPages(activity, 2), 2);

        // Tapping the first row opens DocumentFragment for that document; top() idles the looper
        // before its view is read.
        list.getChildAt(0).performClick();
        View view = top(activity, DocumentFragment.class).requireView();
        assertEquals("House rules", text(view, R.id.tvTitle));
        // Edited, so the last-modified line shows; one comment takes the singular text.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvModified).getVisibility());
        assertEquals("1 comment", text(view, R.id.tvComments));
        // The image count view shows the number with a leading plus sign.
        assertEquals("+2", text(view, R.id.tvImageCount));
        // File counts use the plural text with the number for two files.
        assertEquals("2 files", text(view, R.id.tvFiles));
        ViewGroup files = view.findViewById(R.id.llFiles);
        assertEquals(2, files.getChildCount());

        // Each file item is clicked through its inner llFile view. A PDF starts ActPdfViewer with
        // the file's own title as the title extra, which differs from the document title.
        files.getChildAt(0).findViewById(R.id.llFile).performClick();
        Intent next = TestServer.nextStartedActivity(activity);
        assertEquals(ActPdfViewer.class.getName(), next.getComponent().getClassName());
        assertEquals("House rules 2024", next.getStringExtra("title"));
    }

    @Test
    public void aDocumentNotYetLoadedIsFetched() {
        MainActivity activity = open("mod-town-documents");
        pagerWithPages(activity, 2);
        // Navigates straight to DocumentFragment by module, page and document ids, for a document
        // the list has not loaded. The fragment therefore fetches it, and the title stays empty
        // until the fetch ends.
        Bundle arguments = new Bundle();
        arguments.putString("module_id", "mod-town-documents");
        arguments.putString("page_id", "pg-town-docs-minutes");
        arguments.putString("document_id", "doc-town-minutes-march");
        NavigationHelper.navigate(activity, R.id.document_fragment, arguments);

        View view = top(activity, DocumentFragment.class).requireView();
        TestServer.idleUntil("the fetched document", () -> text(view, R.id.tvTitle).length() > 0);
        assertEquals("Minutes of March", text(view, R.id.tvTitle));
        // Never edited: no last-modified line.
        assertEquals(View.GONE, view.findViewById(R.id.tvModified).getVisibility());
        assertEquals("0 comments", text(view, R.id.tvComments));
        assertEquals("1 file", text(view, R.id.tvFiles));
    }

    /**
     * Logs in through TestServer.startMain, opens the module by id and idles once, so the module's
     * fragment exists before callers look up its views.
     */
    private static MainActivity open(String moduleId) {
        MainActivity activity = TestServer.startMain("ben@example.org", "Ben-pass1");
        activity.openModule(moduleId);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the selected tab's ViewPager2 once its adapter is set and reports exactly count
     * pages; any other count keeps the wait going.
     */
    private static ViewPager2 pagerWithPages(MainActivity activity, int count) {
        ViewPager2 pager = activity.getSelectedFragment().requireView().findViewById(R.id.view_pager);
        TestServer.idleUntil("the module's pages", () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == count);
        return pager;
    }

    /** The list of the pager's current page, once it holds count items (the first two laid out). */
    private static RecyclerView list(ViewPager2 pager, int count) {
        // A one-element array lets the lambda hand back the found list, because a lambda can only
        // capture effectively final locals.
        RecyclerView[] found = new RecyclerView[1];
        TestServer.idleUntil(count + " rows", () -> {
            // Layout runs on frames, which come only as the clock moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The cast assumes the id names a RecyclerView. findVisible returns null until the
            // current page shows one, so the wait simply continues.
            found[0] = (RecyclerView) findVisible(pager, R.id.recycler_view);
            return found[0] != null && found[0].getAdapter().getItemCount() == count && found[0].getChildCount() > 1;
        });
        return found[0];
    }

    /**
     * Idles, then takes the primary navigation fragment of the selected tab's child fragment
     * manager, which is the screen on top. If that fragment is of another type or null, the
     * assertion message carries its string form.
     */
    private static <T extends Fragment> T top(MainActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(fragment), type.isInstance(fragment));
        return type.cast(fragment);
    }

    /**
     * ViewPager2 resumes only its current page, so the first FragmentArticle that is resumed and
     * has a view is the article on screen. When none qualifies, the error names the pager's
     * current index.
     */
    private static String currentTitle(ArticleFragment articles, ViewPager2 pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : articles.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentArticle && fragment.isResumed() && fragment.getView() != null) {
                return text(fragment.getView(), R.id.article_title_text_view);
            }
        }
        throw new AssertionError("No article shown at " + pager.getCurrentItem());
    }

    /** The first shown view with the id under root (pages of a ViewPager2 that are not current are skipped by their position). */
    private static View findVisible(View root, int id) {
        // A match counts only when isShown is true, so views that are gone, or sit under a hidden
        // parent, are passed over.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Inside the RecyclerView that a ViewPager2 wraps, a child whose adapter position
                // differs from the current item is skipped. For example, with current item 1, the
                // page at position 0 is not searched, even though it is still attached.
                if (root instanceof RecyclerView && root.getParent() instanceof ViewPager2
                        && ((RecyclerView) root).getChildAdapterPosition(child) != ((ViewPager2) root.getParent()).getCurrentItem()) {
                    continue;
                }
                View found = findVisible(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        // No shown view with that id lies under root.
        return null;
    }

    /**
     * Throws a NullPointerException when the id is missing, and a ClassCastException when the view
     * is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aFileClickedBeforeARotationDownloadsOnTheGrant() {
        // A MainActivity with its own controller, to recreate it as a rotation does.
        ActivityController<MainActivity> controller = TestServer.track(Robolectric.buildActivity(MainActivity.class,
                TestServer.startMain("ben@example.org", "Ben-pass1").getIntent())).setup();
        // The module is opened on the controller's activity, so recreate() acts on the screen that
        // holds the click.
        controller.get().openModule("mod-town-documents");
        list(pagerWithPages(controller.get(), 2), 2).getChildAt(0).performClick();
        ViewGroup files = top(controller.get(), DocumentFragment.class).requireView().findViewById(R.id.llFiles);
        // Tapping the file triggers the storage permission step; the download is checked only
        // after the grant is delivered below.
        files.getChildAt(0).findViewById(R.id.llFile).performClick();

        // Rotated while the storage permission prompt is open: the grant reaches the new screen.
        controller.recreate();
        // Idling after recreate lets the new activity restore its navigation, so top() finds a
        // DocumentFragment on the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The grant is delivered by hand to the recreated DocumentFragment. It can start the
        // download only if the file clicked before the rotation survives the recreation.
        top(controller.get(), DocumentFragment.class).onRequestPermissionsResult(DownloadHelper.REQUEST_CODE_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow counts enqueued requests; exactly one means the
        // file was queued once.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
