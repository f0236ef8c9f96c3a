package nl.alvinor.socie.model.groups;

import java.io.Serializable;

import nl.alvinor.socie.model.AppendedGroup;

/**
 * The current membership's groups by category. A group may appear in more than one.
 */
public class MyGroupsResponse implements Serializable {
    public AppendedGroup[] adminGroups;
    public AppendedGroup[] circles;
    public AppendedGroup[] districts;
    public AppendedGroup[] teams;
    public AppendedGroup[] others;
}
