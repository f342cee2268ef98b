/*
 * Pairs a device with a selected flag, set from the edited filter, changed by section checks, and
 * read by saveFilter.
 */
package com.dorsano.zcastle.activities.dashboard;

import app.core.model.DeviceDescriptor;

public class DashboardItem {
    boolean selected = false;
    DeviceDescriptor device;

    public DashboardItem(DeviceDescriptor device) {
        this.device = device;
    }

    public DeviceDescriptor getDevice() { return device; }
    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
