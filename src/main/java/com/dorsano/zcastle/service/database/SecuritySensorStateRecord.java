package com.dorsano.zcastle.service.database;

/**
 * Persistent security sensor state.
 */
public class SecuritySensorStateRecord extends DeviceStateRecord {

    /**
     * The defaults are set in both constructors rather than here.
     */
    protected Boolean armed;

    protected Boolean tripped;

    protected Boolean armedTripped;

    protected Integer batteryLevel;

    protected Float temperature;


    /**
     * Instantiates a new security sensor state.
     */
    public SecuritySensorStateRecord() {
        // Defaults: not armed, not tripped, not armed-tripped, battery level -1 and temperature
        // -999999.
        armed = false;
        tripped = false;
        armedTripped = false;
        batteryLevel = -1;
        temperature = -999999f;
    }

    /**
     * Instantiates a new security sensor state.
     *
     * @param serviceId  the service id
     * @param deviceId the device id
     * @param type       the type
     * @param settings   the settings
     */
    public SecuritySensorStateRecord(String serviceId, String deviceId, app.core.model.DeviceType type,
                         app.core.model.SecurityState settings) {
        // Does not chain to the no-argument constructor, so it repeats the same defaults.
        super(serviceId, deviceId, type);
        armed = false;
        tripped = false;
        armedTripped = false;
        batteryLevel = -1;
        temperature = -999999f;

        // Map to base device
        this.setId(settings.getId());

        // Map to settings
        this.setArmed(settings.isArmed());
        this.setTripped(settings.isTripped());
        this.setArmedTripped(settings.isArmedTripped());
        this.setBatteryLevel(settings.getBatteryLevel());
        this.setTemperature(settings.getTemperature());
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
     * To settings security state.
     *
     * @return the security state
     */
    public app.core.model.SecurityState toSettings() {
        // Copies back the id and all five sensor fields; service id, device id and type are not
        // carried over.
        app.core.model.SecurityState dto = new app.core.model.SecurityState();

        // Save base device properties...
        dto.setId(this.getId());

        // Save settings properties...
        dto.setArmed(this.getArmed());
        dto.setTripped(this.getTripped());
        dto.setArmedTripped(this.getArmedTripped());
        dto.setBatteryLevel(this.getBatteryLevel());
        dto.setTemperature(this.getTemperature());

        return dto;
    }

    /**
     * Gets temperature.
     *
     * @return the temperature
     */
    public Float getTemperature() {
        return temperature;
    }

    /**
     * Is armed boolean.
     *
     * @return the boolean
     */
    public Boolean getArmed() {
        return armed;
    }

    /**
     * Is armed tripped boolean.
     *
     * @return the boolean
     */
    public Boolean getArmedTripped() {
        return armedTripped;
    }

    /**
     * Is tripped boolean.
     *
     * @return the boolean
     */
    public Boolean getTripped() {
        return tripped;
    }

    /**
     * Sets armed.
     *
     * @param armed the armed
     */
    public void setArmed(Boolean armed) {
        this.armed = armed;
    }

    /**
     * Sets armed tripped.
     *
     * @param armedTripped the armed tripped
     */
    public void setArmedTripped(Boolean armedTripped) {
        this.armedTripped = armedTripped;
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
     * Sets temperature.
     *
     * @param temperature the temperature
     */
    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    /**
     * Sets tripped.
     *
     * @param tripped the tripped
     */
    public void setTripped(Boolean tripped) {
        this.tripped = tripped;
    }
}
