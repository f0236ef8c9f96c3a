/*
 * Holds a community's settings as private fields behind getters and setters: name, language, app,
 * account and community type strings, guest access, addresses, info, group references,
 * preferences, auth level, register and unregister settings and a QR code. The accessors store and
 * return values as given, with no checks or defaults, so every object field stays null until it is
 * set. memberSettings is the one field that has no accessor and is used directly.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.CommunityInfo;
import nl.alvinor.socie.model.nested.CommunityPreferences;
import nl.alvinor.socie.model.nested.CommunityRegister;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.QrCode;

public class Community extends AbstractSavableObject {
    private String                   name;
    private String                   language;
    private String                   appType;
    private String                   accountType;
    private String                   communityType;
    /**
     * Primitive, so a community reads as not allowing guests until set; the getter is
     * isGuestAllowed and the setter is setGuestAllowed.
     */
    private boolean                  isGuestAllowed;
    private List<Address>            addresses;
    private CommunityInfo            info;
    /**
     * Groups are kept as KeyId entries, not as group objects.
     */
    private List<KeyId>              groups;
    private CommunityPreferences      preferences;
    private String                   authLevel;
    /**
     * Register and unregister share the CommunityRegister type but are set and read through
     * separate accessors.
     */
    private CommunityRegister        register;
    private CommunityRegister        unregister;
    private QrCode                   qrCode;
    /**
     * Public with no getter or setter, unlike the fields above, so code reads and assigns it
     * directly.
     */
    public  CommunityMemberSettings memberSettings;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAppType() {
        return this.appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCommunityType() {
        return this.communityType;
    }

    public void setCommunityType(String communityType) {
        this.communityType = communityType;
    }

    public boolean isGuestAllowed() {
        return this.isGuestAllowed;
    }

    public void setGuestAllowed(boolean guestAllowed) {
        this.isGuestAllowed = guestAllowed;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this community;
     * getGroups works the same way.
     */
    public List<Address> getAddresses() {
        return this.addresses;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes the caller makes to that list
     * carry through here.
     */
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public CommunityInfo getInfo() {
        return this.info;
    }

    public void setInfo(CommunityInfo info) {
        this.info = info;
    }

    public List<KeyId> getGroups() {
        return this.groups;
    }

    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }

    public CommunityPreferences getPreferences() {
        return this.preferences;
    }

    public void setPreferences(CommunityPreferences preferences) {
        this.preferences = preferences;
    }

    public String getAuthLevel() {
        return this.authLevel;
    }

    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }

    public CommunityRegister getRegister() {
        return this.register;
    }

    public void setRegister(CommunityRegister register) {
        this.register = register;
    }

    public CommunityRegister getUnregister() {
        return this.unregister;
    }

    public void setUnregister(CommunityRegister unregister) {
        this.unregister = unregister;
    }

    public QrCode getQrCode() {
        return this.qrCode;
    }

    public void setQrCode(QrCode qrCode) {
        this.qrCode = qrCode;
    }
}
