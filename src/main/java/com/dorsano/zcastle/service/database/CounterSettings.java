package com.dorsano.zcastle.service.database;

import app.core.model.ChangeDelaySetting;
import app.core.model.DeviceType;

public class CounterSettings extends DeviceStateRecord {


    protected Integer count = 0;

    public CounterSettings() {
    }

    public Integer getChangeTimeDelaySecs() {
        return count;
    }

    public CounterSettings(String guid, String key, DeviceType category, ChangeDelaySetting setting) {
        super(guid, key, category);
        this.setId(setting.getId());
        this.setChangeTimeDelaySecs(setting.getDelaySeconds());

    }

    public ChangeDelaySetting toDescriptor() {
        ChangeDelaySetting setting = new ChangeDelaySetting();
        setting.setId(this.getId());
        setting.setDelaySeconds(this.getChangeTimeDelaySecs());
        return setting;
    }

    public void setChangeTimeDelaySecs(Integer count) {
        this.count = count;
    }


}
