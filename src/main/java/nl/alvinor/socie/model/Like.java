package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * An emoji reaction of one membership.
 */
public class Like implements Serializable {
    public String _id;
    public String membership_id;
    public String emoji;

    public String get_id() {
        return _id;
    }
}
