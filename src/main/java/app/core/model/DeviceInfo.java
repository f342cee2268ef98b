package app.core.model;

public class DeviceInfo {

    protected String name;

    protected ControlType controlType;

    protected ActionType actionType;

    protected String location;

    protected Readings readings;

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

    public String getName() {
        return name;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getLocation() {
        return location;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setLocation(String location) {
        this.location = location;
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
