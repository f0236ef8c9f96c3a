package nl.alvinor.socie.model.tennis;

import org.joda.time.DateTime;

import java.util.List;

/**
 * A court reservation of the current member, with its players.
 */
public class TennisCourtReservation {
    public String                                      _id;
    public String                                      courtName;
    public DateTime                                    beginDate;
    public DateTime                                    endDate;
    public List<AllUnitedTennisCourtsReservationPlayer> players;
}
