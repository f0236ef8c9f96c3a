/*
 * Checks StringHelper's text conversions: seconds to minutes and seconds, video links to an embed
 * URL, and capitalising the first letter.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

    @Test
    public void durationToTimePadsSecondsAndKeepsMinutesPastAnHour() {
        assertEquals("0:00", StringHelper.durationToTime(0));
        assertEquals("0:05", StringHelper.durationToTime(5));
        assertEquals("1:15", StringHelper.durationToTime(75));
        // Seconds are padded to two digits and minutes are not carried into hours: 3725 s is 62
        // min 5 s, giving "62:05".
        assertEquals("62:05", StringHelper.durationToTime(3725));
    }

    @Test
    public void youTubeUrlBecomesEmbedUrlAndOtherTextStays() {
        // The short and the watch form give the same embed URL with fixed query parameters.
        assertEquals("https://www.youtube.com/embed/abc-1?fullscreen=1&showinfo=0",
                StringHelper.getYouTubeUrl("https://youtu.be/abc-1"));
        assertEquals("https://www.youtube.com/embed/abc-1?fullscreen=1&showinfo=0",
                StringHelper.getYouTubeUrl("https://www.youtube.com/watch?v=abc-1"));
        // Text without a video link comes back unchanged.
        assertEquals("no video", StringHelper.getYouTubeUrl("no video"));
    }

    @Test
    public void capitalizeTitleCasesTheFirstLetterOnly() {
        assertEquals("Ann bee", StringHelper.capitalize("ann bee").toString());
        // A spannable input works too, a non-ASCII letter is upper-cased, and the rest stays as it
        // is.
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder("élan");
        assertEquals("Élan", StringHelper.capitalize(builder).toString());
        // An empty input stays empty.
        assertEquals("", StringHelper.capitalize("").toString());
    }
}
