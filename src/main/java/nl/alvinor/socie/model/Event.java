package nl.alvinor.socie.model;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A calendar event. endDate may be null; imageUrl, when set, wins over the first image.
 */
public class Event extends AbstractSavableObject {
    public String       title;
    public Date         beginDate;
    public Date         endDate;
    public String       imageUrl;
    public List<KeyId>  images;

    public Date getBeginDate() {
        return beginDate;
    }

    public DateTime getBeginDateTime() {
        return beginDate == null ? null : new DateTime(beginDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<KeyId> getImages() {
        return images;
    }

    /**
     * Registration settings. A null allowedMembershipIds lets every member register.
     */
    public static class Registration implements Serializable {
        public String[] allowedMembershipIds;
    }
}
