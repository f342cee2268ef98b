/*
 * Defines the SQLite store, through Room, for thirteen tables that hold rooms, device descriptors,
 * per-type device state rows and device controls, and hands out the three data access objects that
 * read and write them. createOpenHelper supplies a delegate that the open helper drives: it
 * creates or drops the tables, checks each live table against the expected columns, and on open
 * attaches the database to the invalidation tracker built by createInvalidationTracker.
 * clearAllTables empties every table in one transaction and then compacts the file. The same
 * thirteen table names appear in the tracker, create, drop, validate and clear steps, so a table
 * added or renamed must be changed in all five places together.
 */
package com.dorsano.zcastle.service.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends the abstract database type; the three DAO getters at the end override its getters and
 * pass this instance to each implementation they create.
 */
public final class AppDatabaseHubData_Impl extends AppDatabaseHubData {
  /**
   * Null until hubRoomDao first runs, then reused. It is volatile so a value written inside the
   * synchronized block is seen by threads that read it on the unlocked fast path.
   */
  private volatile RoomDao roomDao;

  /**
   * Holds the DeviceDaoImpl returned by hubDeviceDao, created once under the same lock as the
   * other two DAO fields.
   */
  private volatile DeviceRepository deviceDao;

  /**
   * Holds the DeviceStateDaoImpl returned by hubDeviceStateDao; null until that method first runs.
   */
  private volatile AbstractDeviceStore deviceStateDao;

  /**
   * Builds the tracker that records writes to the listed tables so observers of queries over them
   * can be told to refresh. A table left off this name list could change without notifying anyone
   * watching it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because none of the tables here has a shadow table.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no views, so no view has to be mapped to its underlying
    // tables.
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "room","device_descriptor","device_state","camera_device_state","lock_device_state","mode_device_state","dimmer_device_state","on_off_device_state","sensor_security_device_state","sensor_value_device_state","thermostat_device_state","generic_device_state","device_control");
  }

  /**
   * Called by the base class while the database is being built. It returns a helper whose delegate
   * creates, drops and validates the schema for the version given to it.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument is the schema version that the open helper compares with the one
    // stored in the file. A difference sends the helper down its migration path, which, depending
    // on the configuration, can end in dropAllTables followed by createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      // Runs when the file has no schema yet, and again after dropAllTables in a destructive
      // rebuild. IF NOT EXISTS keeps a repeated call from failing on tables that are already
      // present.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table uses a composite primary key of text columns. For room, two rows with
        // serviceId "a" and roomId "1" collide, while "a"/"1" and "b"/"1" coexist; the DAOs decide
        // how conflicts are handled.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `room` (`serviceId` TEXT NOT NULL, `roomId` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`serviceId`, `roomId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_descriptor` (`serviceId` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT, `roomId` TEXT, `group` TEXT, `composable` INTEGER NOT NULL, `relationship` TEXT, `deviceType` TEXT, `deviceSubType` TEXT, `associatedDeviceIds` TEXT, `additionalData` TEXT, PRIMARY KEY(`serviceId`, `id`))");
        // device_state and each of the nine *_device_state tables after it repeat the same four
        // columns serviceId, deviceId, type and time, with the same three-column key. No foreign
        // key links any of them back to device_state or device_descriptor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_state` (`serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        // Type-specific columns come first and the shared key columns last. Validation compares
        // columns by name, type, nullability and key position, so column order in this statement
        // is not checked.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `camera_device_state` (`panTiltSupported` INTEGER, `zoomSupported` INTEGER, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lock_device_state` (`locked` INTEGER, `batteryLevel` INTEGER, `unlockValue` INTEGER, `lockValue` INTEGER, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mode_device_state` (`changeTimeDelaySecs` INTEGER, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dimmer_device_state` (`stateOn` INTEGER, `offValue` INTEGER, `onValue` INTEGER, `amount` INTEGER, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `on_off_device_state` (`stateOn` INTEGER, `offValue` INTEGER, `onValue` INTEGER, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        // temperature is the only REAL column among the state tables. Every other type-specific
        // value column is INTEGER or TEXT, and all of them are nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sensor_security_device_state` (`armed` INTEGER, `tripped` INTEGER, `armedTripped` INTEGER, `batteryLevel` INTEGER, `temperature` REAL, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sensor_value_device_state` (`value` TEXT, `batteryLevel` INTEGER, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `thermostat_device_state` (`mode` TEXT, `fanMode` TEXT, `currentTemp` INTEGER, `coolSetpoint` INTEGER, `heatSetPoint` INTEGER, `fanModeValue` INTEGER, `thermoModeValue` INTEGER, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `generic_device_state` (`value` TEXT, `status` TEXT, `statusImage` TEXT, `serviceId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `type` TEXT NOT NULL, `time` INTEGER, PRIMARY KEY(`serviceId`, `deviceId`, `type`))");
        // Keyed by serviceId, parentDeviceId and controlIndex, so one parent device can own many
        // controls, told apart by controlIndex. deviceType is required on every row but lies
        // outside the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_control` (`serviceId` TEXT NOT NULL, `parentDeviceId` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `controlIndex` TEXT NOT NULL, `controlType` TEXT, `controlUse` TEXT, `controlValue` TEXT, `label` TEXT, `rangerangeStatusDecimals` INTEGER, `rangerangeStart` REAL, `rangerangeEnd` REAL, `rangerangeStatusValueOffset` REAL, `locationrow` INTEGER, `locationcolumn` INTEGER, `locationcolumnSpan` INTEGER, PRIMARY KEY(`serviceId`, `parentDeviceId`, `controlIndex`))");
        // The master table holds the schema's identity hash. On a later open the helper reads it
        // back and compares it with the first hash passed to the RoomOpenHelper constructor below,
        // so the two literals must stay identical.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for the fixed id, even when createAllTables runs
        // over a file that already has one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '672ad5e0503dfc8f534e74fe7ddba5ab')");
      }

      // Used for destructive migration. It removes the thirteen app tables but not
      // room_master_table, whose row the next createAllTables overwrites. IF EXISTS lets it run on
      // a partly built file.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `room`");
        _db.execSQL("DROP TABLE IF EXISTS `device_descriptor`");
        _db.execSQL("DROP TABLE IF EXISTS `device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `camera_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `lock_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `mode_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `dimmer_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `on_off_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `sensor_security_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `sensor_value_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `thermostat_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `generic_device_state`");
        _db.execSQL("DROP TABLE IF EXISTS `device_control`");
        // Registered callbacks hear about the wipe only after every drop has run, so they see a
        // database with no app tables. The null guard covers the case where no callback list was
        // set.
        if (mCallbacks != null) {
          // The size is read once before the loop, and callbacks are called in list order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets the tracker up on this connection so writes to the listed tables can be recorded
        // from here on.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column map's initial capacity equals that table's column count, for example 3 here
        // and 15 for device_control. It only sizes the map and plays no part in the comparison.
        final HashMap<String, TableInfo.Column> _columnsRoom = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are name, declared type, not-null flag, position in the primary key
        // and default value. Positions 1 and 2 mirror PRIMARY KEY(serviceId, roomId), 0 marks a
        // column outside the key (as for name), and null means no default.
        _columnsRoom.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("roomId", new TableInfo.Column("roomId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, matching the CREATE statements above, which
        // declare neither.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoom = new TableInfo("room", _columnsRoom, _foreignKeysRoom, _indicesRoom);
        // Reads the table as it exists on disk. A table that is absent reads back with no columns,
        // so it fails the equals check.
        final TableInfo _existingRoom = TableInfo.read(_db, "room");
        if (!_infoRoom.equals(_existingRoom)) {
          // The message names the table and, in parentheses, the entity class it maps to, then
          // prints the expected and found layouts so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "room(com.dorsano.zcastle.service.database.RoomEntity).\n"
                  + " Expected:\n" + _infoRoom + "\n"
                  + " Found:\n" + _existingRoom);
        }
        // Eleven columns; composable is the only NOT NULL column outside the key.
        final HashMap<String, TableInfo.Column> _columnsDeviceDescriptor = new HashMap<String, TableInfo.Column>(11);
        _columnsDeviceDescriptor.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("roomId", new TableInfo.Column("roomId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("group", new TableInfo.Column("group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Not-null with key position 0, matching `composable` INTEGER NOT NULL outside PRIMARY
        // KEY(serviceId, id).
        _columnsDeviceDescriptor.put("composable", new TableInfo.Column("composable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("relationship", new TableInfo.Column("relationship", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("deviceSubType", new TableInfo.Column("deviceSubType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("associatedDeviceIds", new TableInfo.Column("associatedDeviceIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDescriptor.put("additionalData", new TableInfo.Column("additionalData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceDescriptor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceDescriptor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceDescriptor = new TableInfo("device_descriptor", _columnsDeviceDescriptor, _foreignKeysDeviceDescriptor, _indicesDeviceDescriptor);
        final TableInfo _existingDeviceDescriptor = TableInfo.read(_db, "device_descriptor");
        if (!_infoDeviceDescriptor.equals(_existingDeviceDescriptor)) {
          return new RoomOpenHelper.ValidationResult(false, "device_descriptor(com.dorsano.zcastle.service.database.DeviceDescriptorEntity).\n"
                  + " Expected:\n" + _infoDeviceDescriptor + "\n"
                  + " Found:\n" + _existingDeviceDescriptor);
        }
        // The base state table. The key columns take positions 1 to 3 in the order serviceId,
        // deviceId, type, and time is the only nullable column.
        final HashMap<String, TableInfo.Column> _columnsDeviceState = new HashMap<String, TableInfo.Column>(4);
        _columnsDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceState = new TableInfo("device_state", _columnsDeviceState, _foreignKeysDeviceState, _indicesDeviceState);
        final TableInfo _existingDeviceState = TableInfo.read(_db, "device_state");
        if (!_infoDeviceState.equals(_existingDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "device_state(com.dorsano.zcastle.service.database.DeviceStateEntity).\n"
                  + " Expected:\n" + _infoDeviceState + "\n"
                  + " Found:\n" + _existingDeviceState);
        }
        // From here on, each state table repeats the base key columns at the same positions 1, 2
        // and 3. A change to key order must therefore be made in all ten state tables at once, in
        // both the CREATE statements and these checks.
        final HashMap<String, TableInfo.Column> _columnsCameraDeviceState = new HashMap<String, TableInfo.Column>(6);
        _columnsCameraDeviceState.put("panTiltSupported", new TableInfo.Column("panTiltSupported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraDeviceState.put("zoomSupported", new TableInfo.Column("zoomSupported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCameraDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCameraDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCameraDeviceState = new TableInfo("camera_device_state", _columnsCameraDeviceState, _foreignKeysCameraDeviceState, _indicesCameraDeviceState);
        final TableInfo _existingCameraDeviceState = TableInfo.read(_db, "camera_device_state");
        if (!_infoCameraDeviceState.equals(_existingCameraDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "camera_device_state(com.dorsano.zcastle.service.database.CameraDeviceStateEntity).\n"
                  + " Expected:\n" + _infoCameraDeviceState + "\n"
                  + " Found:\n" + _existingCameraDeviceState);
        }
        final HashMap<String, TableInfo.Column> _columnsLockDeviceState = new HashMap<String, TableInfo.Column>(8);
        _columnsLockDeviceState.put("locked", new TableInfo.Column("locked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockDeviceState.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockDeviceState.put("unlockValue", new TableInfo.Column("unlockValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockDeviceState.put("lockValue", new TableInfo.Column("lockValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockDeviceState = new TableInfo("lock_device_state", _columnsLockDeviceState, _foreignKeysLockDeviceState, _indicesLockDeviceState);
        final TableInfo _existingLockDeviceState = TableInfo.read(_db, "lock_device_state");
        if (!_infoLockDeviceState.equals(_existingLockDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "lock_device_state(com.dorsano.zcastle.service.database.LockDeviceStateEntity).\n"
                  + " Expected:\n" + _infoLockDeviceState + "\n"
                  + " Found:\n" + _existingLockDeviceState);
        }
        // Only one type-specific column, changeTimeDelaySecs, so this map holds five entries.
        final HashMap<String, TableInfo.Column> _columnsModeDeviceState = new HashMap<String, TableInfo.Column>(5);
        _columnsModeDeviceState.put("changeTimeDelaySecs", new TableInfo.Column("changeTimeDelaySecs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModeDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModeDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModeDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModeDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModeDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModeDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModeDeviceState = new TableInfo("mode_device_state", _columnsModeDeviceState, _foreignKeysModeDeviceState, _indicesModeDeviceState);
        final TableInfo _existingModeDeviceState = TableInfo.read(_db, "mode_device_state");
        if (!_infoModeDeviceState.equals(_existingModeDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "mode_device_state(com.dorsano.zcastle.service.database.ModeDeviceStateEntity).\n"
                  + " Expected:\n" + _infoModeDeviceState + "\n"
                  + " Found:\n" + _existingModeDeviceState);
        }
        // Adds amount to the three columns also found in on_off_device_state; the two tables are
        // checked independently of each other.
        final HashMap<String, TableInfo.Column> _columnsDimmerDeviceState = new HashMap<String, TableInfo.Column>(8);
        _columnsDimmerDeviceState.put("stateOn", new TableInfo.Column("stateOn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDimmerDeviceState.put("offValue", new TableInfo.Column("offValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDimmerDeviceState.put("onValue", new TableInfo.Column("onValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDimmerDeviceState.put("amount", new TableInfo.Column("amount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDimmerDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDimmerDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDimmerDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDimmerDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDimmerDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDimmerDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDimmerDeviceState = new TableInfo("dimmer_device_state", _columnsDimmerDeviceState, _foreignKeysDimmerDeviceState, _indicesDimmerDeviceState);
        final TableInfo _existingDimmerDeviceState = TableInfo.read(_db, "dimmer_device_state");
        if (!_infoDimmerDeviceState.equals(_existingDimmerDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "dimmer_device_state(com.dorsano.zcastle.service.database.DimmerDeviceStateEntity).\n"
                  + " Expected:\n" + _infoDimmerDeviceState + "\n"
                  + " Found:\n" + _existingDimmerDeviceState);
        }
        final HashMap<String, TableInfo.Column> _columnsOnOffDeviceState = new HashMap<String, TableInfo.Column>(7);
        _columnsOnOffDeviceState.put("stateOn", new TableInfo.Column("stateOn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnOffDeviceState.put("offValue", new TableInfo.Column("offValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnOffDeviceState.put("onValue", new TableInfo.Column("onValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnOffDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnOffDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnOffDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnOffDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOnOffDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOnOffDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOnOffDeviceState = new TableInfo("on_off_device_state", _columnsOnOffDeviceState, _foreignKeysOnOffDeviceState, _indicesOnOffDeviceState);
        final TableInfo _existingOnOffDeviceState = TableInfo.read(_db, "on_off_device_state");
        if (!_infoOnOffDeviceState.equals(_existingOnOffDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "on_off_device_state(com.dorsano.zcastle.service.database.OnOffDeviceStateEntity).\n"
                  + " Expected:\n" + _infoOnOffDeviceState + "\n"
                  + " Found:\n" + _existingOnOffDeviceState);
        }
        // Nine columns. temperature is checked as REAL, so a live table that declared it INTEGER
        // would fail validation.
        final HashMap<String, TableInfo.Column> _columnsSensorSecurityDeviceState = new HashMap<String, TableInfo.Column>(9);
        _columnsSensorSecurityDeviceState.put("armed", new TableInfo.Column("armed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("tripped", new TableInfo.Column("tripped", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("armedTripped", new TableInfo.Column("armedTripped", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("temperature", new TableInfo.Column("temperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorSecurityDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensorSecurityDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensorSecurityDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensorSecurityDeviceState = new TableInfo("sensor_security_device_state", _columnsSensorSecurityDeviceState, _foreignKeysSensorSecurityDeviceState, _indicesSensorSecurityDeviceState);
        final TableInfo _existingSensorSecurityDeviceState = TableInfo.read(_db, "sensor_security_device_state");
        if (!_infoSensorSecurityDeviceState.equals(_existingSensorSecurityDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "sensor_security_device_state(com.dorsano.zcastle.service.database.SensorSecurityDeviceStateEntity).\n"
                  + " Expected:\n" + _infoSensorSecurityDeviceState + "\n"
                  + " Found:\n" + _existingSensorSecurityDeviceState);
        }
        // value is checked as TEXT and batteryLevel as INTEGER, both nullable.
        final HashMap<String, TableInfo.Column> _columnsSensorValueDeviceState = new HashMap<String, TableInfo.Column>(6);
        _columnsSensorValueDeviceState.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorValueDeviceState.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorValueDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorValueDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorValueDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorValueDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensorValueDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensorValueDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensorValueDeviceState = new TableInfo("sensor_value_device_state", _columnsSensorValueDeviceState, _foreignKeysSensorValueDeviceState, _indicesSensorValueDeviceState);
        final TableInfo _existingSensorValueDeviceState = TableInfo.read(_db, "sensor_value_device_state");
        if (!_infoSensorValueDeviceState.equals(_existingSensorValueDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "sensor_value_device_state(com.dorsano.zcastle.service.database.SensorValueDeviceStateEntity).\n"
                  + " Expected:\n" + _infoSensorValueDeviceState + "\n"
                  + " Found:\n" + _existingSensorValueDeviceState);
        }
        // Eleven columns, seven of them type-specific. mode and fanMode are TEXT, while
        // currentTemp, both setpoints, fanModeValue and thermoModeValue are INTEGER.
        final HashMap<String, TableInfo.Column> _columnsThermostatDeviceState = new HashMap<String, TableInfo.Column>(11);
        _columnsThermostatDeviceState.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("fanMode", new TableInfo.Column("fanMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("currentTemp", new TableInfo.Column("currentTemp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("coolSetpoint", new TableInfo.Column("coolSetpoint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("heatSetPoint", new TableInfo.Column("heatSetPoint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("fanModeValue", new TableInfo.Column("fanModeValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("thermoModeValue", new TableInfo.Column("thermoModeValue", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThermostatDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThermostatDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThermostatDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThermostatDeviceState = new TableInfo("thermostat_device_state", _columnsThermostatDeviceState, _foreignKeysThermostatDeviceState, _indicesThermostatDeviceState);
        final TableInfo _existingThermostatDeviceState = TableInfo.read(_db, "thermostat_device_state");
        if (!_infoThermostatDeviceState.equals(_existingThermostatDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "thermostat_device_state(com.dorsano.zcastle.service.database.ThermostatDeviceStateEntity).\n"
                  + " Expected:\n" + _infoThermostatDeviceState + "\n"
                  + " Found:\n" + _existingThermostatDeviceState);
        }
        // Three nullable TEXT columns plus the four shared state columns.
        final HashMap<String, TableInfo.Column> _columnsGenericDeviceState = new HashMap<String, TableInfo.Column>(7);
        _columnsGenericDeviceState.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenericDeviceState.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenericDeviceState.put("statusImage", new TableInfo.Column("statusImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenericDeviceState.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenericDeviceState.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenericDeviceState.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenericDeviceState.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGenericDeviceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGenericDeviceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGenericDeviceState = new TableInfo("generic_device_state", _columnsGenericDeviceState, _foreignKeysGenericDeviceState, _indicesGenericDeviceState);
        final TableInfo _existingGenericDeviceState = TableInfo.read(_db, "generic_device_state");
        if (!_infoGenericDeviceState.equals(_existingGenericDeviceState)) {
          return new RoomOpenHelper.ValidationResult(false, "generic_device_state(com.dorsano.zcastle.service.database.GenericDeviceStateEntity).\n"
                  + " Expected:\n" + _infoGenericDeviceState + "\n"
                  + " Found:\n" + _existingGenericDeviceState);
        }
        // Fifteen columns. serviceId, parentDeviceId and controlIndex get key positions 1, 2 and 3
        // even though deviceType sits between them in the map, because each position comes from
        // the PRIMARY KEY clause, not from column order.
        final HashMap<String, TableInfo.Column> _columnsDeviceControl = new HashMap<String, TableInfo.Column>(15);
        _columnsDeviceControl.put("serviceId", new TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("parentDeviceId", new TableInfo.Column("parentDeviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Not-null with position 0: required on every row but not part of the key.
        _columnsDeviceControl.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("controlIndex", new TableInfo.Column("controlIndex", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("controlType", new TableInfo.Column("controlType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("controlUse", new TableInfo.Column("controlUse", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("controlValue", new TableInfo.Column("controlValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("rangerangeStatusDecimals", new TableInfo.Column("rangerangeStatusDecimals", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("rangerangeStart", new TableInfo.Column("rangerangeStart", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("rangerangeEnd", new TableInfo.Column("rangerangeEnd", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("rangerangeStatusValueOffset", new TableInfo.Column("rangerangeStatusValueOffset", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("locationrow", new TableInfo.Column("locationrow", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("locationcolumn", new TableInfo.Column("locationcolumn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceControl.put("locationcolumnSpan", new TableInfo.Column("locationcolumnSpan", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceControl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceControl = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceControl = new TableInfo("device_control", _columnsDeviceControl, _foreignKeysDeviceControl, _indicesDeviceControl);
        final TableInfo _existingDeviceControl = TableInfo.read(_db, "device_control");
        if (!_infoDeviceControl.equals(_existingDeviceControl)) {
          return new RoomOpenHelper.ValidationResult(false, "device_control(com.dorsano.zcastle.service.database.DeviceControlEntity).\n"
                  + " Expected:\n" + _infoDeviceControl + "\n"
                  + " Found:\n" + _existingDeviceControl);
        }
        // Reached only when all thirteen tables matched; null is passed because there is no
        // failure message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "672ad5e0503dfc8f534e74fe7ddba5ab", "584ba514e3d0618713430aef36672503");
    // Wraps the open callback in a configuration carrying the app context and the database name.
    // No file is opened here; that happens when a database is first requested from the helper.
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    // The factory taken from the configuration decides which SQLite implementation backs the
    // returned helper.
    return configuration.sqliteOpenHelperFactory.create(_builder.build());
  }

  @Override
  public void clearAllTables() {
    // Deletes every row but keeps the schema. It must run off the main thread: assertNotMainThread
    // throws there unless the database was built to allow main-thread queries.
    super.assertNotMainThread();
    // Asking for the writable database opens the file on first use, creating or migrating it
    // through the delegate above if needed.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All thirteen deletes share one transaction, so a failure partway through leaves every
      // table as it was.
      super.beginTransaction();
      // No foreign keys link these tables, so the order of deletion does not matter.
      _db.execSQL("DELETE FROM `room`");
      _db.execSQL("DELETE FROM `device_descriptor`");
      _db.execSQL("DELETE FROM `device_state`");
      _db.execSQL("DELETE FROM `camera_device_state`");
      _db.execSQL("DELETE FROM `lock_device_state`");
      _db.execSQL("DELETE FROM `mode_device_state`");
      _db.execSQL("DELETE FROM `dimmer_device_state`");
      _db.execSQL("DELETE FROM `on_off_device_state`");
      _db.execSQL("DELETE FROM `sensor_security_device_state`");
      _db.execSQL("DELETE FROM `sensor_value_device_state`");
      _db.execSQL("DELETE FROM `thermostat_device_state`");
      _db.execSQL("DELETE FROM `generic_device_state`");
      _db.execSQL("DELETE FROM `device_control`");
      // Without this call endTransaction rolls the deletes back, which is what happens if any
      // DELETE throws before reaching it.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed even on failure; the checkpoint and VACUUM
      // below then run on both paths.
      super.endTransaction();
      // A full checkpoint copies logged pages into the main file before compaction. The cursor is
      // closed at once because its result is not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had its own transaction open
      // around this call, the database is still in one here and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DeviceRepository hubDeviceDao() {
    if (deviceDao != null) {
      return deviceDao;
    } else {
      // Locks on the database object itself, the same monitor the other two getters use, so
      // creating one DAO briefly blocks creation of the others.
      synchronized(this) {
        if(deviceDao == null) {
          // The new DAO receives this database instance, and the same instance is returned on
          // every later call.
          deviceDao = new DeviceDaoImpl(this);
        }
        return deviceDao;
      }
    }
  }

  @Override
  public AbstractDeviceStore hubDeviceStateDao() {
    if (deviceStateDao != null) {
      return deviceStateDao;
    } else {
      synchronized(this) {
        if(deviceStateDao == null) {
          deviceStateDao = new DeviceStateDaoImpl(this);
        }
        return deviceStateDao;
      }
    }
  }

  @Override
  public RoomDao hubRoomDao() {
    if (roomDao != null) {
      return roomDao;
    } else {
      synchronized(this) {
        if(roomDao == null) {
          roomDao = new RoomDaoImpl(this);
        }
        return roomDao;
      }
    }
  }
}
