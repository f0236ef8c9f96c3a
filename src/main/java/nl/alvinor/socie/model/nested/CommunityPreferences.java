package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Community-wide settings. No code reads its fields yet.
 */
public class CommunityPreferences implements Serializable {
}
