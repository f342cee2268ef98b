/*
 * Abstract Room database declaring three DAO accessors: DeviceRepository, AbstractDeviceStore and
 * RoomDao.
 */
package com.dorsano.zcastle.service.database;

import androidx.room.RoomDatabase;

public abstract class AppDatabaseHubData extends RoomDatabase {
    public abstract DeviceRepository hubDeviceDao();
    public abstract AbstractDeviceStore hubDeviceStateDao();
    public abstract RoomDao hubRoomDao();

}
