package com.dorsano.zcastle.service.database;

import java.util.Objects;

/**
 * Persistent Device Key class.
 */
public class DeviceKey {

    protected String deviceType;

    protected String subtype;

    protected String value;

    /**
     * Instantiates a new Device key.
     */
    public DeviceKey() {
        deviceType = "UNKNOWN";
        subtype = "UNKNOWN";
    }

    /**
     * Instantiates a new Device key.
     *
     * @param key the key
     */
    public DeviceKey(app.core.model.DeviceAddress key) {
        this.deviceType = key.getAddress().getHost();
        this.subtype = key.getAddress().getPort();
        this.value = key.getLabel();
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * To key device address.
     *
     * @return the device address
     */
    public app.core.model.DeviceAddress toKey() {
        return new app.core.model.DeviceAddress(this);
    }

    /**
     * Gets subtype.
     *
     * @return the subtype
     */
    public String getSubtype() {
        return this.subtype;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * Sets value.
     *
     * @param value the value
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DeviceKey.class != o.getClass()) return false;
        DeviceKey aKey = (DeviceKey) o;
        return Objects.equals(deviceType, aKey.deviceType) &&
                Objects.equals(subtype, aKey.subtype);
    }

    /**
     * Sets subtype.
     *
     * @param subtype the subtype
     */
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * Sets device type.
     *
     * @param deviceType the device type
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceType, subtype);
    }

    @Override
    public String toString() {
        return this.deviceType + ':' + this.subtype + ':' + this.value;
    }
}
