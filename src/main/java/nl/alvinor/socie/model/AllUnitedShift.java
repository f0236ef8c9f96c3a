package nl.alvinor.socie.model;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A volunteer shift. countOpen is the number of places still open.
 */
public class AllUnitedShift implements Serializable {
    public String                        _id;
    public String                        name;
    public Date                          beginDate;
    public Date                          endDate;
    public int                           countOpen;
    public boolean                       isRegistrationOpen;
    public List<AllUnitedShiftVolunteer> volunteers;

    public DateTime getBeginDateTime() {
        return beginDate == null ? null : new DateTime(beginDate);
    }

    public int getCountOpen() {
        return countOpen;
    }

    /**
     * Never null: a shift without volunteers gives an empty list.
     */
    public List<AllUnitedShiftVolunteer> getVolunteers() {
        if (volunteers == null) {
            volunteers = new ArrayList<>();
        }
        return volunteers;
    }
}
