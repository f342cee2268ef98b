package com.dorsano.zcastle.service.database;

/**
 * Persistent Device Config class.
 */
public class DeviceConfig extends DeviceStateRecord {

    protected app.core.model.SwitchState level;

    protected app.core.model.ThermostatMode category;

    protected Integer maxValue;

    protected Integer minValue;

    protected Integer stepSize;

    protected Integer offset;

    protected Integer mode;

    /**
     * Instantiates a new Device config.
     */
    public DeviceConfig() {
    }

    /**
     * Instantiates a new Device config.
     *
     * @param serviceId  the service id
     * @param instanceId the instance id
     * @param kind       the kind
     * @param state      the state
     */
    public DeviceConfig(String serviceId, String instanceId, app.core.model.DeviceType kind,
                        app.core.model.ThermostatState state) {
        super(serviceId, instanceId, kind);

        // Save base device properties...
        this.setId(state.getId());

        // Save settings properties...
        this.setMode(state.getThermoMode());
        this.setFanMode(state.getFanMode());
        this.setCurrentTemp(state.getCurrentTemp());
        this.setCoolSetpoint(state.getCoolSetTemp());
        this.setHeatSetPoint(state.getHeatSetTemp());
        this.setFanModeValue(state.getMinTemp());
        this.setThermoModeValue(state.getMaxTemp());
    }

    /**
     * Gets step size.
     *
     * @return the step size
     */
    public Integer getHeatSetPoint() {
        return stepSize;
    }

    /**
     * Gets min value.
     *
     * @return the min value
     */
    public Integer getCurrentTemp() {
        return minValue;
    }

    /**
     * Gets level.
     *
     * @return the level
     */
    public app.core.model.SwitchState getFanMode() {
        return level;
    }

    /**
     * Gets offset.
     *
     * @return the offset
     */
    public Integer getFanModeValue() {
        return offset;
    }

    /**
     * Gets max value.
     *
     * @return the max value
     */
    public Integer getCoolSetpoint() {
        return maxValue;
    }

    /**
     * Gets category.
     *
     * @return the category
     */
    public app.core.model.ThermostatMode getMode() {
        return category;
    }

    /**
     * To dto thermostat state.
     *
     * @return the thermostat state
     */
    public app.core.model.ThermostatState toDto() {
        app.core.model.ThermostatState dto = new app.core.model.ThermostatState();

        // Save base device properties...
        dto.setId(this.getId());

        // Save settings properties...
        dto.setThermoMode(this.getMode());
        dto.setFanMode(this.getFanMode());
        dto.setCurrentTemp(this.getCurrentTemp());
        dto.setCoolSetTemp(this.getCoolSetpoint());
        dto.setHeatSetTemp(this.getHeatSetPoint());
        dto.setMinTemp(this.getFanModeValue());
        dto.setMaxTemp(this.getThermoModeValue());

        return dto;
    }

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public Integer getThermoModeValue() {
        return mode;
    }

    /**
     * Sets min value.
     *
     * @param minValue the min value
     */
    public void setCurrentTemp(Integer minValue) {
        this.minValue = minValue;
    }

    /**
     * Sets max value.
     *
     * @param maxValue the max value
     */
    public void setCoolSetpoint(Integer maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Sets category.
     *
     * @param category the category
     */
    public void setMode(app.core.model.ThermostatMode category) {
        this.category = category;
    }

    /**
     * Sets offset.
     *
     * @param offset the offset
     */
    public void setFanModeValue(Integer offset) {
        this.offset = offset;
    }

    /**
     * Sets step size.
     *
     * @param stepSize the step size
     */
    public void setHeatSetPoint(Integer stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Sets level.
     *
     * @param level the level
     */
    public void setFanMode(app.core.model.SwitchState level) {
        this.level = level;
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setThermoModeValue(Integer mode) {
        this.mode = mode;
    }
}
