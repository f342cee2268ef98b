package app.device.control;

import app.core.model.ThermostatMode;

public class FanModeValue implements DeviceValue {
    protected ThermostatMode value;

    public FanModeValue(ThermostatMode v) {
        value = v;
    }

    public ThermostatMode getValue() {
        return value;
    }
}
