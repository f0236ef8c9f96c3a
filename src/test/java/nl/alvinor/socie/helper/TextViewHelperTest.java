/*
 * Checks TextViewHelper on Robolectric views. setLinkifiedText must turn HTML anchors, bare URLs
 * and email addresses into URLSpans and keep newlines. showKeyboard must hold the soft keyboard
 * back until the window gains focus, and show it only that one time.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TextViewHelperTest {

    @Test
    public void linkifiedTextKeepsLineBreaksAnchorsAndLinksUrlsAndEmail() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // One text mixes an anchor, a newline, a bare URL and an email, so every kind of link is
        // checked together.
        TextViewHelper.setLinkifiedText(view, "Hi <a href=\"https://a.org/x\">here</a>\nsee https://b.org or mail c@d.org");
        Spanned text = (Spanned) view.getText();
        // The tags are stripped and the newline stays a line break.
        assertTrue(text.toString().startsWith("Hi here\nsee"));
        Set<String> urls = new HashSet<>();
        // The span URLs go into a set, so their order is not assumed.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        assertTrue(urls.toString(), urls.contains("https://a.org/x"));
        assertTrue(urls.toString(), urls.contains("https://b.org"));
        // An email address becomes a mailto link.
        assertTrue(urls.toString(), urls.contains("mailto:c@d.org"));
        // "Hi here" is 7 characters, and the first span starts where "here" starts, so the anchor
        // span begins at its label.
        assertEquals("here", text.subSequence(text.getSpanStart(text.getSpans(0, 7, URLSpan.class)[0]), 7).toString());
    }

    /** Outside MainActivity the keyboard comes with the next window focus, and only that once. */
    @Test
    public void showKeyboardOnceOnWindowFocus() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText text = new EditText(activity);
        activity.setContentView(text);
        TextViewHelper.showKeyboard(text);
        // The shadow lets the test fire window focus changes directly.
        ShadowViewRootImpl root = Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl());
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);

        // The first focus gain, followed by running the main looper, shows the keyboard.
        root.callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // After hiding the keyboard, focus is lost and gained again; the keyboard must stay hidden
        // because the request held only for one focus.
        keyboard.hideSoftInputFromWindow(text.getWindowToken(), 0);
        root.callWindowFocusChanged(false);
        root.callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
