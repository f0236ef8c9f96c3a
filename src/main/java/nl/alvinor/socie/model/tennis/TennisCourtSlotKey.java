/*
 * Serializable record of one reservable slot: md5slotkey identifies it, and the other fields place
 * it by group, court and time.
 */
package nl.alvinor.socie.model.tennis;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * A reservable slot, identified by md5slotkey.
 */
public class TennisCourtSlotKey implements Serializable {
    public String   md5slotkey;
    public String   groupName;
    public String   courtName;
    public DateTime beginDate;
    public DateTime endDate;
}
