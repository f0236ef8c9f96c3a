package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.nested.Address;

/**
 * A membership's privacy settings as its owner may edit them, with the profile data they cover.
 * extraFields maps an extra field's _id to its privacy value.
 */
public class CommunityEditableMembershipPrivacy implements Serializable {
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
    public Map<String, MembershipPrivacyValue> extraFields;
    public EditableMembership                  membership;

    /**
     * The profile data the settings apply to.
     */
    public static class EditableMembership implements Serializable {
        public Person                 person;
        public Address                address;
        public MembershipExtraField[] extraFields;
    }
}
