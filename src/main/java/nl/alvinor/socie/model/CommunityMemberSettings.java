package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * Member settings of a community: the privacy defaults for new profiles.
 */
public class CommunityMemberSettings implements Serializable {
    public Privacy privacy;

    public static class Privacy implements Serializable {
        public Defaults defaults;
    }

    public static class Defaults implements Serializable {
        public boolean isProfileHidden;
    }
}
