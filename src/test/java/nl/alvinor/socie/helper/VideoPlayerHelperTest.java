/*
 * Checks that VideoPlayerHelper's full-screen video dialog hands control back to the WebView when
 * back is pressed. A fragment with the document layout is attached and the helper is given a
 * YouTube URL. The test calls the WebChromeClient's onShowCustomView as the WebView does when a
 * video goes full screen. It then presses back in the dialog and expects the WebView's hide
 * callback to have run.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.alvinor.socie.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerHelperTest {

    /** Back closes the full-screen YouTube video, and the WebView is told its custom view is gone. */
    @Test
    public void backFromFullScreenEndsTheWebViewsFullScreen() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment document = new Fragment(R.layout.document_fragment);
        // commitNow makes the fragment's view exist before init looks up the WebView.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, document).commitNow();
        new VideoPlayerHelper(document).init("https://www.youtube.com/watch?v=abc-1");

        WebView webView = document.requireView().findViewById(R.id.videoWebView);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        boolean[] hidden = {false};
        // The callback records whether the custom view was reported as hidden.
        client.onShowCustomView(new View(activity), () -> hidden[0] = true);
        // Runs the posted work so the dialog fragment is added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen dialog is added to the fragment's child fragment manager under this tag.
        DialogFragment fullScreen = (DialogFragment) document.getChildFragmentManager().findFragmentByTag("WEB_VIDEO_FRAGMENT");
        fullScreen.requireDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hidden[0]);
    }
}
