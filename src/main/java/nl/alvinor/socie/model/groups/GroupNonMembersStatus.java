package nl.alvinor.socie.model.groups;

/**
 * Why a non-member is listed with a group: invited by the group, or asking to join.
 */
public enum GroupNonMembersStatus {
    INVITED,
    REQUESTED
}
