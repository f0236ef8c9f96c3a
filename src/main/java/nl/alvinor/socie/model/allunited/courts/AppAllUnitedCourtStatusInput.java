package nl.alvinor.socie.model.allunited.courts;

/**
 * Body that changes the court status.
 */
public class AppAllUnitedCourtStatusInput {
    public AllUnitedCourtStatus status;
    public boolean              isOpenedManually;
}
