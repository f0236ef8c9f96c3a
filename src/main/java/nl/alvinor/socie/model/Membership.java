/*
 * Holds a membership with its preferences, privacy and extra fields behind getters. Only
 * preferences has a setter, so it is the one private part that can be replaced. getExtraFields
 * returns the stored map itself, untyped, so callers cast each value by its key.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.MembershipPreferences;

/**
 * A membership of the signed-in user. extraFields holds community-specific values by key.
 */
public class Membership extends AbstractSavableObject {
    public  String                community_id;
    public  AppendedMembership    appendedMembership;
    private MembershipPreferences preferences;
    private Privacy               privacy;
    private Map<String, Object>   extraFields;

    public String getCommunity_id() {
        return community_id;
    }

    public MembershipPreferences getPreferences() {
        return preferences;
    }

    /**
     * Replaces the whole preferences object; nothing merges the new object with the old one.
     */
    public void setPreferences(MembershipPreferences preferences) {
        this.preferences = preferences;
    }

    public Privacy getPrivacy() {
        return privacy;
    }

    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    /**
     * The membership's current profile visibility.
     */
    public static class Privacy implements Serializable {
        public MembershipPrivacyVisibilityLevel visibilityLevel;
    }
}
