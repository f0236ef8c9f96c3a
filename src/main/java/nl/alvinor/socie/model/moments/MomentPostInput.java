/*
 * Input for posting a moment, with the same five fields as MomentPatchInput.
 */
package nl.alvinor.socie.model.moments;

import nl.alvinor.socie.model.nested.KeyId;

public class MomentPostInput {
    public KeyId[]        mentionedMembershipIds;
    public String         body;
    public String         group_id;
    public KeyId[]        images;
    public KeyId[]        files;
}
