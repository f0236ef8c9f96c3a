package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * One entry of the members list (_id is the membership id).
 */
public class MembersResponse implements Serializable {
    public String             _id;
    public AppendedMembership appendedMembership;
    public String             subtitle;
}
