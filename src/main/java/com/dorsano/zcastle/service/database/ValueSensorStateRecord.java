package com.dorsano.zcastle.service.database;

/**
 * Persistent value sensor state.
 */
public class ValueSensorStateRecord extends DeviceStateRecord {

    protected String value;

    /**
     * A boxed Integer, so a copied state can leave it null even though the constructors start it
     * at -1.
     */
    protected Integer batteryLevel;

    /**
     * Instantiates a new value sensor state.
     */
    public ValueSensorStateRecord() {
        // -1 is the level a record holds until a battery level is set.
        this.batteryLevel = -1;
    }

    /**
     * Instantiates a new value sensor state.
     *
     * @param serviceId  the service id
     * @param deviceId the device id
     * @param type       the type
     * @param state      the state
     */
    public ValueSensorStateRecord(String serviceId, String deviceId, app.core.model.DeviceType type,
                        app.core.model.ValueSensorState state) {
        super(serviceId, deviceId, type);
        // Starts at -1 like the no-argument constructor. The setBatteryLevel call below then
        // overwrites it with whatever the state carries, including null.
        this.batteryLevel = -1;

        // Save base device properties...
        this.setId(state.getId());

        // Save settings properties...
        this.setValue(state.getValue());
        this.setBatteryLevel(state.getBatteryLevel());
    }

    /**
     * Gets battery level.
     *
     * @return the battery level
     */
    public Integer getBatteryLevel() {
        return batteryLevel;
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
     * Sets battery level.
     *
     * @param batteryLevel the battery level
     */
    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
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
