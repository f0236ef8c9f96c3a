package nl.alvinor.socie.model;

/**
 * Module kinds, as the server names them (the same names Module.type carries as text).
 */
public enum ModuleType {
    MOMENTS,
    MEDIA,
    DOCUMENTS,
    NEWS,
    MEMBERS,
    GROUPS,
    NOTIFICATIONS,
    OVERVIEW,
    TENNIS_KNLTB,
    ALLUNITED_COURTS_RESERVATIONS,
    ALLUNITED_SHIFTS,
    ALLUNITED_TEAMS
}
