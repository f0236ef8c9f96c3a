/*
 * Checks, under Robolectric, that TagHelper turns @{id} placeholders into name spans and back, and
 * leaves ids with no matching membership as text. It also checks that inserting a picked member
 * creates a tag, and that cutting into that tag drops the mention.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.alvinor.socie.model.AppendedMembership;

@RunWith(RobolectricTestRunner.class)
public class TagHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tagsRoundTripBetweenPlaceholdersAndSpans() {
        AppendedMembership ben = new AppendedMembership();
        ben._id = "m-ben";
        ben.fullName = "Ben Smit";
        String body = "Thanks @{m-ben} and @{m-ben}, not @{m-gone}";

        Editable shown = TagHelper.getEditableTextWithTagSpans(context, body, new AppendedMembership[]{ben});
        assertEquals("Thanks @Ben Smit and @Ben Smit, not @{m-gone}", shown.toString());
        // Only the two @{m-ben} placeholders become spans; @{m-gone} has no membership in the
        // array, so it stays plain text.
        assertEquals(2, shown.getSpans(0, shown.length(), TagSpan.class).length);
        assertEquals(body, TagHelper.getTextWithTagPlaceholders(shown).toString());
        // Ben is tagged twice but counted once, so the mentioned ids come back without duplicates.
        assertEquals(1, TagHelper.getMentionedMembershipIds(shown).size());

        // Typing "@be" and picking Ben tags him; cutting into a tag turns it into plain text.
        Editable typed = new SpannableStringBuilder("Hi @be");
        // Range 3 to 6 covers "@be", which the tag replaces; the placeholder text below shows a
        // space is added after it.
        TagHelper.insertTag(context, typed, 3, 6, ben);
        assertEquals("Hi @{m-ben} ", TagHelper.getTextWithTagPlaceholders(typed).toString());
        // The tag reads "Hi @Ben Smit " (13 chars), so deleting indices 10 to 12 leaves "Hi @Ben
        // Sm ".
        typed.delete(typed.length() - 3, typed.length() - 1);
        TagHelper.removeBrokenTags(typed);
        assertEquals(0, TagHelper.getMentionedMembershipIds(typed).size());
    }
}
