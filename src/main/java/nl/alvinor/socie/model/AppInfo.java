/*
 * Holds two app-level values behind plain accessors: an app type string and a flag for whether
 * there are multiple premium communities, which reads false until it is set.
 */
package nl.alvinor.socie.model;

public class AppInfo {
    private String  appType;
    private boolean hasMultiplePremiumCommunities;

    public String getAppType() {
        return this.appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public boolean hasMultiplePremiumCommunities() {
        return this.hasMultiplePremiumCommunities;
    }

    public void setHasMultiplePremiumCommunities(boolean hasMultiplePremiumCommunities) {
        this.hasMultiplePremiumCommunities = hasMultiplePremiumCommunities;
    }
}
