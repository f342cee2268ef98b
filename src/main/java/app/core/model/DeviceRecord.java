/*
 * Pairs an Account with the HubDevice it reaches. Equality and hash use the device alone, so two
 * records for the same device under different accounts are equal; toString prints id/name/internal
 * IP, or the word null when there is no device.
 */
package app.core.model;

import java.util.Objects;

public class DeviceRecord {

    protected Account access;
    protected HubDevice device;

    public DeviceRecord() {
    }

    public DeviceRecord(Account access, HubDevice device) {
        this.access = access;
        this.device = device;
    }

    public Account getAccess() {
        return access;
    }

    public HubDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DeviceRecord.class != o.getClass()) return false;
        DeviceRecord that = (DeviceRecord) o;
        // HubDevice equality compares only deviceId.
        return Objects.equals(device, that.device);
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }

    @Override
    public String toString() {
        return device == null ? "null" : device.getDeviceId() + "/" +
                device.getName() + "/" +
                device.getInternalIp();
    }
}
