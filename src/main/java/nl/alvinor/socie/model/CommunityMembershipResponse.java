package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.List;

/**
 * A membership of the community as the members list shows it, with the person's contact data.
 */
public class CommunityMembershipResponse implements Serializable {
    public String                _id;
    public AppendedMembership    appendedMembership;
    public Person                person;
    public List<AllUnitedLeague> allUnitedLeagues;
}
