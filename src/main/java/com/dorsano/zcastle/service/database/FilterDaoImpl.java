/*
 * Implements FilterDao by hand with Room's runtime helpers, mapping DeviceFilter objects to and
 * from rows of device_filter. The constructor builds two adapters that bind a filter's fields into
 * prepared INSERT OR REPLACE and DELETE statements, and insertAll and delete run them inside a
 * transaction on the shared RoomDatabase. getAll and findByName each take a pooled query and run
 * it through DBUtil. They rebuild every DeviceFilter from a default instance plus its setters, so
 * the setters' null rules decide what a NULL column becomes. Each query frees its cursor and
 * pooled statement in a finally block.
 */
package com.dorsano.zcastle.service.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room Persistent Device Filters implementation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FilterDaoImpl implements FilterDao {
    private final RoomDatabase database;

    // Built once per DAO and used by insertAll.
    private final EntityInsertionAdapter<DeviceFilter> insertionAdapter;

    // Used only by delete, and binds nothing but the id.
    private final EntityDeletionOrUpdateAdapter<DeviceFilter> deletionAdapter;

    public FilterDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DeviceFilter>(database) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder positions that bind uses: 1 is id, 6
                // to 8 are the JSON lists and 11 is deviceType. Adding a column means changing
                // this list, the placeholder count and bind together.
                return "INSERT OR REPLACE INTO `device_filter` (`id`,`filterTypeStr`,`filterName`,`enabled`,`systemFilter`,`deviceTypes`,`deviceIds`,`roomIds`,`serviceId`,`deviceId`,`deviceType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                          DeviceFilter value) {
                if (value.getFilterId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getFilterId());
                }
                if (value.getFilterType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFilterType());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                // Booleans are stored as the integers 1 and 0; getAll and findByName read any
                // non-zero value back as true.
                stmt.bindLong(4, value.isEnabled() ? 1 : 0);
                stmt.bindLong(5, value.isSystemFilter() ? 1 : 0);
                // The three string lists are stored as text through JsonListConverter.toJson, and
                // the read paths turn them back with fromJson.
                final String _tmp = JsonListConverter.toJson(value.getDeviceTypes());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1 = JsonListConverter.toJson(value.getDeviceIds());
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2 = JsonListConverter.toJson(value.getRoomIds());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                if (value.getServiceId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getServiceId());
                }
                if (value.getDeviceId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDeviceId());
                }
                if (value.getDeviceType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDeviceType());
                }
            }
        };
        // Deletion matches on id alone, so every other field of the passed filter is ignored.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DeviceFilter>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `device_filter` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                          DeviceFilter value) {
                // A filter without an id binds NULL, and `id` = NULL is never true in SQL, so such
                // a filter deletes no row.
                if (value.getFilterId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getFilterId());
                }
            }
        };
    }

    @Override
    public List<DeviceFilter> getAll() {
        final String _sql = "SELECT `device_filter`.`id` AS `id`, `device_filter`.`filterTypeStr` AS `filterTypeStr`, `device_filter`.`filterName` AS `filterName`, `device_filter`.`enabled` AS `enabled`, `device_filter`.`systemFilter` AS `systemFilter`, `device_filter`.`deviceTypes` AS `deviceTypes`, `device_filter`.`deviceIds` AS `deviceIds`, `device_filter`.`roomIds` AS `roomIds`, `device_filter`.`serviceId` AS `serviceId`, `device_filter`.`deviceId` AS `deviceId`, `device_filter`.`deviceType` AS `deviceType` FROM device_filter";
        // Takes a pooled query object with zero arguments. The finally block releases it so that
        // it goes back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's guard against this blocking method being called from within a suspending
        // (coroutine) transaction.
        database.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor into memory, and null means no cancellation
        // signal is passed.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Indexes are looked up by column name once, before the loop, so a missing column
            // throws instead of reading the wrong position.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFilterTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "filterTypeStr");
            final int _cursorIndexOfFilterName = CursorUtil.getColumnIndexOrThrow(_cursor, "filterName");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
            final int _cursorIndexOfSystemFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "systemFilter");
            final int _cursorIndexOfDeviceTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTypes");
            final int _cursorIndexOfDeviceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIds");
            final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomIds");
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            // The list is sized to the row count. An empty table gives an empty list, not null.
            final List<DeviceFilter> _result = new ArrayList<DeviceFilter>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeviceFilter _item;
                final Long _tmpFilterId;
                // Reading a NULL column through getLong does not give null, so the NULL case is
                // checked first to keep a missing id null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpFilterId = null;
                } else {
                    _tmpFilterId = _cursor.getLong(_cursorIndexOfId);
                }
                // The default instance supplies the empty name and the empty lists that setName
                // and the list setters keep when they are handed null.
                _item = new DeviceFilter();
                _item.setFilterId(_tmpFilterId);
                final String _tmpFilterType;
                _tmpFilterType = _cursor.getString(_cursorIndexOfFilterTypeStr);
                _item.setFilterType(_tmpFilterType);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfFilterName);
                // setName ignores null, so a NULL filterName leaves the empty string set by the
                // constructor.
                _item.setName(_tmpName);
                final boolean _tmpEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                // Any non-zero integer counts as enabled: 1 gives true, 0 gives false, and 2 would
                // also give true.
                _tmpEnabled = _tmp != 0;
                _item.setEnabled(_tmpEnabled);
                final boolean _tmpSystemFilter;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSystemFilter);
                _tmpSystemFilter = _tmp_1 != 0;
                // Written straight to the field because DeviceFilter has no setter for
                // systemFilter. This works because the field is protected and both classes share a
                // package.
                _item.systemFilter = _tmpSystemFilter;
                final List<String> _tmpDeviceTypes;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDeviceTypes);
                // If fromJson returns null, setDeviceTypes keeps a new empty list instead, so the
                // filter never holds a null list; the same holds for device ids and room ids
                // below.
                _tmpDeviceTypes = JsonListConverter.fromJson(_tmp_2);
                _item.setDeviceTypes(_tmpDeviceTypes);
                final List<String> _tmpDeviceIds;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeviceIds);
                _tmpDeviceIds = JsonListConverter.fromJson(_tmp_3);
                _item.setDeviceIds(_tmpDeviceIds);
                final List<String> _tmpRoomIds;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfRoomIds);
                _tmpRoomIds = JsonListConverter.fromJson(_tmp_4);
                _item.setRoomIds(_tmpRoomIds);
                final String _tmpServiceId;
                _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                _item.setServiceId(_tmpServiceId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final String _tmpDeviceType;
                _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
                _item.setDeviceType(_tmpDeviceType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(DeviceFilter... filters) {
        database.assertNotSuspendingTransaction();
        // All filters of one call go in a single transaction. An exception skips
        // setTransactionSuccessful, so endTransaction rolls back every row of the call.
        database.beginTransaction();
        try {
            // With REPLACE, a filter whose id already exists overwrites that row. insertAll
            // returns nothing, so a caller holding a filter with a null id does not learn the id
            // its row got.
            insertionAdapter.insert(filters);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(DeviceFilter filter) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds this one filter's id and runs the DELETE.
            deletionAdapter.handle(filter);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public DeviceFilter findByName(String name) {
        final String _sql = "SELECT `device_filter`.`id` AS `id`, `device_filter`.`filterTypeStr` AS `filterTypeStr`, `device_filter`.`filterName` AS `filterName`, `device_filter`.`enabled` AS `enabled`, `device_filter`.`systemFilter` AS `systemFilter`, `device_filter`.`deviceTypes` AS `deviceTypes`, `device_filter`.`deviceIds` AS `deviceIds`, `device_filter`.`roomIds` AS `roomIds`, `device_filter`.`serviceId` AS `serviceId`, `device_filter`.`deviceId` AS `deviceId`, `device_filter`.`deviceType` AS `deviceType` FROM device_filter WHERE filterName like ? LIMIT 1";
        // A single argument slot, for the name pattern.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name binds NULL. LIKE NULL is never true, so the query finds no row and the
        // method returns null.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFilterTypeStr = CursorUtil.getColumnIndexOrThrow(_cursor, "filterTypeStr");
            final int _cursorIndexOfFilterName = CursorUtil.getColumnIndexOrThrow(_cursor, "filterName");
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
            final int _cursorIndexOfSystemFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "systemFilter");
            final int _cursorIndexOfDeviceTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceTypes");
            final int _cursorIndexOfDeviceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIds");
            final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomIds");
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final DeviceFilter _result;
            // Only the first row is read. With LIMIT 1 and no ORDER BY, the query does not fix
            // which of several matching rows comes back.
            if(_cursor.moveToFirst()) {
                final Long _tmpFilterId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpFilterId = null;
                } else {
                    _tmpFilterId = _cursor.getLong(_cursorIndexOfId);
                }
                // Built the same way as in getAll, so each column follows the same null and
                // boolean rules.
                _result = new DeviceFilter();
                _result.setFilterId(_tmpFilterId);
                final String _tmpFilterType;
                _tmpFilterType = _cursor.getString(_cursorIndexOfFilterTypeStr);
                _result.setFilterType(_tmpFilterType);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfFilterName);
                _result.setName(_tmpName);
                final boolean _tmpEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                _tmpEnabled = _tmp != 0;
                _result.setEnabled(_tmpEnabled);
                final boolean _tmpSystemFilter;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSystemFilter);
                _tmpSystemFilter = _tmp_1 != 0;
                _result.systemFilter = _tmpSystemFilter;
                final List<String> _tmpDeviceTypes;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDeviceTypes);
                _tmpDeviceTypes = JsonListConverter.fromJson(_tmp_2);
                _result.setDeviceTypes(_tmpDeviceTypes);
                final List<String> _tmpDeviceIds;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeviceIds);
                _tmpDeviceIds = JsonListConverter.fromJson(_tmp_3);
                _result.setDeviceIds(_tmpDeviceIds);
                final List<String> _tmpRoomIds;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfRoomIds);
                _tmpRoomIds = JsonListConverter.fromJson(_tmp_4);
                _result.setRoomIds(_tmpRoomIds);
                final String _tmpServiceId;
                _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                _result.setServiceId(_tmpServiceId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final String _tmpDeviceType;
                _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
                _result.setDeviceType(_tmpDeviceType);
            }
            else {
                // No matching row gives null, not an empty default filter.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
