package nl.alvinor.socie.model;

import java.io.Serializable;

import nl.alvinor.socie.model.allunited.courts.AllUnitedCourtStatus;

/**
 * The court status as the overview widget gets it.
 */
public class AllUnitedTennisCourtWidgetResponse implements Serializable {
    public AllUnitedCourtStatus status;
    public boolean              isOpenedManually;
}
