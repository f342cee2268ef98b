package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.LockDevice;

public class LevelSettings extends DeviceStateRecord {



    protected Boolean inverted = false;
    protected Integer minimum = -1;
    protected Integer offset = 0;
    protected Integer maximum = 255;

    public LevelSettings() {
    }

    public LevelSettings(String guid, String key, DeviceType category, LockDevice device) {
        super(guid, key, category);
        this.setLocked(device.isLocked());
        this.setBatteryLevel(device.getBatteryLevel());
        this.setUnlockValue(device.getMinLevel());
        this.setLockValue(device.getMaxLevel());
        this.setId(device.getId());

    }

    public Integer getBatteryLevel() {
        return minimum;
    }

    public LockDevice toSettings() {
        LockDevice info = new LockDevice();
        info.setLocked(getLocked());
        info.setBatteryLevel(getBatteryLevel());
        info.setMinLevel(getUnlockValue());
        info.setMaxLevel(getLockValue());
        info.setId(this.getId());
        return info;
    }

    public Integer getLockValue() {
        return maximum;
    }

    public Integer getUnlockValue() {
        return offset;
    }

    public Boolean getLocked() {
        return inverted;
    }

    public void setBatteryLevel(Integer minimum) {
        this.minimum = minimum;
    }

    public void setLockValue(Integer maximum) {
        this.maximum = maximum;
    }

    public void setLocked(Boolean invrted) {
        this.inverted = invrted;
    }

    public void setUnlockValue(Integer offset) {
        this.offset = offset;
    }
}
