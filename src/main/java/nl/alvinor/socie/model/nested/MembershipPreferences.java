package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A membership's own settings. isMembershipVisible is null when the member never chose, so the
 * community default applies.
 */
public class MembershipPreferences implements Serializable {
    private boolean isPushEnabled;
    private Boolean isMembershipVisible;

    public boolean isPushEnabled() {
        return isPushEnabled;
    }

    public Boolean isMembershipVisible() {
        return isMembershipVisible;
    }
}
