package nl.alvinor.socie.model.allunited.courts;

import java.io.Serializable;

/**
 * The court status as the app shows it. isOpenedManually: the status stays until an admin
 * changes it, instead of resetting the next day.
 */
public class AppAllUnitedCourtStatus implements Serializable {
    public AllUnitedCourtStatus currentVisibleStatus;
    public boolean              isOpenedManually;
}
