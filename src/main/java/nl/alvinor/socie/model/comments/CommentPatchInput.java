package nl.alvinor.socie.model.comments;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * Body that edits a comment. Unset arrays stay null.
 */
public class CommentPatchInput {
    public String  body;
    public KeyId[] images;
    public KeyId[] mentionedMembershipIds;
}
