/*
 * Declares the Room operations on device_filter: read all rows, insert with replace on conflict,
 * delete by entity, and find one row by name.
 */
package com.dorsano.zcastle.service.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Room Persistent Device Filters interface.
 */
@Dao
public interface FilterDao {

    @Query("SELECT * FROM device_filter")
    List<DeviceFilter> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DeviceFilter... filters);

    @Delete
    void delete(DeviceFilter filter);

    /**
     * LIKE treats % and _ in the given name as wildcards.
     */
    @Query("SELECT * FROM device_filter WHERE filterName like :name LIMIT 1")
    DeviceFilter findByName(String name);
}
