package nl.alvinor.socie.model.groups;

import java.io.Serializable;

/**
 * A membership related to a group without being a member (_id is the membership id).
 */
public class GroupNonMembersResponse implements Serializable {
    public String                _id;
    public GroupNonMembersStatus status;
}
