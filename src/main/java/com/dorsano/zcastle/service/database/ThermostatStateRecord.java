package com.dorsano.zcastle.service.database;

/**
 * Persistent thermostat state.
 */
public class ThermostatStateRecord extends DeviceStateRecord {

    /**
     * The setpoints and current temperature are boxed Integers, so a state that lacks one is kept
     * as null rather than 0.
     */
    protected app.core.model.SwitchState fanMode;

    protected app.core.model.ThermostatMode mode;

    protected Integer coolSetpoint;

    protected Integer currentTemp;

    protected Integer heatSetPoint;

    protected Integer fanModeValue;

    protected Integer thermoModeValue;

    /**
     * Instantiates a new thermostat state.
     */
    public ThermostatStateRecord() {
    }

    /**
     * Instantiates a new thermostat state.
     *
     * @param serviceId  the service id
     * @param deviceId   the device id
     * @param type       the type
     * @param state      the state
     */
    public ThermostatStateRecord(String serviceId, String deviceId, app.core.model.DeviceType type,
                        app.core.model.ThermostatState state) {
        // The ids and device type are handed to DeviceStateRecord before the thermostat fields are
        // copied from the state.
        super(serviceId, deviceId, type);

        // Save base device properties...
        this.setId(state.getId());

        // Save settings properties...
        this.setMode(state.getThermoMode());
        this.setFanMode(state.getFanMode());
        this.setCurrentTemp(state.getCurrentTemp());
        this.setCoolSetpoint(state.getCoolSetTemp());
        this.setHeatSetPoint(state.getHeatSetTemp());
        // fanModeValue holds the state's min temperature and thermoModeValue its max temperature.
        // toDto reads them back in the same pairing, so changing one side means changing the
        // other.
        this.setFanModeValue(state.getMinTemp());
        this.setThermoModeValue(state.getMaxTemp());
    }

    /**
     * Gets heat set point.
     *
     * @return the heat set point
     */
    public Integer getHeatSetPoint() {
        return heatSetPoint;
    }

    /**
     * Gets current temp.
     *
     * @return the current temp
     */
    public Integer getCurrentTemp() {
        return currentTemp;
    }

    /**
     * Gets fan mode.
     *
     * @return the fan mode
     */
    public app.core.model.SwitchState getFanMode() {
        return fanMode;
    }

    /**
     * Gets fan mode value.
     *
     * @return the fan mode value
     */
    public Integer getFanModeValue() {
        return fanModeValue;
    }

    /**
     * Gets cool setpoint.
     *
     * @return the cool setpoint
     */
    public Integer getCoolSetpoint() {
        return coolSetpoint;
    }

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public app.core.model.ThermostatMode getMode() {
        return mode;
    }

    /**
     * To dto thermostat state.
     *
     * @return the thermostat state
     */
    public app.core.model.ThermostatState toDto() {
        // Builds a fresh state from the stored fields. It mirrors the constructor field for field,
        // so a round trip returns the same values.
        app.core.model.ThermostatState dto = new app.core.model.ThermostatState();

        // Save base device properties...
        dto.setId(this.getId());

        // Save settings properties...
        dto.setThermoMode(this.getMode());
        dto.setFanMode(this.getFanMode());
        dto.setCurrentTemp(this.getCurrentTemp());
        dto.setCoolSetTemp(this.getCoolSetpoint());
        dto.setHeatSetTemp(this.getHeatSetPoint());
        // This is the reverse of the pairing in the constructor: fanModeValue goes back to min
        // temperature and thermoModeValue to max temperature.
        dto.setMinTemp(this.getFanModeValue());
        dto.setMaxTemp(this.getThermoModeValue());

        return dto;
    }

    /**
     * Gets thermo mode value.
     *
     * @return the thermo mode value
     */
    public Integer getThermoModeValue() {
        return thermoModeValue;
    }

    /**
     * Sets current temp.
     *
     * @param currentTemp the current temp
     */
    public void setCurrentTemp(Integer currentTemp) {
        this.currentTemp = currentTemp;
    }

    /**
     * Sets cool setpoint.
     *
     * @param coolSetpoint the cool setpoint
     */
    public void setCoolSetpoint(Integer coolSetpoint) {
        this.coolSetpoint = coolSetpoint;
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(app.core.model.ThermostatMode mode) {
        this.mode = mode;
    }

    /**
     * Sets fan mode value.
     *
     * @param fanModeValue the fan mode value
     */
    public void setFanModeValue(Integer fanModeValue) {
        this.fanModeValue = fanModeValue;
    }

    /**
     * Sets heat set point.
     *
     * @param heatSetPoint the heat set point
     */
    public void setHeatSetPoint(Integer heatSetPoint) {
        this.heatSetPoint = heatSetPoint;
    }

    /**
     * Sets fan mode.
     *
     * @param fanMode the fan mode
     */
    public void setFanMode(app.core.model.SwitchState fanMode) {
        this.fanMode = fanMode;
    }

    /**
     * Sets thermo mode value.
     *
     * @param thermoModeValue the thermo mode value
     */
    public void setThermoModeValue(Integer thermoModeValue) {
        this.thermoModeValue = thermoModeValue;
    }
}
