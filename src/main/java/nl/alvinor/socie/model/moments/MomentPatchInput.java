/*
 * Input for changing a moment: body, group id, and KeyId arrays of mentions, images and files.
 */
package nl.alvinor.socie.model.moments;

import nl.alvinor.socie.model.nested.KeyId;

public class MomentPatchInput {
    public KeyId[]        mentionedMembershipIds;
    public String         body;
    public String         group_id;
    public KeyId[]        images;
    public KeyId[]        files;
}
