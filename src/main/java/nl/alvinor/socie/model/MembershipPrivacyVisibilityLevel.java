package nl.alvinor.socie.model;

/**
 * Who may see a profile: everyone, the member's groups, chosen groups, or nobody.
 */
public enum MembershipPrivacyVisibilityLevel {
    VISIBLE,
    MY_GROUPS,
    SPECIFIED_GROUPS,
    HIDDEN
}
