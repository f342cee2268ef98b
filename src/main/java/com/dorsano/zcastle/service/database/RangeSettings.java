package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.LevelSetting;

public class RangeSettings extends DeviceStateRecord {


    protected Boolean active = false;

    protected Integer minimum = 0;

    protected Integer maximum = 255;


    public RangeSettings() {
    }

    public Integer getOffValue() {
        return minimum;
    }

    public RangeSettings(String guid, String key, DeviceType category, LevelSetting setting) {
        super(guid, key, category);
        this.setId(setting.getId());
        this.setStateOn(setting.isStateOn());
        this.setOffValue(setting.getLevel());
        this.setOnValue(setting.getMaxLevel());
    }

    public LevelSetting toDescriptor() {
        LevelSetting setting = new LevelSetting();
        setting.setId(this.getId());
        setting.setStateOn(this.getStateOn());
        setting.setMaxLevel(this.getOnValue());
        setting.setLevel(this.getOffValue());
        return setting;
    }

    public Integer getOnValue() {
        return maximum;
    }

    public Boolean getStateOn() {
        return active;
    }

    public void setOffValue(Integer minimum) {
        this.minimum = minimum;
    }

    public void setOnValue(Integer maximum) {
        this.maximum = maximum;
    }

    public void setStateOn(Boolean active) {
        this.active = active;
    }
}
