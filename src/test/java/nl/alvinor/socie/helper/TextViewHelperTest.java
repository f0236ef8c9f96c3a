package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TextViewHelperTest {

    @Test
    public void linkifiedTextKeepsLineBreaksAnchorsAndLinksUrlsAndEmail() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TextViewHelper.setLinkifiedText(view, "Hi <a href=\"https://a.org/x\">here</a>\nsee https://b.org or mail c@d.org");
        Spanned text = (Spanned) view.getText();
        assertTrue(text.toString().startsWith("Hi here\nsee"));
        Set<String> urls = new HashSet<>();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        assertTrue(urls.toString(), urls.contains("https://a.org/x"));
        assertTrue(urls.toString(), urls.contains("https://b.org"));
        assertTrue(urls.toString(), urls.contains("mailto:c@d.org"));
        assertEquals("here", text.subSequence(text.getSpanStart(text.getSpans(0, 7, URLSpan.class)[0]), 7).toString());
    }
}
