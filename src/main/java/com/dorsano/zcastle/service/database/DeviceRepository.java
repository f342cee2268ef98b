/*
 * Declares the storage contract for device descriptor and control records, keyed by a service id
 * and, for controls, a parent device id. The shared type arrays group DeviceType constants into
 * device, scene, mode and camera sets, and any of them can be passed to findDevice as its type
 * filter.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;

import java.util.List;

public interface DeviceRepository {


    // Categories grouped for device, scene, mode and camera lookups
    DeviceType[] deviceTypes = new DeviceType[]{
            DeviceType.SWITCH_DIMMER,
            DeviceType.SWITCH_ON_OFF,
            DeviceType.SENSOR_OPEN_CLOSE,
            DeviceType.SENSOR_ALARM,
            DeviceType.THERMOSTAT,
            DeviceType.SENSOR_HUMIDITY,
            DeviceType.SENSOR_TEMPERATURE,
            DeviceType.SENSOR_LIGHT,
            DeviceType.SENSOR_POWER,
            DeviceType.DOOR_LOCK,
            DeviceType.SENSOR_MULTI_LEVEL

    };

    DeviceType[] sceneTypes = new DeviceType[]{DeviceType.SCENE
    };

    DeviceType[] modeTypes = new DeviceType[]{DeviceType.MODE
    };
    DeviceType[] cameraTypes = new DeviceType[]{DeviceType.CAMERA
    };


    List<DeviceDescriptorRecord> findAll();

    void storeControls(DeviceControlRecord...  controls);

    void storeDescriptors(DeviceDescriptorRecord...  descriptors);

    void deleteAllControls();

    void deleteAllDescriptors();

    void removeDescriptors(String serviceId);

    void removeControls(String serviceId);


    List<DeviceControlRecord> findControls(String serviceId, String parentDeviceId);


    void deleteControls(String serviceId, String parentDeviceId, DeviceType deviceType);

    void deleteDescriptors(String serviceId, String id, DeviceType deviceType);


    /**
     * Looks up one descriptor limited to the given types, such as one of the groups above.
     */
    DeviceDescriptorRecord findDevice(String serviceId, String id, DeviceType[] types);

    List<String> listDeviceTypes();

}
