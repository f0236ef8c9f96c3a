package nl.alvinor.socie.model.members;

/**
 * Body that edits a profile: only the fields set (not null) change, and "" clears one. gender is
 * MALE, FEMALE or OTHER.
 */
public class CommunityMembershipPatchInput {
    public String about;
    public String birthDate;
    public String gender;
    public String emailAddress;
    public String phoneNumber;
    public String mobileNumber;
    public String streetName;
    public String houseNumber;
    public String addition;
    public String postalCode;
    public String city;
}
