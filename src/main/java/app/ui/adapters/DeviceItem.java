/*
 * Wraps a DeviceRecord for list display; two items are equal when their records are equal, and the
 * hash is the record's hash, or 0 when it is null.
 */
package app.ui.adapters;

import app.core.model.DeviceRecord;

import java.util.Objects;

public class DeviceItem {
    protected DeviceRecord device;

    public DeviceItem(DeviceRecord device) {
        this.device = device;
    }

    public DeviceRecord getDevice() {
        return device;
    }

    public void setChecked(boolean checked) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceItem that = (DeviceItem) o;
        return Objects.equals(device, that.device);
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }


    @Override
    public String toString() {
        // Reaches the name through the record's getDevice(); a null record throws
        // NullPointerException.
        return device.getDevice().getName();
    }
}
