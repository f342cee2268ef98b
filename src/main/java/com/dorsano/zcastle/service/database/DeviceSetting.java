package com.dorsano.zcastle.service.database;

/**
 * Persistent Device Setting class.
 */
public class DeviceSetting extends DeviceStateRecord {

    protected Boolean active;

    protected Boolean visible;

    protected Boolean locked;

    protected Integer priority;

    protected Float threshold;


    /**
     * Instantiates a new Device setting.
     */
    public DeviceSetting() {
        active = false;
        visible = false;
        locked = false;
        priority = -1;
        threshold = -999999f;
    }

    /**
     * Instantiates a new Device setting.
     *
     * @param serviceId  the service id
     * @param instanceId the instance id
     * @param kind       the kind
     * @param settings   the settings
     */
    public DeviceSetting(String serviceId, String instanceId, app.core.model.DeviceType kind,
                         app.core.model.SecurityState settings) {
        super(serviceId, instanceId, kind);
        active = false;
        visible = false;
        locked = false;
        priority = -1;
        threshold = -999999f;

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
     * Gets priority.
     *
     * @return the priority
     */
    public Integer getBatteryLevel() {
        return priority;
    }

    /**
     * To settings security state.
     *
     * @return the security state
     */
    public app.core.model.SecurityState toSettings() {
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
     * Gets threshold.
     *
     * @return the threshold
     */
    public Float getTemperature() {
        return threshold;
    }

    /**
     * Is active boolean.
     *
     * @return the boolean
     */
    public Boolean getArmed() {
        return active;
    }

    /**
     * Is locked boolean.
     *
     * @return the boolean
     */
    public Boolean getArmedTripped() {
        return locked;
    }

    /**
     * Is visible boolean.
     *
     * @return the boolean
     */
    public Boolean getTripped() {
        return visible;
    }

    /**
     * Sets active.
     *
     * @param active the active
     */
    public void setArmed(Boolean active) {
        this.active = active;
    }

    /**
     * Sets locked.
     *
     * @param locked the locked
     */
    public void setArmedTripped(Boolean locked) {
        this.locked = locked;
    }

    /**
     * Sets priority.
     *
     * @param priority the priority
     */
    public void setBatteryLevel(Integer priority) {
        this.priority = priority;
    }

    /**
     * Sets threshold.
     *
     * @param threshold the threshold
     */
    public void setTemperature(Float threshold) {
        this.threshold = threshold;
    }

    /**
     * Sets visible.
     *
     * @param visible the visible
     */
    public void setTripped(Boolean visible) {
        this.visible = visible;
    }
}
