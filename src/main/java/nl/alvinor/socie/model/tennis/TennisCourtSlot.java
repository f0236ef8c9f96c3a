package nl.alvinor.socie.model.tennis;

import org.joda.time.DateTime;

import java.util.List;

/**
 * A time slot of a court. type tells its state, e.g. "closed"; slotKeys are the reservable keys
 * within it.
 */
public class TennisCourtSlot {
    public DateTime                 beginDate;
    public DateTime                 endDate;
    public String                   type;
    public List<TennisCourtSlotKey> slotKeys;
}
