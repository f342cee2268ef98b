/*
 * Wraps a device record for the device spinner. Equality and hash follow the wrapped record, and
 * toString returns the inner device's name, which the configure screen both displays and matches
 * when restoring a saved selection.
 */
package com.dorsano.zcastle.widgets;

import app.core.model.DeviceRecord;

import java.util.Objects;

public class VeraItem {

    protected DeviceRecord device;

    public VeraItem(DeviceRecord device) {
        this.device = device;
    }

    public DeviceRecord getDevice() {
        return device;
    }


    @Override
    public boolean equals(Object _other) {
        if (this == _other) {
            return true;
        }
        if (_other == null || getClass() != _other.getClass()) {
            return false;
        }

        VeraItem other = (VeraItem) _other;

        return Objects.equals(device, other.device);
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }


    @Override
    public String toString() {
        return device.getDevice().getName();
    }
}
