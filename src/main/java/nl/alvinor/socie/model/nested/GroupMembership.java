package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A member of a group (_id is the membership id) with the member's category in that group.
 */
public class GroupMembership implements Serializable {
    public String  _id;
    public String  category;
    public boolean isAdmin;

    public String get_id() {
        return _id;
    }

    public String getCategory() {
        return category;
    }
}
