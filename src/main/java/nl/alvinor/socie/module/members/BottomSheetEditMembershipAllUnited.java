package nl.alvinor.socie.module.members;

/**
 * The profile editing sheet of AllUnited clubs: contact data and address, which the club's
 * records share; name, birth date and gender stay as the club keeps them.
 */
public class BottomSheetEditMembershipAllUnited extends AbstractBottomSheetEditMembership {
    private static final String TAG = "BottomSheetEditMembershipAllUnited";

    public static BottomSheetEditMembershipAllUnited newInstance(String membershipId, String avatarLetters) {
        BottomSheetEditMembershipAllUnited fragment = new BottomSheetEditMembershipAllUnited();
        fragment.setArguments(createArguments(membershipId, avatarLetters));
        return fragment;
    }

    @Override
    protected String[] getEditableFields() {
        return new String[]{EMAIL_ADDRESS, PHONE_NUMBER, MOBILE_NUMBER, STREET_NAME, HOUSE_NUMBER, ADDITION, POSTAL_CODE,
                CITY};
    }
}
