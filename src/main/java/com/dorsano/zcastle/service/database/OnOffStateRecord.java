/*
 * Stores an on/off state with its on and off levels, filled from a LevelSetting in the constructor
 * and converted back by toDescriptor. The service id, device id and type go to the
 * DeviceStateRecord base.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.LevelSetting;

public class OnOffStateRecord extends DeviceStateRecord {


    protected Boolean stateOn = false;

    /**
     * Defaults give off 0 and on 255 when the no-argument constructor is used; the LevelSetting
     * constructor replaces both.
     */
    protected Integer offValue = 0;

    protected Integer onValue = 255;


    public OnOffStateRecord() {
    }

    public Integer getOffValue() {
        return offValue;
    }

    public OnOffStateRecord(String serviceId, String deviceId, DeviceType type, LevelSetting setting) {
        super(serviceId, deviceId, type);
        this.setId(setting.getId());
        this.setStateOn(setting.isStateOn());
        this.setOffValue(setting.getOffValue());
        this.setOnValue(setting.getOnValue());
    }

    /**
     * Builds a new LevelSetting from the id, the state and both levels; the base fields are not
     * copied.
     */
    public LevelSetting toDescriptor() {
        LevelSetting setting = new LevelSetting();
        setting.setId(this.getId());
        setting.setStateOn(this.getStateOn());
        setting.setOnValue(this.getOnValue());
        setting.setOffValue(this.getOffValue());
        return setting;
    }

    public Integer getOnValue() {
        return onValue;
    }

    public Boolean getStateOn() {
        return stateOn;
    }

    public void setOffValue(Integer offValue) {
        this.offValue = offValue;
    }

    public void setOnValue(Integer onValue) {
        this.onValue = onValue;
    }

    public void setStateOn(Boolean stateOn) {
        this.stateOn = stateOn;
    }
}
