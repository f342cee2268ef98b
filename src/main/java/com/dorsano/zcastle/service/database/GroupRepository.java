package com.dorsano.zcastle.service.database;

import java.util.List;

public interface GroupRepository {

    List<DeviceKey> findAll();

    void storeGroups(DeviceKey...  keys);

    void removeGroup(String guid);
}
