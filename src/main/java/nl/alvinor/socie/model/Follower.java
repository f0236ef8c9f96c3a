package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * A follow of some content by the current membership; deleting it by _id unfollows.
 */
public class Follower implements Serializable {
    public String _id;

    public String get_id() {
        return _id;
    }
}
