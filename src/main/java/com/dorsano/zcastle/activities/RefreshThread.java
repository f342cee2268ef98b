package com.dorsano.zcastle.activities;

import app.core.model.DeviceFilter;

class RefreshThread extends Thread {
    final FilteredDeviceFragment owner;
    final DeviceFilter item;

    RefreshThread(FilteredDeviceFragment owner, DeviceFilter item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.setDeviceFilter(item);
    }
}
