package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.nested.GroupMembership;

/**
 * A group as its timeline loads it: the short form, its members and the invited or requesting
 * non-members.
 */
public class GroupResponse implements Serializable {
    public String                        _id;
    public AppendedGroup                 appendedGroup;
    public GroupMembership[]             groupMemberships;
    public List<GroupNonMembersResponse> nonMembers;
}
