package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Whether members can (un)register themselves in a community.
 */
public class CommunityRegister implements Serializable {
    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }
}
