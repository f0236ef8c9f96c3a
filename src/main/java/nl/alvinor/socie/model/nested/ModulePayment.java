package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Payment settings of a module. No code reads its fields yet.
 */
public class ModulePayment implements Serializable {
}
