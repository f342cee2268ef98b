/*
 * Concrete Room database with a single table, device_filter, at schema version 7. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates and drops the table, checks the schema on disk
 * against the expected one, and passes create, open and destructive-migration events on to any
 * registered callbacks. The invalidation tracker watches device_filter so observers hear about
 * changes to it. clearAllTables empties the table, and deviceFilterDao builds one shared
 * FilterDaoImpl the first time it is asked for.
 */
package com.dorsano.zcastle.service.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabaseConfigData_Impl extends AppDatabaseConfigData {
  /**
   * The field is volatile so that a thread taking the unlocked fast path in deviceFilterDao sees a
   * fully built instance.
   */
  private volatile FilterDao _deviceFilterDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty, and device_filter is the only
    // table tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_filter");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 7 passed to the delegate is the schema version. The first hash string given at the end
    // of this call is the same value that createAllTables writes into room_master_table, and
    // RoomOpenHelper compares the two on open to detect a schema change.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_filter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `filterTypeStr` TEXT, `filterName` TEXT, `enabled` INTEGER NOT NULL, `systemFilter` INTEGER NOT NULL, `deviceTypes` TEXT, `deviceIds` TEXT, `roomIds` TEXT, `serviceId` TEXT, `deviceId` TEXT, `deviceType` TEXT)");
        // A unique index allows no two rows with the same non-null filterName. SQLite still allows
        // several rows whose filterName is NULL.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_device_filter_filterName` ON `device_filter` (`filterName`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '32cfe9f0e0b2ff017aa3030f9d69f3e5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only device_filter is dropped. The callbacks are then told that the migration was
        // destructive, so they can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `device_filter`");
        if (AppDatabaseConfigData_Impl.this.mCallbacks != null) {
          int _size = AppDatabaseConfigData_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabaseConfigData_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabaseConfigData_Impl.this.mCallbacks != null) {
          int _size = AppDatabaseConfigData_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabaseConfigData_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored, and the invalidation tracker is set up on it, before any
        // callback runs, so each onOpen callback sees a database that is ready to use.
        AppDatabaseConfigData_Impl.this.mDatabase = _db;
        AppDatabaseConfigData_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabaseConfigData_Impl.this.mCallbacks != null) {
          int _size = AppDatabaseConfigData_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabaseConfigData_Impl.this.mCallbacks.get(_i).onOpen(_db);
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
        // The expected schema lists every column. id is primary-key position 1 and every other
        // column has position 0. Only enabled and systemFilter are marked not null, to match the
        // NOT NULL columns in the create statement.
        final HashMap<String, TableInfo.Column> _columnsDeviceFilter = new HashMap<String, TableInfo.Column>(11);
        _columnsDeviceFilter.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("filterTypeStr", new TableInfo.Column("filterTypeStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("filterName", new TableInfo.Column("filterName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("systemFilter", new TableInfo.Column("systemFilter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("deviceTypes", new TableInfo.Column("deviceTypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("deviceIds", new TableInfo.Column("deviceIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("roomIds", new TableInfo.Column("roomIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("serviceId", new TableInfo.Column("serviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceFilter.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceFilter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceFilter = new HashSet<TableInfo.Index>(1);
        _indicesDeviceFilter.add(new TableInfo.Index("index_device_filter_filterName", true, Arrays.asList("filterName")));
        final TableInfo _infoDeviceFilter = new TableInfo("device_filter", _columnsDeviceFilter, _foreignKeysDeviceFilter, _indicesDeviceFilter);
        // Reads the schema actually on disk. When it differs from the expected one, the invalid
        // result carries both descriptions, and Room reports it as a failure.
        final TableInfo _existingDeviceFilter = TableInfo.read(_db, "device_filter");
        if (! _infoDeviceFilter.equals(_existingDeviceFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "device_filter(com.dorsano.zcastle.service.database.DeviceFilterEntity).\n"
                  + " Expected:\n" + _infoDeviceFilter + "\n"
                  + " Found:\n" + _existingDeviceFilter);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "32cfe9f0e0b2ff017aa3030f9d69f3e5", "7918714d614a8d1bd3ca07da5a50df74");
    // The SQLite helper is built from the configured name and factory, with the Room callback
    // attached so that the delegate above receives create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Room refuses to run this on the main thread unless the database was configured to allow
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Rows are deleted inside a transaction, so either all of them go or, if something throws,
      // none of them are committed.
      _db.execSQL("DELETE FROM `device_filter`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run in finally, after the transaction has ended. VACUUM runs
      // only when no outer transaction is still open, because SQLite cannot vacuum inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FilterDao deviceFilterDao() {
    // Double-checked locking: the first check avoids taking the lock once the DAO exists, and the
    // second check inside the lock stops two threads from each building a FilterDaoImpl.
    if (_deviceFilterDao != null) {
      return _deviceFilterDao;
    } else {
      synchronized(this) {
        if(_deviceFilterDao == null) {
          _deviceFilterDao = new FilterDaoImpl(this);
        }
        return _deviceFilterDao;
      }
    }
  }
}
