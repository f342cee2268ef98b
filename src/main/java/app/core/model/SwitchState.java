/*
 * Three switch states with a lenient parser.
 */
package app.core.model;

public enum SwitchState {
    OFF,
    ON,
    AUTO;

    /**
     * Matches while ignoring case; "ContinuousOn" also gives ON and any other text gives OFF,
     * while a null argument throws NullPointerException.
     */
    public static SwitchState fromString(String state) {
        if (state.equalsIgnoreCase("OFF")) {
            return OFF;
        } else if (state.equalsIgnoreCase("ON")) {
            return ON;
        } else if (state.equalsIgnoreCase("ContinuousOn")) {
            return ON;
        } else if (state.equalsIgnoreCase("AUTO")) {
            return AUTO;
        } else {
            return OFF;
        }
    }
}
