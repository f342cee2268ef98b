/*
 * Room record storage: list all records, store several at once, and remove by service id.
 */
package com.dorsano.zcastle.service.database;

import java.util.List;

public interface RoomDao {

    List<RoomRecord> findAll();

    void storeRooms(RoomRecord...  rooms);

    void removeRooms(String serviceId);
}
