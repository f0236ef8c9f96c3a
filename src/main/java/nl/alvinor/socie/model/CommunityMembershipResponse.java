package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.Address;

/**
 * A membership of the community as its profile shows it, with the person's contact data and
 * address (only what the member's privacy settings show the reader).
 */
public class CommunityMembershipResponse implements Serializable {
    public String                _id;
    public AppendedMembership    appendedMembership;
    public String                subtitle;
    public Person                person;
    public Address               address;
    public List<AllUnitedLeague> allUnitedLeagues;
}
