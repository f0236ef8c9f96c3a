/*
 * Input for posting a comment: the body, the id of the item it targets, and mentioned memberships
 * and images as KeyId arrays; any field left unset stays null.
 */
package nl.alvinor.socie.model.comments;

import nl.alvinor.socie.model.nested.KeyId;

public class CommentPostInput {
    public KeyId[]        mentionedMembershipIds;
    public String         group_id;
    public String         moment_id;
    public String         news_id;
    public String         photo_id;
    public String         document_id;
    public String         congratulatedMembership_id;
    public String         body;
    public KeyId[]        images;
}
