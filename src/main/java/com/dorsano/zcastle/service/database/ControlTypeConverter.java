/*
 * Converts a control type to its enum name and back, keeping null as null.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceInfo;

public class ControlTypeConverter {

    public static String toName(DeviceInfo.ControlType type) {
        return type == null ? null : type.name();
    }

    public static DeviceInfo.ControlType fromName(String name) {
        // Throws IllegalArgumentException for an unknown name.
        return name == null ? null : DeviceInfo.ControlType.valueOf(name);
    }
}
