package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * A member registered for a shift. A released volunteer offers the place to others.
 */
public class AllUnitedShiftVolunteer implements Serializable {
    public String             _id;
    public String             externalReference;
    public boolean            isReleased;
    public AppendedMembership appendedMembership;

    public String getExternalReference() {
        return externalReference;
    }

    public boolean isReleased() {
        return isReleased;
    }
}
