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

    void storeDevices(DeviceControlRecord...  devices);

    void storeGroups(DeviceDescriptorRecord...  groups);

    void reset();

    void clear();

    void removeGroup(String guid);

    void removeDevices(String guid);


    List<DeviceControlRecord> findDevices(String guid, String key);


    void deleteRecords(String guid, String key, DeviceType category);

    void deleteEntries(String guid, String key, DeviceType category);


    DeviceDescriptorRecord findDevice(String guid, String key, DeviceType[] typeList);

    List<String> listGroupNames();

}
