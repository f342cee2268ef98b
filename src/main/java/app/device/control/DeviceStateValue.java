package app.device.control;

import app.core.model.SwitchState;

public class DeviceStateValue implements DeviceValue {
    protected SwitchState value;

    public DeviceStateValue(SwitchState v) {
        value = v;
    }

    public SwitchState getValue() {
        return value;
    }
}
