/*
 * Describes one command for a device on a hub. The hub id goes to Request, and this class adds the
 * device id, the kind of action and its DeviceValue payload.
 */
package app.device.control;

public class CommandRequest extends Request {
    protected String deviceId;
    protected CommandKind kind;
    protected DeviceValue value;

    public CommandRequest(String hubId, String deviceId, CommandKind kind, DeviceValue value) {
        super(hubId);
        this.deviceId = deviceId;
        this.kind = kind;
        this.value = value;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceValue getValue() {
        return value;
    }

    public CommandKind getKind() {
        return kind;
    }

    /**
     * Equality and hashing are left to Request, so deviceId, kind and value are not compared by
     * this class.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public enum CommandKind {
        SWITCH_STATE,
        LOCK_STATE,
        DIMMER_STATE,
        SENSOR_STATE,
        RUN_SCENE,
        ACTIVATE_MODE,
        MOVE_CAMERA,
        HVAC_FAN,
        HVAC_THERMO,
        HVAC_COOL_TEMP,
        HVAC_HEAT_TEMP,
        DEVICE_VALUE,
        CACHE_ICON,
    }
}
