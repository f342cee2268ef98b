/*
 * Converts DeviceRole values to and from constant names; null maps to null.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceRole;

public class DeviceRoleConverter {

    public static String toName(DeviceRole type) {
        return type == null ? null : type.name();
    }

    public static DeviceRole fromName(String name) {
        // Unknown names make valueOf throw IllegalArgumentException.
        return name == null ? null : DeviceRole.valueOf(name);
    }
}
