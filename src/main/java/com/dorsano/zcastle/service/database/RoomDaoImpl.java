/*
 * Stores, removes and lists room rows (serviceId, roomId, name) in the room table through a Room
 * database handle. The constructor prepares the insert and the by-service delete once. storeRooms
 * and removeRooms each run in their own transaction, which commits only if no exception escapes.
 * findAll reads the whole table into a new list.
 */
package com.dorsano.zcastle.service.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RoomDaoImpl implements RoomDao {
    private final RoomDatabase __db;

    /**
     * Reused for every storeRooms call. OR REPLACE means a room colliding with an existing row on
     * a key or unique constraint overwrites that row.
     */
    private final EntityInsertionAdapter<RoomRecord> __insertionAdapterOfRoom;

    /**
     * Lent out to removeRooms through acquire and release.
     */
    private final SharedSQLiteStatement deleteRoomsQuery;

    public RoomDaoImpl(RoomDatabase __db) {
        this.__db = __db;

        this.__insertionAdapterOfRoom = new EntityInsertionAdapter<RoomRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `room` (`serviceId`,`roomId`,`name`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RoomRecord value) {
                if (value.getServiceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getServiceId());
                }
                if (value.getRoomId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getRoomId());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
            }
        };
        // The deletion adapter is built but not kept; no method deletes by entity.
        new androidx.room.EntityDeletionOrUpdateAdapter<RoomRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `room` WHERE `serviceId` = ? AND `roomId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RoomRecord value) {
                if (value.getServiceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getServiceId());
                }
                if (value.getRoomId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getRoomId());
                }
            }
        };
        this.deleteRoomsQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE matching: a % or _ in serviceId acts as a wildcard, and ASCII letters
                // compare without case. A NULL argument matches no row.
                return "DELETE FROM room WHERE serviceId LIKE ?";
            }
        };
    }

    @Override
    public void storeRooms(final RoomRecord... items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfRoom.insert(items);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void removeRooms(final String serviceId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteRoomsQuery.acquire();
        int _argIndex = 1;
        if (serviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serviceId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteRoomsQuery.release(_stmt);
        }
    }

    @Override
    public List<RoomRecord> findAll() {
        final String _sql = "SELECT `room`.`serviceId` AS `serviceId`, `room`.`roomId` AS `roomId`, `room`.`name` AS `name` FROM room";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // The list is sized from the cursor's row count before the loop fills it.
            final List<RoomRecord> _result = new ArrayList<RoomRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RoomRecord _item;
                _item = new RoomRecord();
                _item.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
                _item.setRoomId(_cursor.getString(_cursorIndexOfRoomId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
