package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * A group, district or circle as the members module lists it.
 */
public class MembersModuleGroupResponse implements Serializable {
    public String        _id;
    public AppendedGroup appendedGroup;
}
