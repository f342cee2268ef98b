/*
 * When started, calls setDeviceFilter on the given fragment with the given filter from this new
 * thread, not the caller's.
 */
package com.dorsano.zcastle.activities;

import app.core.model.DeviceFilter;

class FilterSelectionThread extends Thread {
    final FilteredDeviceFragment owner;
    final DeviceFilter item;

    FilterSelectionThread(FilteredDeviceFragment owner, DeviceFilter item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.setDeviceFilter(item);
    }
}
