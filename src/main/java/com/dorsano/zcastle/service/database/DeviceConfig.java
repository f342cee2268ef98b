package com.dorsano.zcastle.service.database;

/**
 * Persistent Device Config class.
 */
public class DeviceConfig extends Device {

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
        this.setCategory(state.getFanMode());
        this.setMinValue(state.getCurrentTemp());
        this.setMaxValue(state.getCoolSetTemp());
        this.setStepSize(state.getHeatSetTemp());
        this.setOffset(state.getMinTemp());
        this.setMode(state.getMaxTemp());
    }

    /**
     * Gets step size.
     *
     * @return the step size
     */
    public Integer getStepSize() {
        return stepSize;
    }

    /**
     * Gets min value.
     *
     * @return the min value
     */
    public Integer getMinValue() {
        return minValue;
    }

    /**
     * Gets level.
     *
     * @return the level
     */
    public app.core.model.SwitchState getLevel() {
        return level;
    }

    /**
     * Gets offset.
     *
     * @return the offset
     */
    public Integer getOffset() {
        return offset;
    }

    /**
     * Gets max value.
     *
     * @return the max value
     */
    public Integer getMaxValue() {
        return maxValue;
    }

    /**
     * Gets category.
     *
     * @return the category
     */
    public app.core.model.ThermostatMode getCategory() {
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
        dto.setFanMode(this.getCategory());
        dto.setCurrentTemp(this.getMinValue());
        dto.setCoolSetTemp(this.getMaxValue());
        dto.setHeatSetTemp(this.getStepSize());
        dto.setMinTemp(this.getOffset());
        dto.setMaxTemp(this.getMode());

        return dto;
    }

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public Integer getMode() {
        return mode;
    }

    /**
     * Sets min value.
     *
     * @param minValue the min value
     */
    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    /**
     * Sets max value.
     *
     * @param maxValue the max value
     */
    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Sets category.
     *
     * @param category the category
     */
    public void setCategory(app.core.model.ThermostatMode category) {
        this.category = category;
    }

    /**
     * Sets offset.
     *
     * @param offset the offset
     */
    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * Sets step size.
     *
     * @param stepSize the step size
     */
    public void setStepSize(Integer stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Sets level.
     *
     * @param level the level
     */
    public void setLevel(app.core.model.SwitchState level) {
        this.level = level;
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(Integer mode) {
        this.mode = mode;
    }
}
