package nl.alvinor.socie.model;

/**
 * A member's gender; any other value from the server reads as null.
 */
public enum MembershipGender {
    MALE,
    FEMALE
}
