package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.LockDevice;

public class LevelSettings extends Device2 {



    protected Boolean inverted = false;
    protected Integer minimum = -1;
    protected Integer offset = 0;
    protected Integer maximum = 255;

    public LevelSettings() {
    }

    public LevelSettings(String guid, String key, DeviceType category, LockDevice device) {
        super(guid, key, category);
        this.setInverted(device.isLocked());
        this.setMinimum(device.getBatteryLevel());
        this.setOffset(device.getMinLevel());
        this.setMaximum(device.getMaxLevel());
        this.setId(device.getId());

    }

    public Integer getMinimum() {
        return minimum;
    }

    public LockDevice toSettings() {
        LockDevice info = new LockDevice();
        info.setLocked(getInverted());
        info.setBatteryLevel(getMinimum());
        info.setMinLevel(getOffset());
        info.setMaxLevel(getMaximum());
        info.setId(this.getId());
        return info;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public Integer getOffset() {
        return offset;
    }

    public Boolean getInverted() {
        return inverted;
    }

    public void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }

    public void setInverted(Boolean invrted) {
        this.inverted = invrted;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }
}
