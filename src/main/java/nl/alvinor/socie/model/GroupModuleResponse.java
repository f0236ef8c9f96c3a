/*
 * Carries an id, a name and a ModuleType, all public, and is Serializable.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class GroupModuleResponse implements Serializable {
    public String _id;
    public String name;
    public ModuleType type;
}
