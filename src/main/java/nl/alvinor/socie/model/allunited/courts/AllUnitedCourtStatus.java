package nl.alvinor.socie.model.allunited.courts;

/**
 * Whether the club's courts can be played on.
 */
public enum AllUnitedCourtStatus {
    OPEN,
    CLOSED,
    OTHER
}
