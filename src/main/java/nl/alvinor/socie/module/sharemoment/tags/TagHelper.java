package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * Mentions of members in moment and comment texts. The server keeps a mention as the placeholder
 * "@{membership id}" in the body and sends the mentioned memberships along; the app shows it as
 * "@Full Name" under a TagSpan. Writing goes the other way: the spans become placeholders and
 * their ids the mentionedMembershipIds.
 */
public final class TagHelper {
    private static final String TAG = "TagHelper";

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("@\\{([^{}\\s]+)\\}");

    private TagHelper() {
    }

    /**
     * The text with every placeholder of a known membership replaced by its tag; other spans of
     * the text stay. A placeholder of an unknown membership stays as it is.
     */
    public static CharSequence getTextWithTagSpans(Context context, CharSequence text, AppendedMembership[] mentionedMemberships) {
        return replacePlaceholders(context, text, mentionedMemberships);
    }

    /**
     * As getTextWithTagSpans, as the editable text of a post or comment being edited.
     */
    public static Editable getEditableTextWithTagSpans(Context context, String text, AppendedMembership[] mentionedMemberships) {
        return replacePlaceholders(context, text, mentionedMemberships);
    }

    /**
     * The ids of the members tagged in the text, in text order, each once.
     */
    public static List<KeyId> getMentionedMembershipIds(CharSequence text) {
        List<KeyId> ids = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (TagSpan span : getTagSpans(text)) {
            String id = span.getMembership()._id;
            if (id != null && !seen.contains(id)) {
                seen.add(id);
                KeyId keyId = new KeyId();
                keyId.set_id(id);
                ids.add(keyId);
            }
        }
        return ids;
    }

    /**
     * The text with every tag replaced by its placeholder, as the server takes it.
     */
    public static CharSequence getTextWithTagPlaceholders(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        List<TagSpan> spans = getTagSpans(builder);
        // From the end, so the earlier spans' positions stay valid.
        for (int i = spans.size() - 1; i >= 0; i--) {
            TagSpan span = spans.get(i);
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.replace(start, end, "@{" + span.getMembership()._id + "}");
        }
        return builder;
    }

    /**
     * Replaces text[start, end) (the typed "@na") with the member's tag and a space.
     */
    public static void insertTag(Context context, Editable text, int start, int end, AppendedMembership membership) {
        String label = getLabel(membership);
        text.replace(start, end, label + " ");
        text.setSpan(new TagSpan(membership, getTagColor(context)), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Drops the span of every tag whose text no longer reads "@Full Name", so a partly deleted
     * tag becomes plain text.
     */
    public static void removeBrokenTags(Editable text) {
        for (TagSpan span : getTagSpans(text)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (!text.subSequence(start, end).toString().equals(getLabel(span.getMembership()))) {
                text.removeSpan(span);
            }
        }
    }

    private static SpannableStringBuilder replacePlaceholders(Context context, CharSequence text, AppendedMembership[] mentionedMemberships) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (mentionedMemberships == null || mentionedMemberships.length == 0) {
            return builder;
        }
        int color = getTagColor(context);
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(builder.toString());
        List<int[]> ranges = new ArrayList<>();
        List<AppendedMembership> memberships = new ArrayList<>();
        while (matcher.find()) {
            AppendedMembership membership = find(mentionedMemberships, matcher.group(1));
            if (membership != null) {
                ranges.add(new int[]{matcher.start(), matcher.end()});
                memberships.add(membership);
            }
        }
        for (int i = ranges.size() - 1; i >= 0; i--) {
            int[] range = ranges.get(i);
            String label = getLabel(memberships.get(i));
            builder.replace(range[0], range[1], label);
            builder.setSpan(new TagSpan(memberships.get(i), color), range[0], range[0] + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static AppendedMembership find(AppendedMembership[] memberships, String id) {
        for (AppendedMembership membership : memberships) {
            if (membership != null && membership._id != null && membership._id.equalsIgnoreCase(id)) {
                return membership;
            }
        }
        return null;
    }

    private static List<TagSpan> getTagSpans(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return new ArrayList<>();
        }
        Spanned spanned = (Spanned) text;
        TagSpan[] spans = spanned.getSpans(0, spanned.length(), TagSpan.class);
        Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        return new ArrayList<>(Arrays.asList(spans));
    }

    private static String getLabel(AppendedMembership membership) {
        return "@" + (membership.fullName != null ? membership.fullName : "");
    }

    private static int getTagColor(Context context) {
        return ContextCompat.getColor(context, R.color.txtBlue);
    }
}
