/*
 * Names five kinds of menu item; four are fixed, one is MODULE.
 */
package nl.alvinor.socie.model;

public enum CustomizationsMenuItemType {
    MY_EVENTS,
    MY_NOTIFICATIONS,
    MY_GROUPS,
    MY_KNLTB_MEMBERSHIP_CARD,
    MODULE
}
