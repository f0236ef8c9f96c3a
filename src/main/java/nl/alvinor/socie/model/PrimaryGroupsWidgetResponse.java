package nl.alvinor.socie.model;

/**
 * The groups the overview's primary groups widget shows.
 */
public class PrimaryGroupsWidgetResponse {
    public AppendedGroup[] groups;
}
