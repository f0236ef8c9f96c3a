/*
 * A moment post with public fields: its community, membership, group and module ids, body text,
 * comment and like counts, images, files, and the group, membership and mention data attached to
 * it.
 */
package nl.alvinor.socie.model;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Moment extends AbstractSavableObject {
    public String               community_id;
    public boolean              isPostedByGroupAdmin;
    public String               membership_id;
    public String               group_id;
    public String               module_id;
    public String               body;
    public int                  commentCount;
    public int                  likeCount;
    /**
     * Images and files start as empty lists, so items can be added without a null check;
     * mentionedMemberships starts null and the counts start at 0.
     */
    public List<KeyId>          images = new ArrayList<>();
    public List<MomentFile>     files  = new ArrayList<>();
    public AppendedGroup        postedInAppendedGroup;
    public AppendedMembership   appendedMembership;
    public AppendedGroup        appendedGroup;
    public AppendedMembership[] mentionedMemberships;
}
