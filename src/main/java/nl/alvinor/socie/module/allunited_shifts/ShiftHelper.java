package nl.alvinor.socie.module.allunited_shifts;

import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Membership;

public final class ShiftHelper {
    private static final String TAG = "ShiftHelper";

    private ShiftHelper() {
    }

    /**
     * The membership's volunteer entry on the shift, released or not, matched by external
     * reference (ignoring case); null when there is none.
     */
    public static AllUnitedShiftVolunteer getShiftVolunteerForMembership(AllUnitedShift shift, Membership membership) {
        if (membership == null || membership.appendedMembership == null || membership.appendedMembership.externalReference == null) {
            return null;
        }
        for (AllUnitedShiftVolunteer volunteer : shift.getVolunteers()) {
            if (membership.appendedMembership.externalReference.equalsIgnoreCase(volunteer.getExternalReference())) {
                return volunteer;
            }
        }
        return null;
    }

    /** Places a member can still get: the open ones plus those released to be taken over. */
    public static int getOpenSpots(AllUnitedShift shift) {
        int spots = Math.max(0, shift.getCountOpen());
        for (AllUnitedShiftVolunteer volunteer : shift.getVolunteers()) {
            if (volunteer.isReleased()) {
                spots++;
            }
        }
        return spots;
    }
}
