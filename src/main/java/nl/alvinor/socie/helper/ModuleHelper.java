package nl.alvinor.socie.helper;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.Module;

/**
 * Questions about the current community's modules.
 */
public final class ModuleHelper {
    private static final String TAG = "ModuleHelper";

    private ModuleHelper() {
    }

    public static boolean hasModuleType(String type) {
        return DataController.getInstance().getModuleByType(type) != null;
    }

    /**
     * Modules hold membership data, so guests must first prove their membership (through
     * ActUserAuthentication); a missing module gives no access.
     */
    public static boolean hasAccessToModule(Module module) {
        return module != null && !SocieAuthHandler.isMeMembershipGuest();
    }

    /**
     * Whether the members module lets members edit their own profile.
     */
    public static boolean isMembersModuleMembershipEditable() {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        return module != null && module.getPreferences().isMembershipEditable();
    }

    /**
     * The full module behind a group's module summary, or null when it is not loaded.
     */
    public static Module getModule(GroupModuleResponse groupModule) {
        return groupModule != null ? DataController.getInstance().getModule(groupModule._id) : null;
    }
}
