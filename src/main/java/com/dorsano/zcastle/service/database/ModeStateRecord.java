/*
 * Stores a mode's change delay, filled from a ChangeDelaySetting in the constructor and converted
 * back through toDescriptor. The service id, device id and type go to the DeviceStateRecord base.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.ChangeDelaySetting;
import app.core.model.DeviceType;

public class ModeStateRecord extends DeviceStateRecord {


    /**
     * Delay in seconds; zero until a setting or the setter supplies a value.
     */
    protected Integer changeTimeDelaySecs = 0;

    public ModeStateRecord() {
    }

    public Integer getChangeTimeDelaySecs() {
        return changeTimeDelaySecs;
    }

    public ModeStateRecord(String serviceId, String deviceId, DeviceType type, ChangeDelaySetting setting) {
        super(serviceId, deviceId, type);
        this.setId(setting.getId());
        this.setChangeTimeDelaySecs(setting.getDelaySeconds());

    }

    /**
     * Returns a new setting with only the id and delay copied.
     */
    public ChangeDelaySetting toDescriptor() {
        ChangeDelaySetting setting = new ChangeDelaySetting();
        setting.setId(this.getId());
        setting.setDelaySeconds(this.getChangeTimeDelaySecs());
        return setting;
    }

    public void setChangeTimeDelaySecs(Integer changeTimeDelaySecs) {
        this.changeTimeDelaySecs = changeTimeDelaySecs;
    }


}
