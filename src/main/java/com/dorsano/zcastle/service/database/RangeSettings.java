package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.LevelSetting;

public class RangeSettings extends Device2 {


    protected Boolean active = false;

    protected Integer minimum = 0;

    protected Integer maximum = 255;


    public RangeSettings() {
    }

    public Integer getMinimum() {
        return minimum;
    }

    public RangeSettings(String guid, String key, DeviceType category, LevelSetting setting) {
        super(guid, key, category);
        this.setId(setting.getId());
        this.setActive(setting.isStateOn());
        this.setMinimum(setting.getLevel());
        this.setMaximum(setting.getMaxLevel());
    }

    public LevelSetting toDescriptor() {
        LevelSetting setting = new LevelSetting();
        setting.setId(this.getId());
        setting.setStateOn(this.getActive());
        setting.setMaxLevel(this.getMaximum());
        setting.setLevel(this.getMinimum());
        return setting;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public Boolean getActive() {
        return active;
    }

    public void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
