/*
 * Stores and looks up device state records in a Room database, with one table per kind of record:
 * camera, lock, mode, on/off, dimmer, security sensor, value sensor, thermostat and generic. Each
 * save method writes its records through a table-specific insertion adapter inside its own
 * transaction. Each find method runs a LIKE query on serviceId, deviceId and type and maps at most
 * the first matching row back into a new record. The three delete methods act on the
 * `device_state` table through reusable shared statements, and saveStates wraps the inherited
 * implementation in one transaction. All of this goes through the single RoomDatabase given to the
 * constructor, and nullable values are written as SQL NULL and read back as null.
 */
package com.dorsano.zcastle.service.database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.core.model.DeviceType;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements the AbstractDeviceStore contract against one RoomDatabase. Every adapter and
 * statement built in the constructor is bound to that database and reused across calls, so an
 * instance should live as long as the database it wraps.
 */
public final class DeviceStateDaoImpl extends AbstractDeviceStore {
  /**
   * The one database that every adapter, shared statement and query in this class uses; each write
   * method opens and closes its transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * One insertion adapter per record kind, each holding the INSERT for its own table and the
   * binding of that record's getters to positional parameters.
   */
  private final EntityInsertionAdapter<CameraStateRecord> __insertionAdapterOfCameraStateRecord;

  private final EntityInsertionAdapter<LockStateRecord> __insertionAdapterOfLockStateRecord;

  private final EntityInsertionAdapter<ModeStateRecord> __insertionAdapterOfModeStateRecord;

  private final EntityInsertionAdapter<OnOffStateRecord> __insertionAdapterOfOnOffStateRecord;

  private final EntityInsertionAdapter<DimmerStateRecord> __insertionAdapterOfDimmerStateRecord;

  private final EntityInsertionAdapter<SecuritySensorStateRecord> __insertionAdapterOfSecuritySensorStateRecord;

  private final EntityInsertionAdapter<ValueSensorStateRecord> __insertionAdapterOfValueSensorStateRecord;

  private final EntityInsertionAdapter<ThermostatStateRecord> __insertionAdapterOfThermostatStateRecord;

  private final EntityInsertionAdapter<GenericStateRecord> __insertionAdapterOfGenericStateRecord;

  /**
   * Shared statement behind deleteAll. A SharedSQLiteStatement hands out one compiled statement
   * while it is free and a new one while it is in use, so every acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared statement behind deleteByService, taking one LIKE pattern for serviceId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByService;

  /**
   * Shared statement behind deleteByMatch, taking three LIKE patterns bound in the order
   * serviceId, deviceId, type.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMatch;

  /**
   * Only builds objects here. The SQL text from each createQuery is compiled when a statement is
   * first acquired, so constructing this class does not touch the database.
   */
  public DeviceStateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Camera adapter: two nullable flags plus the four key and timestamp columns that every table
    // here carries.
    this.__insertionAdapterOfCameraStateRecord = new EntityInsertionAdapter<CameraStateRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that conflicts with an existing row on a unique or primary
        // key replaces it instead of failing. The six placeholders are filled in bind in this
        // exact column order, so adding a column means changing both the list and every bind index
        // after it.
        return "INSERT OR REPLACE INTO `camera_device_state` (`panTiltSupported`,`zoomSupported`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CameraStateRecord value) {
        // Boolean flags are stored as integers: TRUE becomes 1, FALSE becomes 0 and null becomes
        // SQL NULL, so the unknown state survives the round trip.
        final Integer _tmp;
        if (value.getPanTiltSupported() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPanTiltSupported() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Integer _tmp_1;
        if (value.getZoomSupported() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getZoomSupported() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        // serviceId and deviceId are bound as text, and a null id becomes NULL. Such a row can
        // never be found again by the LIKE lookups, because LIKE against NULL is never true.
        if (value.getServiceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        // The type is stored as the string from DeviceTypeConverter.toName. The find and delete
        // methods compare against the same converter's output, so changing what the converter
        // returns would stop existing rows from matching.
        final String _tmp_2 = DeviceTypeConverter.toName(value.getType());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        // getId is bound into the `time` column, and findCamera reads `time` back through setId,
        // so the two directions stay symmetric.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
    // Lock adapter: a nullable locked flag plus three nullable integers, each written with
    // bindLong.
    this.__insertionAdapterOfLockStateRecord = new EntityInsertionAdapter<LockStateRecord>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders. Positions 1 to 4 are the lock-specific columns and 5 to 8 are the
        // shared serviceId, deviceId, type and time columns.
        return "INSERT OR REPLACE INTO `lock_device_state` (`locked`,`batteryLevel`,`unlockValue`,`lockValue`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final LockStateRecord value) {
        final Integer _tmp;
        // Same three-state encoding as the camera flags: a null locked value is stored as NULL,
        // not as 0, so "unknown" stays distinct from "unlocked".
        if (value.getLocked() == null) {
          _tmp = null;
        } else {
          _tmp = value.getLocked() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        // Integer values widen to long for bindLong. For example, a batteryLevel of 87 is stored
        // as the integer 87, and null is stored as NULL.
        if (value.getBatteryLevel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBatteryLevel());
        }
        if (value.getUnlockValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getUnlockValue());
        }
        if (value.getLockValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLockValue());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceId());
        }
        final String _tmp_1 = DeviceTypeConverter.toName(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
    // Mode adapter: a single nullable integer column ahead of the four shared columns.
    this.__insertionAdapterOfModeStateRecord = new EntityInsertionAdapter<ModeStateRecord>(__db) {
      @Override
      public String createQuery() {
        // Only five columns here, so the shared columns start at position 2, not at the later
        // positions the other tables use.
        return "INSERT OR REPLACE INTO `mode_device_state` (`changeTimeDelaySecs`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ModeStateRecord value) {
        // A delay of 30 is stored as 30, and a null delay is stored as NULL. findMode reads it
        // back only after checking for NULL.
        if (value.getChangeTimeDelaySecs() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getChangeTimeDelaySecs());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
        final String _tmp = DeviceTypeConverter.toName(value.getType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    // On/off adapter: one flag and two integer values.
    this.__insertionAdapterOfOnOffStateRecord = new EntityInsertionAdapter<OnOffStateRecord>(__db) {
      @Override
      public String createQuery() {
        // Same layout as the dimmer table minus `amount`. The indexes in bind are 1 to 7 and must
        // not be copied from the dimmer binder.
        return "INSERT OR REPLACE INTO `on_off_device_state` (`stateOn`,`offValue`,`onValue`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final OnOffStateRecord value) {
        // stateOn uses the 1/0/NULL encoding. offValue and onValue are plain integers bound right
        // after it.
        final Integer _tmp;
        if (value.getStateOn() == null) {
          _tmp = null;
        } else {
          _tmp = value.getStateOn() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.getOffValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOffValue());
        }
        if (value.getOnValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getOnValue());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceId());
        }
        final String _tmp_1 = DeviceTypeConverter.toName(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
    // Dimmer adapter: the on/off columns plus `amount`, which shifts every shared column one
    // position later.
    this.__insertionAdapterOfDimmerStateRecord = new EntityInsertionAdapter<DimmerStateRecord>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders; `amount` sits at position 4, between onValue and serviceId.
        return "INSERT OR REPLACE INTO `dimmer_device_state` (`stateOn`,`offValue`,`onValue`,`amount`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DimmerStateRecord value) {
        final Integer _tmp;
        if (value.getStateOn() == null) {
          _tmp = null;
        } else {
          _tmp = value.getStateOn() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.getOffValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOffValue());
        }
        if (value.getOnValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getOnValue());
        }
        // amount is stored as an integer. A null amount becomes NULL, and findDimmer turns that
        // back into null instead of 0.
        if (value.getAmount() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getAmount());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceId());
        }
        final String _tmp_1 = DeviceTypeConverter.toName(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
    // Security sensor adapter: three flags, an integer battery level and a floating temperature.
    this.__insertionAdapterOfSecuritySensorStateRecord = new EntityInsertionAdapter<SecuritySensorStateRecord>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: three flags, batteryLevel, temperature, then the four shared columns
        // at positions 6 to 9.
        return "INSERT OR REPLACE INTO `sensor_security_device_state` (`armed`,`tripped`,`armedTripped`,`batteryLevel`,`temperature`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SecuritySensorStateRecord value) {
        // armed, tripped and armedTripped are each encoded independently as 1, 0 or NULL. No
        // relation between them is enforced here.
        final Integer _tmp;
        if (value.getArmed() == null) {
          _tmp = null;
        } else {
          _tmp = value.getArmed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Integer _tmp_1;
        if (value.getTripped() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getTripped() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getArmedTripped() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getArmedTripped() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        if (value.getBatteryLevel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getBatteryLevel());
        }
        // The temperature is written with bindDouble but read back with getFloat in
        // findSecuritySensor, so what returns is limited to float precision. A float value widened
        // to double narrows back to the same float.
        if (value.getTemperature() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getTemperature());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceId());
        }
        final String _tmp_3 = DeviceTypeConverter.toName(value.getType());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getId());
        }
      }
    };
    // Value sensor adapter: the reading is kept as text together with an integer battery level.
    this.__insertionAdapterOfValueSensorStateRecord = new EntityInsertionAdapter<ValueSensorStateRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sensor_value_device_state` (`value`,`batteryLevel`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ValueSensorStateRecord value) {
        // The reading is bound as a string, not a number, so it is stored and returned exactly as
        // given, with no numeric conversion.
        if (value.getValue() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getValue());
        }
        if (value.getBatteryLevel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBatteryLevel());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        final String _tmp = DeviceTypeConverter.toName(value.getType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
    // Thermostat adapter: two enum-like fields go through converters, and five integer fields
    // follow them before the shared columns.
    this.__insertionAdapterOfThermostatStateRecord = new EntityInsertionAdapter<ThermostatStateRecord>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders. mode and fanMode are text, currentTemp through thermoModeValue are
        // integers, and the shared columns are at 8 to 11.
        return "INSERT OR REPLACE INTO `thermostat_device_state` (`mode`,`fanMode`,`currentTemp`,`coolSetpoint`,`heatSetPoint`,`fanModeValue`,`thermoModeValue`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ThermostatStateRecord value) {
        // The mode goes through ThermostatModeConverter and the fan mode through
        // SwitchStateConverter. Each must stay paired with its own fromName in findThermostat or
        // reads will not map back.
        final String _tmp = ThermostatModeConverter.toName(value.getMode());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1 = SwitchStateConverter.toName(value.getFanMode());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // The temperature and both setpoints are stored as whole integers, bound with bindLong.
        if (value.getCurrentTemp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCurrentTemp());
        }
        if (value.getCoolSetpoint() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCoolSetpoint());
        }
        if (value.getHeatSetPoint() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getHeatSetPoint());
        }
        if (value.getFanModeValue() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getFanModeValue());
        }
        if (value.getThermoModeValue() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getThermoModeValue());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceId());
        }
        final String _tmp_2 = DeviceTypeConverter.toName(value.getType());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getId());
        }
      }
    };
    // Generic adapter: three free-text fields ahead of the shared columns.
    this.__insertionAdapterOfGenericStateRecord = new EntityInsertionAdapter<GenericStateRecord>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders. value, status and statusImage are all text at positions 1 to 3.
        return "INSERT OR REPLACE INTO `generic_device_state` (`value`,`status`,`statusImage`,`serviceId`,`deviceId`,`type`,`time`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final GenericStateRecord value) {
        // Each text field is bound as given, and null becomes NULL; findGeneric reads NULL back as
        // null with getString.
        if (value.getValue() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getValue());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStatus());
        }
        if (value.getStatusImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatusImage());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceId());
        }
        final String _tmp = DeviceTypeConverter.toName(value.getType());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getId());
        }
      }
    };
    // The deletion adapter is built but never stored or used.
    new androidx.room.EntityDeletionOrUpdateAdapter<DeviceStateRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device_state` WHERE `serviceId` = ? AND `deviceId` = ? AND `type` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceStateRecord value) {
        if (value.getServiceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getServiceId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        final String _tmp = DeviceTypeConverter.toName(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of `device_state` is removed in one statement.
        final String _query = "DELETE FROM device_state";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByService = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE matches a pattern, not an exact value: % matches any run of characters and _
        // matches one. For example "hub%" deletes the rows of every service id that starts with
        // "hub", and ASCII letters compare case-insensitively.
        final String _query = "DELETE FROM device_state WHERE serviceId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMatch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // All three conditions must hold. Each parameter is a LIKE pattern, so "%" for deviceId
        // matches every device of the given service and type.
        final String _query = "DELETE FROM device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void saveCamera(final CameraStateRecord... instances) {
    // Fails fast if called inside a suspending transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    // The whole batch runs in one transaction, so the records of this call are committed together
    // or not at all.
    __db.beginTransaction();
    try {
      // The adapter reuses one statement, binding and executing it for each record in turn. An
      // empty argument list inserts nothing and the transaction still commits. An exception on any
      // record skips setTransactionSuccessful, so endTransaction rolls back the whole batch.
      __insertionAdapterOfCameraStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed; it commits only when
      // it was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void saveDoorLocks(final LockStateRecord... instances) {
    // Same transaction pattern as saveCamera, writing into `lock_device_state`.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A lock record whose key matches an existing row replaces it, so saving the same lock twice
      // keeps a single row.
      __insertionAdapterOfLockStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveModes(final ModeStateRecord... instances) {
    // Mode records are written to their own table, separate from the other kinds.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each record in the varargs array becomes one INSERT OR REPLACE into `mode_device_state`.
      __insertionAdapterOfModeStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveSwitches(final OnOffStateRecord... instances) {
    // On/off records go to `on_off_device_state`. Dimmer records, though they share most columns,
    // use their own adapter and table.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole array is written inside the transaction begun just above.
      __insertionAdapterOfOnOffStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveDimmers(final DimmerStateRecord... instances) {
    // Dimmers get their own transaction and table, with the extra `amount` column.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Empty input leaves the table unchanged; one failing record undoes the others saved in this
      // call.
      __insertionAdapterOfDimmerStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveSecuritySensors(final SecuritySensorStateRecord... instances) {
    // Security sensor records are committed together, so a failure in the middle leaves none of
    // this call's records saved.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes into `sensor_security_device_state`, storing temperature as a floating value.
      __insertionAdapterOfSecuritySensorStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveValueSensors(final ValueSensorStateRecord... instances) {
    // Value sensor records are written one by one but committed as one unit.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The value is stored as text, as set up in the adapter's bind.
      __insertionAdapterOfValueSensorStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveThermostats(final ThermostatStateRecord... instances) {
    // Thermostat records: the mode and fan mode are converted to names while each record is bound.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If a converter throws for some record, the exception escapes before the success mark and
      // the batch is rolled back.
      __insertionAdapterOfThermostatStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveGenerics(final GenericStateRecord... instances) {
    // Generic records are saved with the same all-or-nothing transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts into `generic_device_state`, replacing any conflicting row.
      __insertionAdapterOfGenericStateRecord.insert(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The same assertion guards the delete paths as the save paths.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, which returns it to the shared slot for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed; that count is discarded here, and
      // no result is returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByService(final String serviceId) {
    // Blocking call; fails fast inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByService.acquire();
    // A null serviceId is bound as NULL. `serviceId LIKE NULL` is never true, so nothing is
    // deleted.
    if (serviceId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, serviceId);
    }
    // The delete runs inside its own transaction, committed only if it completes without throwing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction keeps the statement out of the shared slot until this call
      // is fully done with it.
      __preparedStmtOfDeleteByService.release(_stmt);
    }
  }

  @Override
  public void deleteByMatch(final String serviceId, final String deviceId, final DeviceType type) {
    __db.assertNotSuspendingTransaction();
    // The three parameters are bound in the order the WHERE clause lists them: serviceId,
    // deviceId, type.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMatch.acquire();
    if (serviceId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, serviceId);
    }
    if (deviceId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, deviceId);
    }
    // The type goes through the same converter as the saves, so the pattern compares against the
    // stored name. If the converter returns null, NULL is bound and no row can match.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, _tmp);
    }
    // A single DELETE statement, wrapped in a transaction like the other writes.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, so an exception during the delete still frees it.
      __preparedStmtOfDeleteByMatch.release(_stmt);
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void saveStates(final DeviceStateRecord... instances) {
    // Unlike the other methods, this one does not call assertNotSuspendingTransaction before
    // beginning its transaction.
    __db.beginTransaction();
    try {
      super.saveStates(instances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CameraStateRecord findCamera(final String serviceId, final String deviceId, final DeviceType type) {
    // Each column is aliased to its own name so the cursor lookups by name below find it. The
    // WHERE clause uses LIKE, so wildcard characters in the arguments widen the match.
    final String _sql = "SELECT `camera_device_state`.`panTiltSupported` AS `panTiltSupported`, `camera_device_state`.`zoomSupported` AS `zoomSupported`, `camera_device_state`.`serviceId` AS `serviceId`, `camera_device_state`.`deviceId` AS `deviceId`, `camera_device_state`.`type` AS `type`, `camera_device_state`.`time` AS `time` FROM camera_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    // Takes a pooled query object with room for three arguments. It must be released in finally
    // and never used afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Parameters are bound one slot at a time. A null serviceId or deviceId binds NULL, which
    // makes the lookup return null because nothing matches.
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Checked after binding and before running the query, so a call in a suspending transaction
    // fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final CameraStateRecord _result;
    // Passing false means the cursor is read in place rather than copied; it stays open until the
    // finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved before any row is read, so a missing column throws
      // IllegalArgumentException even when no row matches.
      final int _cursorIndexOfPanTiltSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "panTiltSupported");
      final int _cursorIndexOfZoomSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "zoomSupported");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Only the first row is used. Without an ORDER BY the query does not define which row comes
      // first when a pattern matches several; with no rows at all the result is null.
      if (_cursor.moveToFirst()) {
        _result = new CameraStateRecord();
        final Integer _tmp_1;
        // isNull must be checked first because getInt returns 0 for NULL, which would turn an
        // unknown flag into false.
        if (_cursor.isNull(_cursorIndexOfPanTiltSupported)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfPanTiltSupported);
        }
        // Any nonzero stored value reads back as true: 1 gives true, 0 gives false and NULL gives
        // null.
        _result.setPanTiltSupported(_tmp_1 == null ? null : _tmp_1 != 0);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfZoomSupported)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfZoomSupported);
        }
        _result.setZoomSupported(_tmp_2 == null ? null : _tmp_2 != 0);
        // getString returns null for a NULL column, so these ids need no separate null check.
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        // The stored name is mapped back with fromName, the inverse of the toName used when
        // saving.
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfId);
        }
        // The value of the `time` column goes into setId, matching how the adapter binds getId
        // into `time`.
        _result.setId(_tmp_3);
      } else {
        _result = null;
      }
    } finally {
      // The cursor is closed before the query object goes back to the pool, and both steps run
      // even if mapping throws.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public LockStateRecord findDoorLock(final String serviceId, final String deviceId, final DeviceType type) {
    // Lock lookup, built the same way as findCamera: aliased columns and three LIKE patterns.
    final String _sql = "SELECT `lock_device_state`.`locked` AS `locked`, `lock_device_state`.`batteryLevel` AS `batteryLevel`, `lock_device_state`.`unlockValue` AS `unlockValue`, `lock_device_state`.`lockValue` AS `lockValue`, `lock_device_state`.`serviceId` AS `serviceId`, `lock_device_state`.`deviceId` AS `deviceId`, `lock_device_state`.`type` AS `type`, `lock_device_state`.`time` AS `time` FROM lock_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    // Pooled query with three argument slots, released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // The type pattern is the converter's name for the given type.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final LockStateRecord _result;
    // The cursor is not copied and is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
      final int _cursorIndexOfUnlockValue = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockValue");
      final int _cursorIndexOfLockValue = CursorUtil.getColumnIndexOrThrow(_cursor, "lockValue");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // First row only; null when the patterns match nothing.
      if (_cursor.moveToFirst()) {
        _result = new LockStateRecord();
        final Integer _tmp_1;
        // locked keeps its three states: NULL gives null, 0 gives false, anything else gives true.
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        }
        _result.setLocked(_tmp_1 == null ? null : _tmp_1 != 0);
        final Integer _tmp_2;
        // Without this NULL check, getInt would return 0 and a missing battery level would read as
        // an empty battery.
        if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfBatteryLevel);
        }
        _result.setBatteryLevel(_tmp_2);
        final Integer _tmp_3;
        // unlockValue and lockValue are restored with the same NULL-aware pattern.
        if (_cursor.isNull(_cursorIndexOfUnlockValue)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfUnlockValue);
        }
        _result.setUnlockValue(_tmp_3);
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLockValue)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfLockValue);
        }
        _result.setLockValue(_tmp_4);
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        // A NULL `time` becomes a null id instead of 0.
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_5);
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public ModeStateRecord findMode(final String serviceId, final String deviceId, final DeviceType type) {
    // Mode lookup over `mode_device_state`; only the delay column is specific to this table.
    final String _sql = "SELECT `mode_device_state`.`changeTimeDelaySecs` AS `changeTimeDelaySecs`, `mode_device_state`.`serviceId` AS `serviceId`, `mode_device_state`.`deviceId` AS `deviceId`, `mode_device_state`.`type` AS `type`, `mode_device_state`.`time` AS `time` FROM mode_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    // Three arguments are bound below, in the same order as the placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Fails fast in a suspending transaction before the query runs.
    __db.assertNotSuspendingTransaction();
    final ModeStateRecord _result;
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChangeTimeDelaySecs = CursorUtil.getColumnIndexOrThrow(_cursor, "changeTimeDelaySecs");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // If the patterns match nothing, findMode returns null instead of an empty record.
      if (_cursor.moveToFirst()) {
        _result = new ModeStateRecord();
        final Integer _tmp_1;
        // A stored delay of 30 reads back as 30, and NULL reads back as null, never 0.
        if (_cursor.isNull(_cursorIndexOfChangeTimeDelaySecs)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfChangeTimeDelaySecs);
        }
        _result.setChangeTimeDelaySecs(_tmp_1);
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        // The `time` value is read as a Long so that NULL stays distinguishable from 0.
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_2);
      } else {
        _result = null;
      }
    } finally {
      // Close and release always run, even when the mapping above throws.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public OnOffStateRecord findSwitch(final String serviceId, final String deviceId, final DeviceType type) {
    // On/off lookup. The column list must match the names requested from the cursor below.
    final String _sql = "SELECT `on_off_device_state`.`stateOn` AS `stateOn`, `on_off_device_state`.`offValue` AS `offValue`, `on_off_device_state`.`onValue` AS `onValue`, `on_off_device_state`.`serviceId` AS `serviceId`, `on_off_device_state`.`deviceId` AS `deviceId`, `on_off_device_state`.`type` AS `type`, `on_off_device_state`.`time` AS `time` FROM on_off_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // The type is converted before binding; a null name binds NULL and the lookup then returns
    // null.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final OnOffStateRecord _result;
    // Cursor opened without copying; closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStateOn = CursorUtil.getColumnIndexOrThrow(_cursor, "stateOn");
      final int _cursorIndexOfOffValue = CursorUtil.getColumnIndexOrThrow(_cursor, "offValue");
      final int _cursorIndexOfOnValue = CursorUtil.getColumnIndexOrThrow(_cursor, "onValue");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Maps only the first matching row; further matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new OnOffStateRecord();
        final Integer _tmp_1;
        // A NULL stateOn restores as null, so "unknown" stays distinct from "off".
        if (_cursor.isNull(_cursorIndexOfStateOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfStateOn);
        }
        _result.setStateOn(_tmp_1 == null ? null : _tmp_1 != 0);
        final Integer _tmp_2;
        // offValue and onValue are restored as nullable integers.
        if (_cursor.isNull(_cursorIndexOfOffValue)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfOffValue);
        }
        _result.setOffValue(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOnValue)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfOnValue);
        }
        _result.setOnValue(_tmp_3);
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        // The `time` column is restored into the record's id.
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_4);
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public DimmerStateRecord findDimmer(final String serviceId, final String deviceId, final DeviceType type) {
    // Dimmer lookup: the on/off columns plus `amount`, all aliased for lookup by name.
    final String _sql = "SELECT `dimmer_device_state`.`stateOn` AS `stateOn`, `dimmer_device_state`.`offValue` AS `offValue`, `dimmer_device_state`.`onValue` AS `onValue`, `dimmer_device_state`.`amount` AS `amount`, `dimmer_device_state`.`serviceId` AS `serviceId`, `dimmer_device_state`.`deviceId` AS `deviceId`, `dimmer_device_state`.`type` AS `type`, `dimmer_device_state`.`time` AS `time` FROM dimmer_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // Same type conversion as the dimmer save, so the stored names compare equal.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final DimmerStateRecord _result;
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolving indexes first means a missing `amount` column fails here, before any row is
      // read.
      final int _cursorIndexOfStateOn = CursorUtil.getColumnIndexOrThrow(_cursor, "stateOn");
      final int _cursorIndexOfOffValue = CursorUtil.getColumnIndexOrThrow(_cursor, "offValue");
      final int _cursorIndexOfOnValue = CursorUtil.getColumnIndexOrThrow(_cursor, "onValue");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Returns null when nothing matches; otherwise only the first row is mapped.
      if (_cursor.moveToFirst()) {
        _result = new DimmerStateRecord();
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStateOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfStateOn);
        }
        _result.setStateOn(_tmp_1 == null ? null : _tmp_1 != 0);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOffValue)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfOffValue);
        }
        _result.setOffValue(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfOnValue)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfOnValue);
        }
        _result.setOnValue(_tmp_3);
        final Integer _tmp_4;
        // A NULL amount becomes null rather than 0; otherwise a level of 0 could not be told apart
        // from an unknown level.
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfAmount);
        }
        _result.setAmount(_tmp_4);
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_5);
      } else {
        _result = null;
      }
    } finally {
      // The cursor and the query object are freed in finally whatever the outcome.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public SecuritySensorStateRecord findSecuritySensor(final String serviceId, final String deviceId, final DeviceType type) {
    // Security sensor lookup with nine aliased columns, three of them flags.
    final String _sql = "SELECT `sensor_security_device_state`.`armed` AS `armed`, `sensor_security_device_state`.`tripped` AS `tripped`, `sensor_security_device_state`.`armedTripped` AS `armedTripped`, `sensor_security_device_state`.`batteryLevel` AS `batteryLevel`, `sensor_security_device_state`.`temperature` AS `temperature`, `sensor_security_device_state`.`serviceId` AS `serviceId`, `sensor_security_device_state`.`deviceId` AS `deviceId`, `sensor_security_device_state`.`type` AS `type`, `sensor_security_device_state`.`time` AS `time` FROM sensor_security_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // The type pattern comes from the same converter as the save path.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final SecuritySensorStateRecord _result;
    // The cursor is read in place, not copied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfArmed = CursorUtil.getColumnIndexOrThrow(_cursor, "armed");
      final int _cursorIndexOfTripped = CursorUtil.getColumnIndexOrThrow(_cursor, "tripped");
      final int _cursorIndexOfArmedTripped = CursorUtil.getColumnIndexOrThrow(_cursor, "armedTripped");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Only the first matching row is mapped, and the result is null when none matches.
      if (_cursor.moveToFirst()) {
        _result = new SecuritySensorStateRecord();
        final Integer _tmp_1;
        // Each of the three flags is decoded on its own: NULL gives null, 0 gives false, anything
        // else gives true.
        if (_cursor.isNull(_cursorIndexOfArmed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfArmed);
        }
        _result.setArmed(_tmp_1 == null ? null : _tmp_1 != 0);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTripped)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfTripped);
        }
        _result.setTripped(_tmp_2 == null ? null : _tmp_2 != 0);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfArmedTripped)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfArmedTripped);
        }
        _result.setArmedTripped(_tmp_3 == null ? null : _tmp_3 != 0);
        final Integer _tmp_4;
        // batteryLevel uses the same NULL check, so a missing level is not mistaken for 0.
        if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfBatteryLevel);
        }
        _result.setBatteryLevel(_tmp_4);
        final Float _tmp_5;
        // Read with getFloat, so the value written by bindDouble comes back at float precision;
        // NULL stays null.
        if (_cursor.isNull(_cursorIndexOfTemperature)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getFloat(_cursorIndexOfTemperature);
        }
        _result.setTemperature(_tmp_5);
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_6);
      } else {
        _result = null;
      }
    } finally {
      // Cleanup always runs, closing the cursor before the query object goes back to its pool.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public ValueSensorStateRecord findValueSensor(final String serviceId, final String deviceId, final DeviceType type) {
    // Value sensor lookup; the reading is selected as text, just as it was stored.
    final String _sql = "SELECT `sensor_value_device_state`.`value` AS `value`, `sensor_value_device_state`.`batteryLevel` AS `batteryLevel`, `sensor_value_device_state`.`serviceId` AS `serviceId`, `sensor_value_device_state`.`deviceId` AS `deviceId`, `sensor_value_device_state`.`type` AS `type`, `sensor_value_device_state`.`time` AS `time` FROM sensor_value_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // Type converted to its stored name for the comparison.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final ValueSensorStateRecord _result;
    // Cursor opened without copying; closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Returns null when nothing matches; otherwise the first row only.
      if (_cursor.moveToFirst()) {
        _result = new ValueSensorStateRecord();
        // getString returns the stored text unchanged, or null for NULL, so no conversion is
        // needed.
        _result.setValue(_cursor.getString(_cursorIndexOfValue));
        final Integer _tmp_1;
        // Battery level restored as a nullable integer.
        if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfBatteryLevel);
        }
        _result.setBatteryLevel(_tmp_1);
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_2);
      } else {
        _result = null;
      }
    } finally {
      // Resources freed in finally, so none stay held when mapping throws.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public ThermostatStateRecord findThermostat(final String serviceId, final String deviceId, final DeviceType type) {
    // Thermostat lookup over eleven aliased columns; mode and fanMode come back through their
    // converters.
    final String _sql = "SELECT `thermostat_device_state`.`mode` AS `mode`, `thermostat_device_state`.`fanMode` AS `fanMode`, `thermostat_device_state`.`currentTemp` AS `currentTemp`, `thermostat_device_state`.`coolSetpoint` AS `coolSetpoint`, `thermostat_device_state`.`heatSetPoint` AS `heatSetPoint`, `thermostat_device_state`.`fanModeValue` AS `fanModeValue`, `thermostat_device_state`.`thermoModeValue` AS `thermoModeValue`, `thermostat_device_state`.`serviceId` AS `serviceId`, `thermostat_device_state`.`deviceId` AS `deviceId`, `thermostat_device_state`.`type` AS `type`, `thermostat_device_state`.`time` AS `time` FROM thermostat_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // The type pattern uses DeviceTypeConverter, while the mode and fan mode below use their own
    // converters.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final ThermostatStateRecord _result;
    // The cursor is not copied and is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfFanMode = CursorUtil.getColumnIndexOrThrow(_cursor, "fanMode");
      final int _cursorIndexOfCurrentTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemp");
      final int _cursorIndexOfCoolSetpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "coolSetpoint");
      final int _cursorIndexOfHeatSetPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "heatSetPoint");
      final int _cursorIndexOfFanModeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fanModeValue");
      final int _cursorIndexOfThermoModeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "thermoModeValue");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // First row only; null when the patterns match nothing.
      if (_cursor.moveToFirst()) {
        _result = new ThermostatStateRecord();
        // fromName reverses the toName calls made when saving. The column string is passed as
        // read, which may be null.
        _result.setMode(ThermostatModeConverter.fromName(_cursor.getString(_cursorIndexOfMode)));
        _result.setFanMode(SwitchStateConverter.fromName(_cursor.getString(_cursorIndexOfFanMode)));
        final Integer _tmp_1;
        // The temperature and setpoints come back as whole integers, each with a NULL check so
        // that an unset value stays null.
        if (_cursor.isNull(_cursorIndexOfCurrentTemp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCurrentTemp);
        }
        _result.setCurrentTemp(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCoolSetpoint)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCoolSetpoint);
        }
        _result.setCoolSetpoint(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfHeatSetPoint)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfHeatSetPoint);
        }
        _result.setHeatSetPoint(_tmp_3);
        final Integer _tmp_4;
        // fanModeValue and thermoModeValue are restored the same way, independently of the mode
        // names above.
        if (_cursor.isNull(_cursorIndexOfFanModeValue)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfFanModeValue);
        }
        _result.setFanModeValue(_tmp_4);
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfThermoModeValue)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfThermoModeValue);
        }
        _result.setThermoModeValue(_tmp_5);
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_6);
      } else {
        _result = null;
      }
    } finally {
      // The cursor is closed and the pooled query released in every case.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public GenericStateRecord findGeneric(final String serviceId, final String deviceId, final DeviceType type) {
    // Generic lookup; value, status and statusImage are all text.
    final String _sql = "SELECT `generic_device_state`.`value` AS `value`, `generic_device_state`.`status` AS `status`, `generic_device_state`.`statusImage` AS `statusImage`, `generic_device_state`.`serviceId` AS `serviceId`, `generic_device_state`.`deviceId` AS `deviceId`, `generic_device_state`.`type` AS `type`, `generic_device_state`.`time` AS `time` FROM generic_device_state WHERE serviceId LIKE ? AND deviceId LIKE ? AND type LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // The same type name conversion as in every other lookup.
    final String _tmp = DeviceTypeConverter.toName(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final GenericStateRecord _result;
    // Cursor read in place, closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusImage = CursorUtil.getColumnIndexOrThrow(_cursor, "statusImage");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Returns null when nothing matches; otherwise the first matching row.
      if (_cursor.moveToFirst()) {
        _result = new GenericStateRecord();
        // Text columns need no NULL branch, because getString already yields null for NULL.
        _result.setValue(_cursor.getString(_cursorIndexOfValue));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setStatusImage(_cursor.getString(_cursorIndexOfStatusImage));
        _result.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setType(DeviceTypeConverter.fromName(_cursor.getString(_cursorIndexOfType)));
        final Long _tmp_1;
        // Only the `time` column needs an explicit NULL check, since getLong would return 0 for
        // NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmp_1);
      } else {
        _result = null;
      }
    } finally {
      // The cursor and the query object are always released, even when mapping fails.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }
}
