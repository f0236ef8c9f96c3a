package nl.alvinor.socie.model.tennis;

import org.joda.time.DateTime;

import java.util.List;

/**
 * The courts and their slots for one day. beginDate and endDate are null when the park is closed
 * that day.
 */
public class TennisCourts {
    public DateTime                  beginDate;
    public DateTime                  endDate;
    public List<TennisCourtLocation> locations;
    public String                    reservationMessage;
    public List<TennisCourtSlotKey>  soonAvailableSlotKeys;
}
