package nl.alvinor.socie.model;

/**
 * Whether one profile field is shown to others.
 */
public enum MembershipPrivacyValue {
    VISIBLE,
    HIDDEN
}
