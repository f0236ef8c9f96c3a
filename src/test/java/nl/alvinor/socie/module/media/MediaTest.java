package nl.alvinor.socie.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import nl.alvinor.socie.ActPdfViewer;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TestServer;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;
import nl.alvinor.socie.stubserver.Store;

/**
 * The media module from MainActivity (anna, moderator in Harbour Town) against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = TestServer.startMain("anna@example.org", "anna-pass1", "c-town", "m-anna-town");
        activity.openModule("mod-town-media");
        TestServer.idleUntil("albums", () -> find(PageFragment.class) != null && list(find(PageFragment.class)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void pageListsSeededAlbumsAndFeeds() {
        RecyclerView.Adapter<?> adapter = list(find(PageFragment.class)).getAdapter();
        // Recent title, five albums, feed title, one feed.
        assertEquals(8, adapter.getItemCount());
        assertEquals(5, adapter.getItemViewType(7));
        assertNotNull(withText(activity.getWindow().getDecorView(), "Summer fair"));
    }

    @Test
    public void pdfOpensInThePdfViewerWithTheDownloadedBytes() throws IOException {
        MomentFile file = new MomentFile();
        file._id = "file-agenda";
        file.title = "Meeting agenda";
        file.fileType = "application/pdf";
        FileHelper.openFile(activity, file);

        Intent intent = TestServer.nextStartedActivity(activity);
        ActPdfViewer viewer = TestServer.launch(ActPdfViewer.class, intent);
        File cached = new File(viewer.getCacheDir(), "pdf-file-agenda.pdf");
        TestServer.idleUntil("pdf", cached::exists);
        assertTrue(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));
    }

    private static RecyclerView list(PageFragment page) {
        return page.requireView().findViewById(R.id.recycler_view);
    }

    /** The fragment of the type in the selected tab, searched through child fragments. */
    private <T extends Fragment> T find(Class<T> type) {
        return find(activity.getSelectedFragment().getChildFragmentManager(), type);
    }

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
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View view = withText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull("Nothing to click with " + text, view);
        view.performClick();
        idle(50);
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private static void swipe(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float y = fromY + (toY - fromY) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
