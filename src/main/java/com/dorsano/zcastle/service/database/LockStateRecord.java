/*
 * Persistable snapshot of a lock device's state, built from a LockDevice and turned back into one
 * by toSettings. The service id, device id and type are passed to the DeviceStateRecord base. The
 * defaults describe an unlocked lock with a battery level of -1 until the constructor copies the
 * device's values.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.LockDevice;

public class LockStateRecord extends DeviceStateRecord {



    protected Boolean locked = false;
    /**
     * These defaults hold only for records made with the no-argument constructor; the other
     * constructor overwrites all four fields from the device.
     */
    protected Integer batteryLevel = -1;
    protected Integer unlockValue = 0;
    protected Integer lockValue = 255;

    public LockStateRecord() {
    }

    public LockStateRecord(String serviceId, String deviceId, DeviceType type, LockDevice device) {
        super(serviceId, deviceId, type);
        this.setLocked(device.isLocked());
        this.setBatteryLevel(device.getBatteryLevel());
        this.setUnlockValue(device.getUnlockValue());
        this.setLockValue(device.getLockValue());
        // The record id is taken from the device itself, separately from the deviceId argument.
        this.setId(device.getId());

    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Builds a new LockDevice carrying the four stored fields and the id; the service id, device
     * id and type are not copied.
     */
    public LockDevice toSettings() {
        LockDevice info = new LockDevice();
        info.setLocked(getLocked());
        info.setBatteryLevel(getBatteryLevel());
        info.setUnlockValue(getUnlockValue());
        info.setLockValue(getLockValue());
        info.setId(this.getId());
        return info;
    }

    public Integer getLockValue() {
        return lockValue;
    }

    public Integer getUnlockValue() {
        return unlockValue;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLockValue(Integer lockValue) {
        this.lockValue = lockValue;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setUnlockValue(Integer unlockValue) {
        this.unlockValue = unlockValue;
    }
}
