package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * A community-specific profile field: key identifies it, fieldName is its label.
 */
public class MembershipExtraField implements Serializable {
    public String _id;
    public String key;
    public String fieldName;
    public String value;
}
