package com.dorsano.zcastle.service.database;

import android.database.Cursor;

import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.p;
import androidx.room.s.b_2;

import b.p.a.f_2;

import java.util.ArrayList;
import java.util.List;

public final class RoomDaoImpl implements GroupRepository {
    private final j __db;

    private final c_2<DeviceKey> __insertionAdapterOfRoom;

    private final p deleteRoomsQuery;

    public RoomDaoImpl(j __db) {
        this.__db = __db;

        this.__insertionAdapterOfRoom = new c_2<DeviceKey>(__db) {
            @Override
            public String d() {
                return "INSERT OR REPLACE INTO `room` (`serviceId`,`roomId`,`name`) VALUES (?,?,?)";
            }

            @Override
            public void g(f_2 statement, DeviceKey value) {
                if (value.getDeviceType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getDeviceType());
                }
                if (value.getSubtype() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getSubtype());
                }
                if (value.getValue() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getValue());
                }
            }
        };
        // The deletion adapter is built but not kept; no method deletes by entity.
        new androidx.room.b_2<DeviceKey>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `room` WHERE `serviceId` = ? AND `roomId` = ?";
            }

            @Override
            public void g(f_2 statement, DeviceKey value) {
                if (value.getDeviceType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getDeviceType());
                }
                if (value.getSubtype() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getSubtype());
                }
            }
        };
        this.deleteRoomsQuery = new p(__db) {
            @Override
            public String d() {
                return "DELETE FROM room WHERE serviceId LIKE ?";
            }
        };
    }

    @Override
    public void storeGroups(final DeviceKey... items) {
        this.__db.b();
        this.__db.c();
        try {
            this.__insertionAdapterOfRoom.h(items);
            this.__db.s();
        } finally {
            this.__db.h();
        }
    }

    @Override
    public void removeGroup(final String serviceId) {
        this.__db.b();
        final f_2 _stmt = this.deleteRoomsQuery.a();
        int _argIndex = 1;
        if (serviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serviceId);
        }
        this.__db.c();
        try {
            _stmt.executeUpdateDelete();
            this.__db.s();
        } finally {
            this.__db.h();
            this.deleteRoomsQuery.f(_stmt);
        }
    }

    @Override
    public List<DeviceKey> findAll() {
        final String _sql = "SELECT `room`.`serviceId` AS `serviceId`, `room`.`roomId` AS `roomId`, `room`.`name` AS `name` FROM room";
        final m _statement = m.s(_sql, 0);
        this.__db.b();
        final Cursor _cursor = androidx.room.s.c_2.b(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfDeviceType = b_2.b(_cursor, "serviceId");
            final int _cursorIndexOfSubtype = b_2.b(_cursor, "roomId");
            final int _cursorIndexOfValue = b_2.b(_cursor, "name");
            final List<DeviceKey> _result = new ArrayList<DeviceKey>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DeviceKey _item;
                _item = new DeviceKey();
                _item.setDeviceType(_cursor.getString(_cursorIndexOfDeviceType));
                _item.setSubtype(_cursor.getString(_cursorIndexOfSubtype));
                _item.setValue(_cursor.getString(_cursorIndexOfValue));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.G();
        }
    }
}
