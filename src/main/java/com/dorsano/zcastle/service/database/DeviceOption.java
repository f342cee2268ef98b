package com.dorsano.zcastle.service.database;

/**
 * Persistent Device Option class.
 */
public class DeviceOption extends DeviceStateRecord {

    protected String value;

    protected Integer sortIndex;

    /**
     * Instantiates a new Device option.
     */
    public DeviceOption() {
        this.sortIndex = -1;
    }

    /**
     * Instantiates a new Device option.
     *
     * @param serviceId  the service id
     * @param instanceId the instance id
     * @param kind       the kind
     * @param state      the state
     */
    public DeviceOption(String serviceId, String instanceId, app.core.model.DeviceType kind,
                        app.core.model.ValueSensorState state) {
        super(serviceId, instanceId, kind);
        this.sortIndex = -1;

        // Save base device properties...
        this.setId(state.getId());

        // Save settings properties...
        this.setValue(state.getValue());
        this.setBatteryLevel(state.getBatteryLevel());
    }

    /**
     * Gets sort index.
     *
     * @return the sort index
     */
    public Integer getBatteryLevel() {
        return sortIndex;
    }

    /**
     * To dto value sensor state.
     *
     * @return the value sensor state
     */
    public app.core.model.ValueSensorState toDto() {
        app.core.model.ValueSensorState dto = new app.core.model.ValueSensorState();

        // Save base device properties...
        dto.setId(this.getId());

        // Save settings properties...
        dto.setValue(this.getValue());
        dto.setBatteryLevel(this.getBatteryLevel());

        return dto;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets sort index.
     *
     * @param sortIndex the sort index
     */
    public void setBatteryLevel(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Sets value.
     *
     * @param value the value
     */
    public void setValue(String value) {
        this.value = value;
    }
}
