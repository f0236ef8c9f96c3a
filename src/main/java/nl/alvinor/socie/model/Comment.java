/*
 * A comment whose public fields are read and written directly: ids tying it to a community,
 * membership and group and to the moment, news, module, photo or document it belongs to, plus its
 * body text, likes, mentions and images.
 */
package nl.alvinor.socie.model;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Comment extends AbstractSavableObject {
    public String                community_id;
    public String                membership_id;
    public String                group_id;
    public String                moment_id;
    public String                news_id;
    public String                module_id;
    public String                photo_id;
    public String                document_id;
    public String                body;
    public String                congratulatedMembership_id;
    /**
     * Only likes starts as an empty list, so likes can be added at once; images and
     * mentionedMemberships start null and need a null check.
     */
    public List<Like>            likes = new ArrayList<>();
    public AppendedMembership    appendedMembership;
    public AppendedGroup         appendedGroup;
    public AppendedMembership[]  mentionedMemberships;
    public List<KeyId>           images;
}
