package app.device.control;

import app.core.model.ThermostatMode;

public class ThermostatModeValue implements DeviceValue {
    protected ThermostatMode value;

    public ThermostatModeValue(ThermostatMode v) {
        value = v;
    }

    public ThermostatMode getValue() {
        return value;
    }
}
