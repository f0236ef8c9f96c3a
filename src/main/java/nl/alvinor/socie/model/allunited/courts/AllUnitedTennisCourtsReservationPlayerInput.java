package nl.alvinor.socie.model.allunited.courts;

/**
 * One player of a new court reservation; guests is the number of guests the player brings.
 */
public class AllUnitedTennisCourtsReservationPlayerInput {
    public String externalReference;
    public int    guests;

    public AllUnitedTennisCourtsReservationPlayerInput(String externalReference) {
        this.externalReference = externalReference;
    }
}
