/*
 * Small string utilities: joining two texts with a line break, formatting seconds as m:ss, turning
 * YouTube links into embed URLs, checking URLs and capitalising the first character.
 */
package nl.alvinor.socie.helper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

    /**
     * When one side is null or empty, the other is returned trimmed. When both have text, only the
     * second part is trimmed, so (" a", "b ") gives " a\nb". Two null values give an empty string.
     */
    public static String addLineBreak(String one, String two) {
        String result;
        if ((one == null || one.length() == 0) && two != null)
            result = two.trim();
        else if ((two == null || two.length() == 0) && one != null)
            result = one.trim();
        else if (one != null && two != null) {
            result = one + "\n" + two.trim();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Formats a count of seconds: 7 gives 0:07 and 45 gives 0:45. For 125, the 5 seconds are split
     * off, leaving 120, which is 2 minutes, so the result is 2:05. Minutes are not split into
     * hours.
     */
    public static String durationToTime(int duration) {
        if (duration == 0)
            return "0:00";
        else {
            if (duration < 10)
                return "0:0" + duration;
            else {
                if (duration < 60) return "0:" + duration;
                else {
                    int seconds = duration % 60;
                    duration = duration - seconds;
                    int minutes = duration / 60;
                    if (seconds < 10)
                        return minutes + ":0" + seconds;
                    else
                        return minutes + ":" + seconds;
                }
            }
        }
    }

    /**
     * The pattern takes the run of word characters and dashes after v/, be/, ?v=, &v= or embed/.
     * Without a match, the input is returned unchanged.
     */
    public static String getYouTubeUrl(String url) {
        String pattern = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            if (!TextUtils.isEmpty(matcher.group(0))) {
                return "https://www.youtube.com/embed/" + matcher.group(0) + "?fullscreen=1&showinfo=0";
            }
        }

        return url;
    }

    /**
     * A URL is valid only when both URL parsing and URI conversion succeed. Any exception,
     * including one from a null input, gives false.
     */
    public static boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A SpannableStringBuilder is changed in place so that its spans survive. Any other sequence
     * is replaced by a new String, which drops its spans.
     */
    public static CharSequence capitalize(CharSequence sequence) {
        if (sequence != null && sequence.length() > 0) {
            if (sequence instanceof SpannableStringBuilder) {
                SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) sequence;
                spannableStringBuilder.replace(0, 1,
                        String.valueOf(Character.toTitleCase(spannableStringBuilder.charAt(0))));
                sequence = spannableStringBuilder;
            } else {
                sequence = String.valueOf(Character.toTitleCase(sequence.charAt(0)))
                        + sequence.subSequence(1, sequence.length());
            }
        }

        return sequence;
    }
}
