/*
 * Plain data holder for one player on a court reservation: name parts, an external reference, a
 * guest count, status text and a membership.
 */
package nl.alvinor.socie.model.tennis;

import nl.alvinor.socie.model.AppendedMembership;

public class AllUnitedTennisCourtsReservationPlayer {
    public String firstName;

    public String middleName;

    public String lastName;

    public String externalReference;

    public int guestAmount;

    public String statusText;

    public AppendedMembership appendedMembership;
}
