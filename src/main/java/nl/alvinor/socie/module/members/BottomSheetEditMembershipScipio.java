package nl.alvinor.socie.module.members;

/**
 * The profile editing sheet of CHURCH communities whose members module is not editable: the
 * church's member records keep the personal data, so only the about text and contact data change.
 */
public class BottomSheetEditMembershipScipio extends AbstractBottomSheetEditMembership {
    private static final String TAG = "BottomSheetEditMembershipScipio";

    public static BottomSheetEditMembershipScipio newInstance(String membershipId, String avatarLetters) {
        BottomSheetEditMembershipScipio fragment = new BottomSheetEditMembershipScipio();
        fragment.setArguments(createArguments(membershipId, avatarLetters));
        return fragment;
    }

    @Override
    protected String[] getEditableFields() {
        return new String[]{ABOUT, EMAIL_ADDRESS, PHONE_NUMBER, MOBILE_NUMBER};
    }
}
