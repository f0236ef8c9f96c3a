package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Descriptive texts of a community. No code reads its fields yet.
 */
public class CommunityInfo implements Serializable {
}
