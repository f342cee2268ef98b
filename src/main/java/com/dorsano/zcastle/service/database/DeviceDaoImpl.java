/*
 * Stores and reads device descriptor rows and device control rows in the device_descriptor and
 * device_control tables through a Room database handle. The constructor prepares every insert and
 * delete statement once, and the public methods reuse them. Each write runs in its own
 * transaction, which commits only if the statement finishes without throwing. Typed fields are
 * turned into strings by converter classes (DeviceRoleConverter, DeviceTypeConverter,
 * SensorTypeConverter, ControlTypeConverter, ActionTypeConverter, JsonListConverter) on write and
 * turned back by the matching fromName or fromJson call on read. Controls flatten their optional
 * range and location objects into nullable columns, and reads rebuild those objects only when at
 * least one of their columns holds a value.
 */
package com.dorsano.zcastle.service.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import app.core.model.DeviceType;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method blocks on the calling thread. Queries close their cursor before returning, so
 * callers get plain lists or records that no longer depend on the database.
 */
public final class DeviceDaoImpl implements DeviceRepository {
    /**
     * The one database handle behind every statement, query and transaction in this class.
     */
    private final RoomDatabase __db;

    /**
     * Reused for every storeDescriptors call; binds eleven values in the order the INSERT lists
     * its columns.
     */
    private final EntityInsertionAdapter<DeviceDescriptorRecord> __insertionAdapterOfDeviceDescriptor;

    /**
     * Reused for every storeControls call; binds fifteen values, with nine through fifteen taken
     * from the nested range and location objects.
     */
    private final EntityInsertionAdapter<DeviceControlRecord> __insertionAdapterOfDeviceControl;

    /**
     * This and the statements below are prepared once and lent out through acquire and release.
     * Each method that takes one must release it in its finally block so the next call can reuse
     * it.
     */
    private final SharedSQLiteStatement deleteAllDescriptorsQuery;

    private final SharedSQLiteStatement deleteAllControlsQuery;

    /**
     * Matches on serviceId alone with LIKE; used by removeDescriptors.
     */
    private final SharedSQLiteStatement deleteDescriptorsByServiceQuery;

    /**
     * Matches on serviceId alone with LIKE; used by removeControls.
     */
    private final SharedSQLiteStatement deleteControlsByServiceQuery;

    /**
     * Needs serviceId, id and deviceType to all match with LIKE; used by deleteDescriptors.
     */
    private final SharedSQLiteStatement deleteDescriptorsQuery;

    /**
     * Needs serviceId, parentDeviceId and deviceType to all match with LIKE; used by
     * deleteControls.
     */
    private final SharedSQLiteStatement deleteControlsQuery;

    /**
     * Only builds statement wrappers; nothing is read from or written to the database during
     * construction.
     */
    public DeviceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        
        this.__insertionAdapterOfDeviceDescriptor = new EntityInsertionAdapter<DeviceDescriptorRecord>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means an incoming row that collides with an existing row on a key or
                // unique constraint replaces it instead of failing. Storing the same descriptor
                // twice leaves one row holding the newer values.
                return "INSERT OR REPLACE INTO `device_descriptor` (`serviceId`,`id`,`name`,`roomId`,`group`,`composable`,`relationship`,`deviceType`,`deviceSubType`,`associatedDeviceIds`,`additionalData`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceDescriptorRecord value) {
                if (value.getServiceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getServiceId());
                }
                if (value.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getId());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getRoomId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getRoomId());
                }
                if (value.getGroup() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getGroup());
                }
                // composable is stored as an integer, 1 for true and 0 for false. The readers map
                // any non-zero value back to true.
                statement.bindLong(6, value.isComposable() ? 1 : 0);
                // Each converter returns a string. A null result binds SQL NULL, so the column is
                // left empty instead of holding text.
                final String _tmp = DeviceRoleConverter.toName(value.getRelationship());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp);
                }
                final String _tmp_1 = DeviceTypeConverter.toName(value.getDeviceType());
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_1);
                }
                final String _tmp_2 = SensorTypeConverter.toName(value.getDeviceSubType());
                if (_tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_2);
                }
                // The list of associated ids is stored as the single string
                // JsonListConverter.toJson returns; findAll and findDevice read it back with
                // fromJson.
                final String _tmp_3 = JsonListConverter.toJson(value.getAssociatedDeviceIds());
                if (_tmp_3 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _tmp_3);
                }
                if (value.getAdditionalData() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getAdditionalData());
                }
            }
        };
        this.__insertionAdapterOfDeviceControl = new EntityInsertionAdapter<DeviceControlRecord>(__db) {
            @Override
            public String createQuery() {
                // Same OR REPLACE behaviour as the descriptor insert. Columns 9 to 12 hold the
                // range fields and 13 to 15 the location fields.
                return "INSERT OR REPLACE INTO `device_control` (`serviceId`,`parentDeviceId`,`deviceType`,`controlIndex`,`controlType`,`controlUse`,`controlValue`,`label`,`rangerangeStatusDecimals`,`rangerangeStart`,`rangerangeEnd`,`rangerangeStatusValueOffset`,`locationrow`,`locationcolumn`,`locationcolumnSpan`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceControlRecord value) {
                if (value.getServiceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getServiceId());
                }
                if (value.getParentDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getParentDeviceId());
                }
                final String _tmp = DeviceTypeConverter.toName(value.getDeviceType());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                if (value.getControlIndex() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getControlIndex());
                }
                final String _tmp_1 = ControlTypeConverter.toName(value.getControlType());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_1);
                }
                final String _tmp_2 = ActionTypeConverter.toName(value.getControlUse());
                if (_tmp_2 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_2);
                }
                if (value.getControlValue() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getControlValue());
                }
                if (value.getLabel() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getLabel());
                }
                // A null range binds NULL to all four range columns. A range whose fields are all
                // null binds the same four NULLs, so findControls turns both cases back into a
                // null range.
                final ControlRange _tmpRange = value.getRange();
                if (_tmpRange != null) {
                    if (_tmpRange.getStatusDecimals() == null) {
                        statement.bindNull(9);
                    } else {
                        // statusDecimals is bound as a long, while start, end and offset are bound
                        // as doubles; findControls reads them back with getInt and getDouble.
                        statement.bindLong(9, _tmpRange.getStatusDecimals());
                    }
                    if (_tmpRange.getStart() == null) {
                        statement.bindNull(10);
                    } else {
                        statement.bindDouble(10, _tmpRange.getStart());
                    }
                    if (_tmpRange.getEnd() == null) {
                        statement.bindNull(11);
                    } else {
                        statement.bindDouble(11, _tmpRange.getEnd());
                    }
                    if (_tmpRange.getStatusValueOffset() == null) {
                        statement.bindNull(12);
                    } else {
                        statement.bindDouble(12, _tmpRange.getStatusValueOffset());
                    }
                } else {
                    statement.bindNull(9);
                    statement.bindNull(10);
                    statement.bindNull(11);
                    statement.bindNull(12);
                }

                // The location is flattened the same way into columns 13 to 15, all NULL when the
                // location is absent.
                final ControlLocation _tmpLocation = value.getLocation();
                if (_tmpLocation != null) {
                    if (_tmpLocation.getRow() == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindLong(13, _tmpLocation.getRow());
                    }
                    if (_tmpLocation.getColumn() == null) {
                        statement.bindNull(14);
                    } else {
                        statement.bindLong(14, _tmpLocation.getColumn());
                    }
                    if (_tmpLocation.getColumnSpan() == null) {
                        statement.bindNull(15);
                    } else {
                        statement.bindLong(15, _tmpLocation.getColumnSpan());
                    }
                } else {
                    statement.bindNull(13);
                    statement.bindNull(14);
                    statement.bindNull(15);
                }

            }
        };
        // The deletion adapters are built but not kept; no method deletes by entity.
        new androidx.room.EntityDeletionOrUpdateAdapter<DeviceDescriptorRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `device_descriptor` WHERE `serviceId` = ? AND `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceDescriptorRecord value) {
                if (value.getServiceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getServiceId());
                }
                if (value.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getId());
                }
            }
        };
        new androidx.room.EntityDeletionOrUpdateAdapter<DeviceControlRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `device_control` WHERE `serviceId` = ? AND `parentDeviceId` = ? AND `controlIndex` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceControlRecord value) {
                if (value.getServiceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getServiceId());
                }
                if (value.getParentDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getParentDeviceId());
                }
                if (value.getControlIndex() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getControlIndex());
                }
            }
        };
        this.deleteAllDescriptorsQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every descriptor row whatever its service; control rows are untouched
                // and need deleteAllControls.
                return "DELETE FROM device_descriptor";
            }
        };
        this.deleteAllControlsQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every control row whatever its service or parent device.
                return "DELETE from device_control";
            }
        };
        this.deleteDescriptorsByServiceQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE rather than =: a % or _ in serviceId acts as a wildcard, and SQLite
                // compares ASCII letters without case. So "Svc" also removes rows stored as "svc".
                // A bound NULL matches no row.
                return "DELETE FROM device_descriptor WHERE serviceId LIKE ?";
            }
        };
        this.deleteControlsByServiceQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same LIKE matching as deleteDescriptorsByServiceQuery, applied to control rows.
                return "DELETE FROM device_control WHERE serviceId LIKE ?";
            }
        };
        this.deleteDescriptorsQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // All three conditions must hold. A NULL bound to any of them makes that condition
                // false, so no row is deleted.
                return "DELETE FROM device_descriptor WHERE serviceId LIKE ? AND id LIKE ? AND deviceType LIKE ?";
            }
        };
        this.deleteControlsQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The deviceType compared here is the control row's own column, not the parent
                // descriptor's.
                return "DELETE FROM device_control WHERE serviceId LIKE ? AND parentDeviceId LIKE ? AND deviceType LIKE ?";
            }
        };
    }

    @Override
    public void storeDescriptors(final DeviceDescriptorRecord... items) {
        // Room's check runs before any transaction opens, so a failed check leaves nothing to roll
        // back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDeviceDescriptor.insert(items);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void storeControls(final DeviceControlRecord... items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDeviceControl.insert(items);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAllDescriptors() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteAllDescriptorsQuery.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteAllDescriptorsQuery.release(_stmt);
        }
    }

    @Override
    public void deleteAllControls() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteAllControlsQuery.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteAllControlsQuery.release(_stmt);
        }
    }

    @Override
    public void removeControls(final String serviceId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteControlsByServiceQuery.acquire();
        if (serviceId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, serviceId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteControlsByServiceQuery.release(_stmt);
        }
    }

    @Override
    public List<DeviceDescriptorRecord> findAll() {
        final String _sql = "SELECT `device_descriptor`.`serviceId` AS `serviceId`, `device_descriptor`.`id` AS `id`, `device_descriptor`.`name` AS `name`, `device_descriptor`.`roomId` AS `roomId`, `device_descriptor`.`group` AS `group`, `device_descriptor`.`composable` AS `composable`, `device_descriptor`.`relationship` AS `relationship`, `device_descriptor`.`deviceType` AS `deviceType`, `device_descriptor`.`deviceSubType` AS `deviceSubType`, `device_descriptor`.`associatedDeviceIds` AS `associatedDeviceIds`, `device_descriptor`.`additionalData` AS `additionalData` FROM device_descriptor";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // The cursor is used directly, without a copy or a cancellation signal, so it must be
        // closed in finally along with the pooled query.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by alias once, before the loop. A missing column
            // throws here instead of yielding values from the wrong column.
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
            final int _cursorIndexOfComposable = CursorUtil.getColumnIndexOrThrow(_cursor, "composable");
            final int _cursorIndexOfRelationship = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDeviceSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSubType");
            final int _cursorIndexOfAssociatedDeviceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "associatedDeviceIds");
            final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalData");
            final List<DeviceDescriptorRecord> _result = new ArrayList<DeviceDescriptorRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DeviceDescriptorRecord _item;
                _item = new DeviceDescriptorRecord();
                _item.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setRoomId(_cursor.getString(_cursorIndexOfRoomId));
                _item.setGroup(_cursor.getString(_cursorIndexOfGroup));
                final boolean _tmpComposable;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfComposable);
                // Any non-zero stored integer reads as true, so both 1 and 2 mean composable.
                _tmpComposable = _tmp != 0;
                _item.setComposable(_tmpComposable);
                _item.setRelationship(DeviceRoleConverter.fromName(_cursor.getString(_cursorIndexOfRelationship)));
                _item.setDeviceType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfDeviceType)));
                _item.setDeviceSubType(SensorTypeConverter.fromName(_cursor.getString(_cursorIndexOfDeviceSubType)));
                _item.setAssociatedDeviceIds(JsonListConverter.fromJson(_cursor.getString(_cursorIndexOfAssociatedDeviceIds)));
                _item.setAdditionalData(_cursor.getString(_cursorIndexOfAdditionalData));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // release hands the pooled query object back. It must not be used after this point.
            _statement.release();
        }
    }

    @Override
    public DeviceDescriptorRecord findDevice(String serviceId, String id, DeviceType[] types) {
        final String _sql;
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM device_descriptor WHERE serviceId LIKE ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND id LIKE ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND deviceType IN(");
        final int _count = types.length;
        // An empty types array appends no placeholders, leaving IN() with only the two string
        // arguments bound.
        StringUtil.appendPlaceholders(_stringBuilder, _count);
        // LIMIT 1 has no ORDER BY, so when several rows match, SQLite decides which one comes
        // back.
        _stringBuilder.append(") LIMIT 1");
        _sql = _stringBuilder.toString();
        final int _argCount = 2 + _count;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (serviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serviceId);
        }
        _argIndex = 2;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        _argIndex = 3;
        // Indices continue from 3 in array order. A type the converter maps to null binds NULL,
        // which IN never matches.
        for (DeviceType type : types) {
            final String _tmp;
            _tmp = DeviceTypeConverter.toName(type);
            if (_tmp == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _tmp);
            }
            _argIndex ++;
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
            final int _cursorIndexOfComposable = CursorUtil.getColumnIndexOrThrow(_cursor, "composable");
            final int _cursorIndexOfRelationship = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfDeviceSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSubType");
            final int _cursorIndexOfAssociatedDeviceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "associatedDeviceIds");
            final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalData");
            final DeviceDescriptorRecord _result;
            // Only the first row is read. With no match the method returns null, not an empty
            // record.
            if (_cursor.moveToFirst()) {
                _result = new DeviceDescriptorRecord();
                _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
                _result.setId(_cursor.getString(_cursorIndexOfId));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setRoomId(_cursor.getString(_cursorIndexOfRoomId));
                _result.setGroup(_cursor.getString(_cursorIndexOfGroup));
                final boolean _tmpComposable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfComposable);
                _tmpComposable = _tmp_1 != 0;
                _result.setComposable(_tmpComposable);
                _result.setRelationship(DeviceRoleConverter.fromName(_cursor.getString(_cursorIndexOfRelationship)));
                _result.setDeviceType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfDeviceType)));
                _result.setDeviceSubType(SensorTypeConverter.fromName(_cursor.getString(_cursorIndexOfDeviceSubType)));
                _result.setAssociatedDeviceIds(JsonListConverter.fromJson(_cursor.getString(_cursorIndexOfAssociatedDeviceIds)));
                _result.setAdditionalData(_cursor.getString(_cursorIndexOfAdditionalData));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeviceControlRecord> findControls(final String serviceId, final String parentDeviceId) {
        // The range and location columns come first and have no table prefix. Lookups below go by
        // name, so the order of columns in the SELECT does not affect the mapping.
        final String _sql = "SELECT `rangerangeStatusDecimals`, `rangerangeStart`, `rangerangeEnd`, `rangerangeStatusValueOffset`, `locationrow`, `locationcolumn`, `locationcolumnSpan`, `device_control`.`serviceId` AS `serviceId`, `device_control`.`parentDeviceId` AS `parentDeviceId`, `device_control`.`deviceType` AS `deviceType`, `device_control`.`controlIndex` AS `controlIndex`, `device_control`.`controlType` AS `controlType`, `device_control`.`controlUse` AS `controlUse`, `device_control`.`controlValue` AS `controlValue`, `device_control`.`label` AS `label` FROM device_control WHERE serviceId LIKE ? AND parentDeviceId LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (serviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serviceId);
        }
        _argIndex = 2;
        if (parentDeviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parentDeviceId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfStatusDecimals = CursorUtil.getColumnIndexOrThrow(_cursor, "rangerangeStatusDecimals");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "rangerangeStart");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "rangerangeEnd");
            final int _cursorIndexOfStatusValueOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "rangerangeStatusValueOffset");
            final int _cursorIndexOfRow = CursorUtil.getColumnIndexOrThrow(_cursor, "locationrow");
            final int _cursorIndexOfColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "locationcolumn");
            final int _cursorIndexOfColumnSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "locationcolumnSpan");
            final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
            final int _cursorIndexOfParentDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentDeviceId");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
            final int _cursorIndexOfControlIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "controlIndex");
            final int _cursorIndexOfControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "controlType");
            final int _cursorIndexOfControlUse = CursorUtil.getColumnIndexOrThrow(_cursor, "controlUse");
            final int _cursorIndexOfControlValue = CursorUtil.getColumnIndexOrThrow(_cursor, "controlValue");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final List<DeviceControlRecord> _result = new ArrayList<DeviceControlRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DeviceControlRecord _item;
                _item = new DeviceControlRecord();
                final ControlRange _tmpRange;
                // A range object is created only when at least one of its four columns is
                // non-NULL. For example, a row with rangerangeStart 0.0 and the other three NULL
                // gives a range with start 0.0 and null decimals, end and offset. All four NULL
                // gives a null range.
                if (_cursor.isNull(_cursorIndexOfStatusDecimals) && _cursor.isNull(_cursorIndexOfStart) && _cursor.isNull(_cursorIndexOfEnd) && _cursor.isNull(_cursorIndexOfStatusValueOffset)) {
                    _tmpRange = null;
                } else {
                    _tmpRange = new ControlRange();
                    final Integer _tmpStatusDecimals;
                    // isNull is checked first because getInt and getDouble return primitives and
                    // cannot return null. Without the check, a missing value would turn into a
                    // number.
                    if (_cursor.isNull(_cursorIndexOfStatusDecimals)) {
                        _tmpStatusDecimals = null;
                    } else {
                        _tmpStatusDecimals = _cursor.getInt(_cursorIndexOfStatusDecimals);
                    }
                    _tmpRange.setStatusDecimals(_tmpStatusDecimals);
                    final Double _tmpStart;
                    if (_cursor.isNull(_cursorIndexOfStart)) {
                        _tmpStart = null;
                    } else {
                        _tmpStart = _cursor.getDouble(_cursorIndexOfStart);
                    }
                    _tmpRange.setStart(_tmpStart);
                    final Double _tmpEnd;
                    if (_cursor.isNull(_cursorIndexOfEnd)) {
                        _tmpEnd = null;
                    } else {
                        _tmpEnd = _cursor.getDouble(_cursorIndexOfEnd);
                    }
                    _tmpRange.setEnd(_tmpEnd);
                    final Double _tmpStatusValueOffset;
                    if (_cursor.isNull(_cursorIndexOfStatusValueOffset)) {
                        _tmpStatusValueOffset = null;
                    } else {
                        _tmpStatusValueOffset = _cursor.getDouble(_cursorIndexOfStatusValueOffset);
                    }
                    _tmpRange.setStatusValueOffset(_tmpStatusValueOffset);
                }
                final ControlLocation _tmpLocation;
                // The location follows the same rule over its three columns: it is null only when
                // row, column and columnSpan are all NULL.
                if (_cursor.isNull(_cursorIndexOfRow) && _cursor.isNull(_cursorIndexOfColumn) && _cursor.isNull(_cursorIndexOfColumnSpan)) {
                    _tmpLocation = null;
                } else {
                    _tmpLocation = new ControlLocation();
                    final Integer _tmpRow;
                    if (_cursor.isNull(_cursorIndexOfRow)) {
                        _tmpRow = null;
                    } else {
                        _tmpRow = _cursor.getInt(_cursorIndexOfRow);
                    }
                    _tmpLocation.setRow(_tmpRow);
                    final Integer _tmpColumn;
                    if (_cursor.isNull(_cursorIndexOfColumn)) {
                        _tmpColumn = null;
                    } else {
                        _tmpColumn = _cursor.getInt(_cursorIndexOfColumn);
                    }
                    _tmpLocation.setColumn(_tmpColumn);
                    final Integer _tmpColumnSpan;
                    if (_cursor.isNull(_cursorIndexOfColumnSpan)) {
                        _tmpColumnSpan = null;
                    } else {
                        _tmpColumnSpan = _cursor.getInt(_cursorIndexOfColumnSpan);
                    }
                    _tmpLocation.setColumnSpan(_tmpColumnSpan);
                }
                _item.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
                _item.setParentDeviceId(_cursor.getString(_cursorIndexOfParentDeviceId));
                _item.setDeviceType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfDeviceType)));
                _item.setControlIndex(_cursor.getString(_cursorIndexOfControlIndex));
                _item.setControlType(ControlTypeConverter.fromName(_cursor.getString(_cursorIndexOfControlType)));
                _item.setControlUse(ActionTypeConverter.fromName(_cursor.getString(_cursorIndexOfControlUse)));
                _item.setControlValue(_cursor.getString(_cursorIndexOfControlValue));
                _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
                // Either of these may be null, as decided above; the scalar fields are already
                // set.
                _item.setRange(_tmpRange);
                _item.setLocation(_tmpLocation);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Deletes the descriptors matching service, id and device type.
    @Override
    public void deleteDescriptors(final String serviceId, final String id, final DeviceType deviceType) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteDescriptorsQuery.acquire();
        int _argIndex = 1;
        if (serviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serviceId);
        }
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        _argIndex = 3;
        // deviceType goes through the same converter as the insert path, so the bound pattern and
        // the stored name are compared as strings. If the converter yields null, NULL is bound and
        // nothing is deleted.
        final String _tmp = DeviceTypeConverter.toName(deviceType);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        // The delete runs in its own transaction. The statement is released only after
        // endTransaction, in finally.
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteDescriptorsQuery.release(_stmt);
        }
    }

    // Deletes the controls matching service, parent device and device type.
    @Override
    public void deleteControls(final String serviceId, final String parentDeviceId,
            final DeviceType deviceType) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteControlsQuery.acquire();
        int _argIndex = 1;
        if (serviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serviceId);
        }
        _argIndex = 2;
        if (parentDeviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, parentDeviceId);
        }
        _argIndex = 3;
        // Same conversion as in deleteDescriptors; the pattern is compared with
        // device_control.deviceType.
        final String _tmp = DeviceTypeConverter.toName(deviceType);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }

        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteControlsQuery.release(_stmt);
        }
    }

    @Override
    public void removeDescriptors(final String serviceId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteDescriptorsByServiceQuery.acquire();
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
            this.deleteDescriptorsByServiceQuery.release(_stmt);
        }
    }

    @Override
    public List<String> listDeviceTypes() {
        final String _sql = "SELECT DISTINCT deviceType FROM device_descriptor";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                // Index 0 is the only column the query selects.
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
