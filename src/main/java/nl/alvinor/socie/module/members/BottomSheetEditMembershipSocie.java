/*
 * Creates the Socie edit sheet through the shared createArguments and lists its editable fields;
 * these are the AllUnited and Scipio lists combined.
 */
package nl.alvinor.socie.module.members;

/**
 * The profile editing sheet of Socie communities: all personal, contact and address data.
 */
public class BottomSheetEditMembershipSocie extends AbstractBottomSheetEditMembership {
    private static final String TAG = "BottomSheetEditMembershipSocie";

    public static BottomSheetEditMembershipSocie newInstance(String membershipId, String avatarLetters) {
        BottomSheetEditMembershipSocie fragment = new BottomSheetEditMembershipSocie();
        fragment.setArguments(createArguments(membershipId, avatarLetters));
        return fragment;
    }

    @Override
    protected String[] getEditableFields() {
        // Only this sheet adds BIRTH_DATE and GENDER, and it keeps ABOUT together with all the
        // address fields.
        return new String[]{ABOUT, BIRTH_DATE, GENDER, EMAIL_ADDRESS, PHONE_NUMBER, MOBILE_NUMBER, STREET_NAME, HOUSE_NUMBER,
                ADDITION, POSTAL_CODE, CITY};
    }
}
