package app.device.control;

public class CommandRequest extends Request {
    protected String deviceId;
    protected StateKind kind;
    protected DeviceValue value;

    public CommandRequest(String id, String dId, StateKind k, DeviceValue v) {
        super(id);
        deviceId = dId;
        kind = k;
        value = v;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceValue getValue() {
        return value;
    }

    public StateKind getKind() {
        return kind;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public enum StateKind {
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
