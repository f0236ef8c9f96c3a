/*
 * Describes one module of a community: whether it is enabled, its order number, owning community
 * id, name, type string, icon, action menu options, tennis announcement widget, page references,
 * preferences and payment settings. Every field is private and reached through plain accessors.
 * Only the preferences getter does more: it creates an empty preferences object on demand, so
 * callers can read or change preference values without checking for null first.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.ActionMenuOption;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.ModuleAnnouncementWidgetTennis;
import nl.alvinor.socie.model.nested.ModulePayment;
import nl.alvinor.socie.model.nested.ModulePreferences;

public class Module extends AbstractSavableObject {
    private static final long                    serialVersionUID = -5164398113203601275L;
    /**
     * Primitive, so a module reads as disabled until set; it is read through isEnabled.
     */
    private boolean                              isEnabled;
    /**
     * Boxed, so it stays null until set; unboxing it to int while null throws
     * NullPointerException.
     */
    private Integer                              orderNumber;
    private String                               community_id;
    private String                               name;
    /**
     * Type is kept as a plain string here, while GroupModuleResponse holds a module type as the
     * ModuleType enum.
     */
    private String                               type;
    private String                               iconFa;
    private List<ActionMenuOption>               actionMenuOptions;
    private ModuleAnnouncementWidgetTennis       announcementWidgetTennis;
    private List<KeyId>                          pages;
    private ModulePreferences                    preferences;
    private ModulePayment                        payment;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconFa() {
        return this.iconFa;
    }

    public void setIconFa(String iconFa) {
        this.iconFa = iconFa;
    }

    public String getCommunity_id() {
        return this.community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public Integer getOrderNumber() {
        return this.orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public List<KeyId> getPages() {
        return this.pages;
    }

    public void setPages(List<KeyId> pages) {
        this.pages = pages;
    }

    public ModulePreferences getPreferences() {
        // On the first call with no preferences set, an empty object is created and kept, so this
        // never returns null and later calls return that same object; a new instance's
        // getDaysVisible then reads 0.
        if (this.preferences == null) {
            this.preferences = new ModulePreferences();
        }
        return preferences;
    }

    /**
     * Accepts null; the next getPreferences call then creates a fresh empty object in its place,
     * dropping the earlier values.
     */
    public void setPreferences(ModulePreferences preferences) {
        this.preferences = preferences;
    }

    public List<ActionMenuOption> getActionMenuOptions() {
        return this.actionMenuOptions;
    }

    public void setActionMenuOptions(List<ActionMenuOption> actionMenuOptions) {
        this.actionMenuOptions = actionMenuOptions;
    }

    public ModuleAnnouncementWidgetTennis getAnnouncementWidgetTennis() {
        return this.announcementWidgetTennis;
    }

    public void setAnnouncementWidgetTennis(ModuleAnnouncementWidgetTennis announcementWidgetTennis) {
        this.announcementWidgetTennis = announcementWidgetTennis;
    }

    public ModulePayment getPayment() {
        return this.payment;
    }

    public void setPayment(ModulePayment payment) {
        this.payment = payment;
    }
}
