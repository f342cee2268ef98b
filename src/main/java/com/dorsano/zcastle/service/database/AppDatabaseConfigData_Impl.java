package com.dorsano.zcastle.service.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.s.f_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabaseConfigData_Impl extends AppDatabaseConfigData {
  private volatile FilterDao _deviceFilterDao;

  @Override
  protected InvalidationTracker f() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_filter");
  }

  @Override
  protected b.p.a.c_2 g(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void a(b.p.a.b_2 _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_filter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `filterTypeStr` TEXT, `filterName` TEXT, `enabled` INTEGER NOT NULL, `systemFilter` INTEGER NOT NULL, `deviceTypes` TEXT, `deviceIds` TEXT, `roomIds` TEXT, `serviceId` TEXT, `deviceId` TEXT, `deviceType` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_device_filter_filterName` ON `device_filter` (`filterName`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '32cfe9f0e0b2ff017aa3030f9d69f3e5')");
      }

      @Override
      public void b(b.p.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `device_filter`");
        if (AppDatabaseConfigData_Impl.this.g != null) {
          int _size = AppDatabaseConfigData_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabaseConfigData_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(b.p.a.b_2 _db) {
        if (AppDatabaseConfigData_Impl.this.g != null) {
          int _size = AppDatabaseConfigData_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabaseConfigData_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.p.a.b_2 _db) {
        AppDatabaseConfigData_Impl.this.a = _db;
        AppDatabaseConfigData_Impl.this.n(_db);
        if (AppDatabaseConfigData_Impl.this.g != null) {
          int _size = AppDatabaseConfigData_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabaseConfigData_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(b.p.a.b_2 _db) {
      }

      @Override
      public void f(b.p.a.b_2 _db) {
        androidx.room.s.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(b.p.a.b_2 _db) {
        final HashMap<String, f_2.a_2> _columnsDeviceFilter = new HashMap<String, f_2.a_2>(11);
        _columnsDeviceFilter.put("id", new f_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsDeviceFilter.put("filterTypeStr", new f_2.a_2("filterTypeStr", "TEXT", false, 0, null, 1));
        _columnsDeviceFilter.put("filterName", new f_2.a_2("filterName", "TEXT", false, 0, null, 1));
        _columnsDeviceFilter.put("enabled", new f_2.a_2("enabled", "INTEGER", true, 0, null, 1));
        _columnsDeviceFilter.put("systemFilter", new f_2.a_2("systemFilter", "INTEGER", true, 0, null, 1));
        _columnsDeviceFilter.put("deviceTypes", new f_2.a_2("deviceTypes", "TEXT", false, 0, null, 1));
        _columnsDeviceFilter.put("deviceIds", new f_2.a_2("deviceIds", "TEXT", false, 0, null, 1));
        _columnsDeviceFilter.put("roomIds", new f_2.a_2("roomIds", "TEXT", false, 0, null, 1));
        _columnsDeviceFilter.put("serviceId", new f_2.a_2("serviceId", "TEXT", false, 0, null, 1));
        _columnsDeviceFilter.put("deviceId", new f_2.a_2("deviceId", "TEXT", false, 0, null, 1));
        _columnsDeviceFilter.put("deviceType", new f_2.a_2("deviceType", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysDeviceFilter = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesDeviceFilter = new HashSet<f_2.d_2>(1);
        _indicesDeviceFilter.add(new f_2.d_2("index_device_filter_filterName", true, Arrays.asList("filterName")));
        final f_2 _infoDeviceFilter = new f_2("device_filter", _columnsDeviceFilter, _foreignKeysDeviceFilter, _indicesDeviceFilter);
        final f_2 _existingDeviceFilter = f_2.a(_db, "device_filter");
        if (! _infoDeviceFilter.equals(_existingDeviceFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "device_filter(com.dorsano.zcastle.service.database.DeviceFilterEntity).\n"
                  + " Expected:\n" + _infoDeviceFilter + "\n"
                  + " Found:\n" + _existingDeviceFilter);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "32cfe9f0e0b2ff017aa3030f9d69f3e5", "7918714d614a8d1bd3ca07da5a50df74");
    final b.p.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.p.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final b.p.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.p.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public FilterDao deviceFilterDao() {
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
