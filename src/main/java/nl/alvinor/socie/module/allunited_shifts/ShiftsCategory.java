package nl.alvinor.socie.module.allunited_shifts;

/**
 * Which shifts the month picker colours: all, the user's own, or those the user can still join.
 */
public enum ShiftsCategory {
    ALL,
    MY,
    OPEN;

    /** A changeable holder, so a picker sees the category the screen selects later. */
    public static class Wrapper {
        public ShiftsCategory value;

        public Wrapper(ShiftsCategory value) {
            this.value = value;
        }
    }
}
