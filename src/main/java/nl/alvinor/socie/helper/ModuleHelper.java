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
     * The full module behind a group's module summary; a group's own modules are not among the
     * community's loaded ones, so those are made from the summary.
     */
    public static Module getModule(GroupModuleResponse groupModule) {
        if (groupModule == null) {
            return null;
        }
        Module module = DataController.getInstance().getModule(groupModule._id);
        if (module == null) {
            module = new Module();
            module.set_id(groupModule._id);
            module.setName(groupModule.name);
            module.setType(groupModule.type != null ? groupModule.type.name() : null);
        }
        return module;
    }
}
