/*
 * A request body built whole by its only constructor, which stores the three values as given,
 * without checks.
 */
package nl.alvinor.socie.model.allunited.courts;

/**
 * Body that reserves a court slot. accommodationDate is "yyyy-MM-dd".
 */
public class AllUnitedTennisCourtsReservationPostInput {
    public String                                        accommodationDate;
    public String                                        md5slotkey;
    /**
     * Stored as passed and not copied, so later changes the caller makes to the array show in the
     * body.
     */
    public AllUnitedTennisCourtsReservationPlayerInput[] players;

    public AllUnitedTennisCourtsReservationPostInput(String accommodationDate, String md5slotkey, AllUnitedTennisCourtsReservationPlayerInput[] players) {
        this.accommodationDate = accommodationDate;
        this.md5slotkey = md5slotkey;
        this.players = players;
    }
}
