package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * A sports league a member plays in, with the member's number and profile url there.
 */
public class AllUnitedLeague implements Serializable {
    public String leagueId;
    public String number;
    public String url;
}
