package com.dorsano.zcastle.service.database;

import app.core.model.ChangeDelaySetting;
import app.core.model.DeviceType;

public class CounterSettings extends Device2 {


    protected Integer count = 0;

    public CounterSettings() {
    }

    public Integer getCount() {
        return count;
    }

    public CounterSettings(String guid, String key, DeviceType category, ChangeDelaySetting setting) {
        super(guid, key, category);
        this.setId(setting.getId());
        this.setCount(setting.getDelaySeconds());

    }

    public ChangeDelaySetting toDescriptor() {
        ChangeDelaySetting setting = new ChangeDelaySetting();
        setting.setId(this.getId());
        setting.setDelaySeconds(this.getCount());
        return setting;
    }

    public void setCount(Integer count) {
        this.count = count;
    }


}
