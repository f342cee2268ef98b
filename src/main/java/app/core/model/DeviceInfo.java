/*
 * Holds one control channel of a device: its index and value as strings, the kind of control and
 * action, a reading range, a grid position, a device type and a description. Every field starts
 * null until it is set. The two nested enums list the control widgets and the actions a channel
 * can carry.
 */
package app.core.model;

public class DeviceInfo {

    protected String controlIndex;

    protected ControlType controlType;

    protected ActionType actionType;

    protected String controlValue;

    /**
     * Readings sets its own range fields to 0.0 by default, but this reference stays null until
     * setReadings.
     */
    protected Readings readings;

    /**
     * Coordinates equality ignores column span, so two channels at the same row and column have
     * equal positions.
     */
    protected Coordinates position;

    protected DeviceType deviceType;

    protected String description;

    public enum ControlType {
        NOT_SPECIFIED,
        VALUES,
        SINGLE_SELECT_LIST,
        MULTI_SELECT_LIST,
        BUTTON,
        SLIDER,
        TEXT_BOX_NUMBER,
        TEXT_BOX_STRING,
        RADIO_GROUP,
        COLOR_PICKER
    }

    public enum ActionType {
        NOT_SPECIFIED,
        ON,
        OFF,
        DIM,
        ON_ALTERNATE,
        PLAY,
        PAUSE,
        STOP,
        FORWARD,
        REWIND,
        REPEAT,
        SHUFFLE
    }

    public String getControlIndex() {
        return controlIndex;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getControlValue() {
        return controlValue;
    }

    public String getDescription() {
        return description;
    }

    public Coordinates getPosition() {
        return position;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public Readings getReadings() {
        return readings;
    }

    public void setControlIndex(String controlIndex) {
        this.controlIndex = controlIndex;
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setControlValue(String controlValue) {
        this.controlValue = controlValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(Coordinates position) {
        this.position = position;
    }

    public void setReadings(Readings readings) {
        this.readings = readings;
    }

}
