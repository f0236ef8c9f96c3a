/*
 * Lists two first-name formats as enum constants: FIRST_NAME and INITIALS.
 */
package nl.alvinor.socie.model;

public enum ScipioFirstNameFormat {
    FIRST_NAME,
    INITIALS
}
