/*
 * Adds a member list to the saved base object; the getter returns the stored list itself, which
 * may be null.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.GroupMembership;

/**
 * A group with its members.
 */
public class Group extends AbstractSavableObject {
    public List<GroupMembership> groupMemberships;

    public List<GroupMembership> getGroupMemberships() {
        return groupMemberships;
    }
}
