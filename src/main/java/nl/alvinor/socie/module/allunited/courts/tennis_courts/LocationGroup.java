package nl.alvinor.socie.module.allunited.courts.tennis_courts;

/**
 * A group of court locations (e.g. the outdoor courts), shown as a collapsible header.
 */
public class LocationGroup {
    public final String groupCode;
    public final String groupName;
    public final String imageUrl;

    public LocationGroup(String groupCode, String groupName, String imageUrl) {
        this.groupCode = groupCode;
        this.groupName = groupName;
        this.imageUrl = imageUrl;
    }
}
