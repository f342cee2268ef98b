/*
 * Command payload carrying a core-model ThermostatMode, so thermostat mode changes fit the
 * DeviceValue type.
 */
package app.device.control;

import app.core.model.ThermostatMode;

public class ThermostatModeValue implements DeviceValue {
    protected ThermostatMode value;

    public ThermostatModeValue(ThermostatMode value) {
        this.value = value;
    }

    public ThermostatMode getValue() {
        return value;
    }
}
