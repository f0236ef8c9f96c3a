package nl.alvinor.socie.model.tennis;

import java.util.Date;

/**
 * A day on which courts can be reserved.
 */
public class TennisDay {
    private Date beginDate;

    public Date getBeginDate() {
        return beginDate;
    }
}
