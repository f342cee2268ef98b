/*
 * Wraps a DeviceRecord as a list entry; equality uses Objects.equals on the records, and hashCode
 * is the record's hash, or 0 for null.
 */
package app.ui.adapters;

import app.core.model.DeviceRecord;

import java.util.Objects;

public class WinkDeviceItem {
    protected DeviceRecord device;

    public WinkDeviceItem(DeviceRecord device) {
        this.device = device;
    }

    public DeviceRecord getDevice() {
        return device;
    }

    public void setSelected(boolean selected) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WinkDeviceItem that = (WinkDeviceItem) o;
        return Objects.equals(device, that.device);
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }


    @Override
    public String toString() {
        // Shows the name reached through the record's getDevice(); a null record throws
        // NullPointerException.
        return device.getDevice().getName();
    }
}
