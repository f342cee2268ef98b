/*
 * Converts DeviceInfo.ActionType values to and from their constant names, passing null through.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceInfo;

public class ActionTypeConverter {

    public static String toName(DeviceInfo.ActionType type) {
        return type == null ? null : type.name();
    }

    public static DeviceInfo.ActionType fromName(String name) {
        // Unknown names make valueOf throw IllegalArgumentException.
        return name == null ? null : DeviceInfo.ActionType.valueOf(name);
    }
}
