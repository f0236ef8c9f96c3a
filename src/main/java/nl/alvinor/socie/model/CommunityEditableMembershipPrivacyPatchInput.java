/*
 * Carries the same privacy fields as the editable settings object, but without the membership's
 * profile data, as a plain body with no logic. Every field is public and starts as null. Unlike
 * the response it mirrors, this class is not Serializable.
 */
package nl.alvinor.socie.model;

import java.util.List;
import java.util.Map;

/**
 * Body that saves a membership's privacy settings.
 */
public class CommunityEditableMembershipPrivacyPatchInput {
    public MembershipPrivacyVisibilityLevel    visibilityLevel;
    public List<String>                        visibilityGroupIds;
    public ScipioFirstNameFormat               scipioFirstNameFormat;
    public MembershipPrivacyValue              photo;
    public MembershipPrivacyValue              about;
    public MembershipPrivacyValue              birthDate;
    public MembershipPrivacyValue              gender;
    public MembershipPrivacyValue              emailAddress;
    public MembershipPrivacyValue              phoneNumber;
    public MembershipPrivacyValue              mobileNumber;
    public MembershipPrivacyValue              streetName;
    public MembershipPrivacyValue              houseNumber;
    public MembershipPrivacyValue              addition;
    public MembershipPrivacyValue              postalCode;
    public MembershipPrivacyValue              city;
    public MembershipPrivacyValue              country;
    /**
     * Keyed by an extra field's _id, as in the editable settings, with that field's privacy value.
     */
    public Map<String, MembershipPrivacyValue> extraFields;
}
