package nl.alvinor.socie.model;

/**
 * Publication state of a document or group.
 */
public enum DocumentState {
    ACTIVE,
    ARCHIVED
}
