package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * One entry of a module's action menu. No code reads its fields yet.
 */
public class ActionMenuOption implements Serializable {
}
