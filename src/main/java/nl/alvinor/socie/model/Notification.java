/*
 * Holds a notification and a nested reference to what it concerns. getSendDate wraps the stored
 * Date in a Joda DateTime and returns null when no date is set. Callers must check both the date
 * and objectReference for null.
 */
package nl.alvinor.socie.model;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * A notification sent to the membership. objectReference, when set, tells what it is about.
 */
public class Notification implements Serializable {
    public String          _id;
    public String          title;
    public String          message;
    public Date            sendDate;
    public List<KeyId>     images;
    public ObjectReference objectReference;

    /**
     * Builds a new DateTime on each call, so changes to the returned value do not reach sendDate.
     */
    public DateTime getSendDate() {
        return sendDate == null ? null : new DateTime(sendDate);
    }

    /**
     * The content, sender and group a notification refers to.
     */
    public static class ObjectReference implements Serializable {
        /**
         * An enum, while moduleType stays free text.
         */
        public NotificationMessageKey messageKey;
        public String                 module_id;
        public String                 moduleType;
        public String                 moduleName;
        public String                 moment_id;
        public String                 group_id;
        public String                 photo_id;
        public String                 contentTitle;
        public String                 senderMembership_id;
        public AppendedMembership     senderAppendedMembership;
        /**
         * A separate field from postedInAppendedGroup, so the two group short forms may differ.
         */
        public AppendedGroup          appendedGroup;
        public AppendedGroup          postedInAppendedGroup;
    }
}
