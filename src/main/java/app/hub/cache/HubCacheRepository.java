/*
 * Keeps a local cache of hub accounts, gateway mappings, device descriptors with their state and
 * controls, rooms, device filters, images, security codes, auth tokens and refresh times, with an
 * in-memory store in front of several SQLite helpers and two Room databases. initialize must run
 * before any other call because it opens every handle, and close releases them. Reads check the
 * in-memory store first and fall back to the database, converting records to model objects and
 * putting them into the store. Writes go to the store first and then to the database. Device state
 * is saved as one record class per concrete state class, and the activity checks over the store
 * drive filter evaluation and the active-device list.
 */
package app.hub.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.core.model.Account;
import app.core.model.CameraState;
import app.core.model.ChangeDelaySetting;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceInfo;
import app.core.model.DeviceRecord;
import app.core.model.DeviceRole;
import app.core.model.DeviceScope;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SecurityState;
import app.core.model.SensorReading;
import app.core.model.Tag;
import app.core.model.ThermostatState;
import app.core.model.SecurityCode;
import app.core.model.ValueSensorState;
import app.wink.api.AuthToken;

import com.dorsano.zcastle.service.database.AccountDao;
import com.dorsano.zcastle.service.database.AccountDbHelper;
import com.dorsano.zcastle.service.database.AppDatabaseConfigData;
import com.dorsano.zcastle.service.database.AppDatabaseHubData;
import com.dorsano.zcastle.service.database.AuthTokenDao;
import com.dorsano.zcastle.service.database.AuthTokenDbHelper;
import com.dorsano.zcastle.service.database.ModeStateRecord;
import com.dorsano.zcastle.service.database.DeviceDescriptorRecord;
import com.dorsano.zcastle.service.database.ThermostatStateRecord;
import com.dorsano.zcastle.service.database.RoomRecord;
import com.dorsano.zcastle.service.database.ValueSensorStateRecord;
import com.dorsano.zcastle.service.database.DeviceRepository;
import com.dorsano.zcastle.service.database.SecuritySensorStateRecord;
import com.dorsano.zcastle.service.database.DeviceControlRecord;
import com.dorsano.zcastle.service.database.DeviceStateRecord;
import com.dorsano.zcastle.service.database.DevicePropertyDao;
import com.dorsano.zcastle.service.database.DevicePropertyDbHelper;
import com.dorsano.zcastle.service.database.DimmerStateRecord;
import com.dorsano.zcastle.service.database.CameraStateRecord;
import com.dorsano.zcastle.service.database.GatewayDeviceDao;
import com.dorsano.zcastle.service.database.GatewayDeviceDbHelper;
import com.dorsano.zcastle.service.database.ImageDao;
import com.dorsano.zcastle.service.database.ImageDbHelper;
import com.dorsano.zcastle.service.database.LockStateRecord;
import com.dorsano.zcastle.service.database.GatewayDeviceRecord;
import com.dorsano.zcastle.service.database.OnOffStateRecord;
import com.dorsano.zcastle.service.database.SecurityCodeDao;
import com.dorsano.zcastle.service.database.SecurityCodeDbHelper;
import com.dorsano.zcastle.service.database.GenericStateRecord;

import org.apache.commons.collections4.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HubCacheRepository {
    /**
     * Tag for every Log call in this class, taken from the class's canonical name.
     */
    protected static final String logTag = HubCacheRepository.class.getCanonicalName();
    
    // Various SQLL Helpers
    protected AccountDbHelper accountHelper = null;
    /**
     * Opened in initialize from accountHelper and closed and nulled in close. Each
     * helper/database/DAO trio below follows the same lifecycle.
     */
    protected SQLiteDatabase accountDb = null;
    protected AccountDao accountDao = null;
    
    protected GatewayDeviceDbHelper gatewayDeviceHelper = null;
    protected SQLiteDatabase gatewayDeviceDb = null;
    protected GatewayDeviceDao gatewayDeviceDao = null;
    
    protected ImageDbHelper imageHelper = null;
    protected SQLiteDatabase imageDb = null;
    protected ImageDao imageDao = null;
    
    protected SecurityCodeDbHelper securityCodeHelper = null;
    protected SQLiteDatabase securityCodeDb = null;
    protected SecurityCodeDao securityCodeDao = null;
    
    // For various device parameters
    protected DevicePropertyDbHelper settingsHelper = null;
    protected SQLiteDatabase settingsDb = null;
    protected DevicePropertyDao settingsDao = null;

    /**
     * Room database for descriptors, device state, controls and rooms. It is built with a
     * destructive fallback and no migrations, so a schema version change rebuilds it empty.
     */
    protected AppDatabaseHubData hubDatabase;
    
    protected AuthTokenDbHelper authTokenHelper = null;
    protected SQLiteDatabase authTokenDb = null;
    protected AuthTokenDao authTokenDao = null;
    /**
     * Room database holding the device filters. It is the only one built with the migrations
     * declared below.
     */
    protected AppDatabaseConfigData configDatabase;
    /**
     * First place every read looks. It also receives every object loaded from or saved to the
     * databases, and initialize, close, clearCache and clearMemoryCache empty it.
     */
    protected DeviceCacheStore memoryCache = DeviceCache.getInstance();
    

    
    
    /**
     * Maps each stored state record class to its model state object. Records that match none of
     * the checks yield null, and convertEntity then sets that null as the descriptor's state.
     */
    private DeviceState extractDetail(DeviceStateRecord record) {
        if (record instanceof CameraStateRecord) {
            return ((CameraStateRecord) record).toCameraState();
        } else if (record instanceof DimmerStateRecord) {
            return ((DimmerStateRecord) record).toConfig();
        } else if (record instanceof LockStateRecord) {
            return ((LockStateRecord) record).toSettings();
        } else if (record instanceof ModeStateRecord) {
            return ((ModeStateRecord) record).toDescriptor();
        } else if (record instanceof OnOffStateRecord) {
            return ((OnOffStateRecord) record).toDescriptor();
        } else if (record instanceof SecuritySensorStateRecord) {
            return ((SecuritySensorStateRecord) record).toSettings();
        } else if (record instanceof ValueSensorStateRecord) {
            return ((ValueSensorStateRecord) record).toDto();
        } else if (record instanceof ThermostatStateRecord) {
            return ((ThermostatStateRecord) record).toDto();
        } else if (record instanceof GenericStateRecord) {
            return ((GenericStateRecord) record).toSensorReading();
        }
        return null;
    }
    
    /**
     * Inverse of extractDetail, picking the record class from the first instanceof check that
     * matches. DimmerSetting and ChangeDelaySetting are tested before LevelSetting, so a value of
     * both kinds is stored by its more specific record. A state matching no check returns null,
     * and saveDevice then stores no state row.
     */
    private DeviceStateRecord wrapDetail(String serviceId, String nodeId, DeviceType type, DeviceState detail) {
        if (detail instanceof CameraState) {
            return new CameraStateRecord(serviceId, nodeId, type, (CameraState) detail);
        } else if (detail instanceof DimmerSetting) {
            return new DimmerStateRecord(serviceId, nodeId, type, (DimmerSetting) detail);
        } else if (detail instanceof LockDevice) {
            return new LockStateRecord(serviceId, nodeId, type, (LockDevice) detail);
        } else if (detail instanceof ChangeDelaySetting) {
            return new ModeStateRecord(serviceId, nodeId, type, (ChangeDelaySetting) detail);
        } else if (detail instanceof LevelSetting) {
            return new OnOffStateRecord(serviceId, nodeId, type, (LevelSetting) detail);
        } else if (detail instanceof SecurityState) {
            return new SecuritySensorStateRecord(serviceId, nodeId, type, (SecurityState) detail);
        } else if (detail instanceof ValueSensorState) {
            return new ValueSensorStateRecord(serviceId, nodeId, type, (ValueSensorState) detail);
        } else if (detail instanceof ThermostatState) {
            return new ThermostatStateRecord(serviceId, nodeId, type, (ThermostatState) detail);
        } else if (detail instanceof SensorReading) {
            return new GenericStateRecord(serviceId, nodeId, type, (SensorReading) detail);
        }
        return null;
    }
    
    /**
     * Level states other than ChangeDelaySetting answer directly from isStateOn. Any other state
     * counts only when the entry has more than one channel and its state is a SensorReading whose
     * value parses as a number above zero. For example "3" gives true, "0.5" fails the integer
     * parse but gives 0.5 > 0, so true, and "open" fails both parses and gives false. With a null
     * channel list, or zero or one channel, the result is false.
     */
    private boolean isActive(DeviceDescriptor entry) {
        DeviceState detail = entry.getState();
        boolean active = false;
        if (detail instanceof LevelSetting && !(detail instanceof ChangeDelaySetting)) {
            LevelSetting level = (LevelSetting) detail;
            return level.isStateOn();
        } else {
            List<DeviceInfo> list = entry.getChannels();
            if (list != null && list.size() > 1) {
                if (entry.getState() instanceof SensorReading) {
                    SensorReading reading = (SensorReading) entry.getState();
                    try {
                        Integer value = Integer.parseInt(reading.getValue());
                        active = value.intValue() > 0;
                        return active;
                    } catch (NumberFormatException exception) {
                        // Fallback for fractional readings that the integer parse rejects.
                        try {
                            Double number = Double.parseDouble(reading.getValue());
                            return number > 0;
                        } catch (NumberFormatException notNumber) {
                            return active;
                        }
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Decides whether a top-level device counts as on, for the ON_DEVICES filter and
     * getActiveDevices. Children are skipped so they are judged only through their parent. A
     * SensorReading device that is not active itself counts when exactly one of its children is
     * active.
     */
    private boolean isActiveDevice(DeviceDescriptor entry) {
        // Exclude child device from this sort of count.
        if (entry.getRole() == DeviceRole.CHILD) {
            return false;
        }

        boolean value = false;
        DeviceState detail = entry.getState();
        // Dimmers are tested before the general LevelSetting branch. A dimmer is on whenever its
        // current level differs from its off value, for example level 40 with off value 0 gives
        // true. getCurrentLevel must be non-null here.
        if (detail instanceof DimmerSetting) {
            DimmerSetting dimmerDetail = (DimmerSetting) detail;
            return dimmerDetail.getCurrentLevel().intValue() != dimmerDetail.getOffValue();
        } else if (detail instanceof LevelSetting && !(detail instanceof ChangeDelaySetting)) {
            LevelSetting levelDetail = (LevelSetting) detail;
            return levelDetail.isStateOn();
        } else {
            if (detail instanceof SensorReading) {
                if (isActive(entry)) {
                    return true;
                } else {
                    // getChildren is iterated without a null check, so it must return a list,
                    // possibly empty.
                    List<DeviceDescriptor> children = entry.getChildren();
                    int count = 0;
                    for (DeviceDescriptor child : children) {
                        if (isActive(child)) {
                            count++;
                        }
                    }
                    // With children A active and B inactive, count is 1 and the device counts as
                    // on. With both active, count is 2 and the result is false.
                    value = count == 1;
                }
            }
        }
        return value;
    }
    
    /**
     * Stops at the first active device in the memory store and returns false when the store is
     * empty. Only the ON_DEVICES case of evaluateFilter uses it.
     */
    private boolean anyDeviceActive() {
        Iterator<DeviceDescriptor> it = memoryCache.getAllStates().iterator();
        while (it.hasNext()) {
            DeviceDescriptor entry = it.next();
            if (isActiveDevice(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each converted descriptor goes into the memory store right away. convertEntity looks
     * children up in that store, so a child converted earlier in the list is attached to its
     * parent here, while one converted later is attached by the relinking pass in getAllDevices.
     * Records that convert to null are dropped.
     */
    private List<DeviceDescriptor> convertEntities(List<DeviceDescriptorRecord> entities) {
        List<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
        Iterator<DeviceDescriptorRecord> it = entities.iterator();
        while (it.hasNext()) {
            DeviceDescriptorRecord entity = it.next();
            DeviceDescriptor dto = convertEntity(entity);
            if (dto != null) {
                memoryCache.putState(dto);
                devices.add(dto);
            }
        }
        return devices;
    }

    /**
     * Rebuilds one descriptor from three hub tables. The state row is matched on service id,
     * record id and device type. Control rows are matched on service id and record id and appended
     * to getChannels, which must already be a list. Associated ids are resolved only against the
     * memory store with the parent's service id and type. Unresolved ids are logged and skipped,
     * not fetched. A null record returns null, which lets the getOrFetch methods pass DAO results
     * straight in.
     */
    private DeviceDescriptor convertEntity(DeviceDescriptorRecord entity) {
        if (entity == null) {
            return null;
        }
        DeviceDescriptor descriptor = entity.toDto();
        DeviceStateRecord stateRecord = hubDatabase.hubDeviceStateDao().findState(entity.getServiceId(), entity.getId(), entity.getDeviceType());
        if (stateRecord != null) {
            descriptor.setState(this.extractDetail(stateRecord));
        }
        List<DeviceControlRecord> controls = hubDatabase.hubDeviceDao().findControls(entity.getServiceId(), entity.getId());
        if (controls != null) {
            Iterator<DeviceControlRecord> it = controls.iterator();
            while (it.hasNext()) {
                DeviceControlRecord control = it.next();
                DeviceInfo channel = control.toDescriptor();
                descriptor.getChannels().add(channel);
            }
        }
        List<String> deps = descriptor.getAssociatedDeviceIds();
        for (String dep : deps) {
            DeviceDescriptor child = memoryCache.getByType(descriptor.getServiceId(), dep, descriptor.getType());
            if (child != null) {
                descriptor.addChild(child);
            } else {
                Log.v(logTag, "Couldn't find child for assoc: " + dep);
            }
        }
        return descriptor;
    }

    /**
     * Builds the five default filters: MODES, which starts disabled, SCENES, DEVICES over twelve
     * device types, CAMERAS, and a hidden ON filter. All five are inserted in one call and pushed
     * into the memory store. The returned list holds the entity objects built here, not rows read
     * back from the database.
     */
    protected List<com.dorsano.zcastle.service.database.DeviceFilter> createDefaultFilters() {
        List<com.dorsano.zcastle.service.database.DeviceFilter> filters = new ArrayList<>();
        com.dorsano.zcastle.service.database.DeviceFilter modesFilter = buildDeviceFilter("MODES", DeviceType.MODE);
        modesFilter.setEnabled(false);
        filters.add(modesFilter);
        filters.add(buildDeviceFilter("SCENES", DeviceType.SCENE));
        filters.add(buildDeviceFilter("DEVICES", 
                DeviceType.GENERIC, 
                DeviceType.SWITCH_DIMMER,
                DeviceType.SWITCH_ON_OFF,
                DeviceType.THERMOSTAT,
                DeviceType.DOOR_LOCK,
                DeviceType.SENSOR_ALARM,
                DeviceType.SENSOR_HUMIDITY,
                DeviceType.SENSOR_LIGHT,
                DeviceType.SENSOR_MULTI_LEVEL,
                DeviceType.SENSOR_OPEN_CLOSE,
                DeviceType.SENSOR_POWER,
                DeviceType.SENSOR_TEMPERATURE
            )
        );
        filters.add(buildDeviceFilter("CAMERAS", DeviceType.CAMERA));
        // The ON filter has ON_DEVICES scope, so evaluateFilter answers it from anyDeviceActive
        // rather than from a type list. It is built as a model filter and then converted, because
        // the entity constructor used for it takes a model filter.
        DeviceFilter onFilter = new DeviceFilter(DeviceScope.ON_DEVICES);
        onFilter.setName("ON");
        onFilter.setEnabled(true);
        onFilter.setHidden(true);
        filters.add(new com.dorsano.zcastle.service.database.DeviceFilter(onFilter));
        configDatabase.deviceFilterDao().insertAll(filters.toArray(new com.dorsano.zcastle.service.database.DeviceFilter[0]));
        Iterator<com.dorsano.zcastle.service.database.DeviceFilter> it = filters.iterator();
        while (it.hasNext()) {
            com.dorsano.zcastle.service.database.DeviceFilter entity = it.next();
            // getDeviceFilters reads the table again after this call, so callers of that method
            // see rows loaded from the database rather than these objects.
            memoryCache.putFilter(entity.toDto());
        }
        return filters;
    }

    /**
     * Filters stored before version 3 get enabled = 1, so every existing filter stays enabled
     * after the upgrade.
     */
    static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE device_filter  ADD COLUMN enabled INTEGER NOT NULL DEFAULT 1");
        }
    };

    /**
     * Every row present at upgrade time is marked as a system filter through the column default of
     * 1.
     */
    static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE device_filter  ADD COLUMN systemFilter INTEGER NOT NULL DEFAULT 1");
        }
    };

    /**
     * Drops device_filter and recreates it with the full column set, so every stored filter is
     * lost. On the next read getDeviceFilters finds the table empty and writes the defaults again.
     */
    static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Drop the old table ...
            database.execSQL("drop table device_filter");
            // Recreate it ...
            final String sql = "create table device_filter\n" +
                    "( " +
                    "id            INTEGER primary key autoincrement, " + 
                    "filterTypeStr TEXT, " +
                    "filterName    TEXT, " +
                    "enabled       INTEGER not null, " + 
                    "systemFilter  INTEGER not null, " + 
                    "deviceTypes   TEXT, " +
                    "deviceIds     TEXT, " +
                    "roomIds       TEXT, " +
                    "serviceId     TEXT, " + 
                    "deviceId      TEXT, " + 
                    "deviceType    TEXT" + 
                    ");";
            database.execSQL(sql);
            // filterName must be unique, so two filters cannot share a name. saveDeviceFilter
            // depends on this when it reads a filter back by name.
            database.execSQL("create unique index index_device_filter_filterName on device_filter (filterName);");
        }
    };

    /**
     * Adds the ON filter row to an existing table, using one past the table's autoincrement
     * sequence as its id, so a sequence of 5 gives id 6. If sqlite_sequence has no row for
     * device_filter, nothing is inserted. An exception from the insert, such as a clash with an
     * existing "ON" name on the unique index, is ignored. No migration from version 5 is
     * registered, so that step depends on the destructive fallback set in initialize.
     */
    static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            final String selectCommand = "select seq from sqlite_sequence where name='device_filter'";
            Cursor result = database.query(selectCommand);
            if (result.moveToFirst()) {
                try {
                    long count = result.getLong(0);
                    // Matches the default ON filter: ON_DEVICES scope, enabled, system filter,
                    // empty type, id and room lists, and no service, device id or device type.
                    final String sql = "INSERT INTO device_filter (id, filterTypeStr, filterName, enabled, systemFilter, deviceTypes, deviceIds, roomIds, serviceId, deviceId, deviceType) " +
                                        "VALUES (" + (count + 1) + ", 'ON_DEVICES', 'ON', 1, 1, '[]', '[]', '[]', null, null, null)";
                    database.execSQL(sql);
                } catch (Exception ee) {
                } finally {
                    // The cursor is closed on both the success and the failure path, and the else
                    // branch closes it when the query returns no row.
                    result.close();
                }
            } else {
                result.close();
            }
        }
    };

    /**
     * Each SQLite helper, database and DAO is created only when its field is null, so a repeat
     * call reuses open handles. The two Room databases are rebuilt on every call. Both allow
     * main-thread queries, so every DAO call in this class runs synchronously on the caller's
     * thread. initialized becomes true only if every step completes without throwing.
     */
    public void initialize(Context context) {
        if (accountHelper == null) {
            accountHelper = new AccountDbHelper(context);
        }
        if (accountDb == null) {
            accountDb = accountHelper.getWritableDatabase();
        }

        if (accountDao == null) {
            accountDao = new AccountDao(accountDb);
        }

        if (gatewayDeviceHelper == null) {
            gatewayDeviceHelper = new GatewayDeviceDbHelper(context);
        }
        if (gatewayDeviceDb == null) {
            gatewayDeviceDb = gatewayDeviceHelper.getWritableDatabase();
        }

        if (gatewayDeviceDao == null) {
            gatewayDeviceDao = new GatewayDeviceDao(gatewayDeviceDb);
        }

        if (imageHelper == null) {
            imageHelper = new ImageDbHelper(context);
        }
        if (imageDb == null) {
            imageDb = imageHelper.getWritableDatabase();
        }

        if (imageDao == null) {
            imageDao = new ImageDao(imageDb);
        }

        if (securityCodeHelper == null) {
            securityCodeHelper = new SecurityCodeDbHelper(context);
        }
        if (securityCodeDb == null) {
            securityCodeDb = securityCodeHelper.getWritableDatabase();
        }

        if (securityCodeDao == null) {
            securityCodeDao = new SecurityCodeDao(securityCodeDb);
        }

        if (settingsHelper == null) {
            settingsHelper = new DevicePropertyDbHelper(context);
        }
        if (settingsDb == null) {
            settingsDb = settingsHelper.getWritableDatabase();
        }
        if (settingsDao == null) {
            settingsDao = new DevicePropertyDao(settingsDb);
        }

        if (authTokenHelper == null) {
            authTokenHelper = new AuthTokenDbHelper(context);
        }
        if (authTokenDb == null) {
            authTokenDb = authTokenHelper.getWritableDatabase();
        }
        if (authTokenDao == null) {
            authTokenDao = new AuthTokenDao(authTokenDb);
        }

        // Create the Room databases
        RoomDatabase.Builder hubBuilder = Room.databaseBuilder(context, AppDatabaseHubData.class, "zcastle-hub-db");
        // No migrations are registered for the hub database, so any version change drops and
        // recreates its tables.
        hubBuilder.fallbackToDestructiveMigration();
        hubBuilder.allowMainThreadQueries();
        hubDatabase = (AppDatabaseHubData) hubBuilder.build();
        
        RoomDatabase.Builder configBuilder = Room.databaseBuilder(context, AppDatabaseConfigData.class, "zcastle-config-db");
        // Registered steps are 2→3, 3→4, 4→5 and 6→7. Any upgrade path that needs a step not
        // listed here falls through to the destructive fallback on the next line.
        configBuilder.addMigrations(migration2To3,
            migration3To4, 
            migration4To5, 
            migration6To7);
        configBuilder.fallbackToDestructiveMigration();
        configBuilder.allowMainThreadQueries();
        configDatabase = (AppDatabaseConfigData) configBuilder.build();
        
        // Empties the memory store so nothing cached before this call is served on top of the
        // newly opened databases.
        memoryCache.clearAll();
        
        // Mark the system as initialized.
        initialized = true;
    }
    
    /**
     * Builds an unsaved DEVICE_TYPE filter that lists the given types in argument order and
     * carries the given name. With no types its type list stays empty.
     */
    protected com.dorsano.zcastle.service.database.DeviceFilter buildDeviceFilter(String name, DeviceType... deviceTypes) {
        com.dorsano.zcastle.service.database.DeviceFilter filter = new com.dorsano.zcastle.service.database.DeviceFilter(DeviceScope.DEVICE_TYPE);
        Iterator<DeviceType> deviceTypesIterator = Arrays.asList(deviceTypes).iterator();
        while (deviceTypesIterator.hasNext()) {
            DeviceType deviceType = deviceTypesIterator.next();
            filter.addDeviceType(deviceType);
        }
        filter.setName(name);
        return filter;
    }

    /**
     * Set to true at the end of initialize and back to false in close.
     */
    protected boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    public void clearMemoryCache() {
        memoryCache.clearAll();
    }

    /**
     * Same lookup as getLocation and findAccount.
     */
    public Account findLocation(String accountId) {
        return accountDao.getByAccountId(accountId);
    }

    /**
     * Closes each helper and its database and nulls the fields, so a later initialize reopens
     * them. The Room databases are closed but not nulled, and initialize builds new ones anyway.
     * This method must follow initialize, because hubDatabase and configDatabase are dereferenced
     * without a null check.
     */
    public void close() {
        if (accountHelper != null) {
            accountHelper.close();
            accountHelper = null;
        }
        if (accountDb != null) {
            accountDb.close();
            accountDb = null;
        }
        accountDao = null;
        
        if (gatewayDeviceHelper != null) {
            gatewayDeviceHelper.close();
            gatewayDeviceHelper = null;
        }
        if (gatewayDeviceDb != null) {
            gatewayDeviceDb.close();
            gatewayDeviceDb = null;
        }
        gatewayDeviceDao = null;
        
        if (imageHelper != null) {
            imageHelper.close();
            imageHelper = null;
        }
        if (imageDb != null) {
            imageDb.close();
            imageDb = null;
        }
        imageDao = null;
        
        if (securityCodeHelper != null) {
            securityCodeHelper.close();
            securityCodeHelper = null;
        }
        if (securityCodeDb != null) {
            securityCodeDb.close();
            securityCodeDb = null;
        }
        securityCodeDao = null;
        
        if (settingsHelper != null) {
            settingsHelper.close();
            settingsHelper = null;
        }
        if (settingsDb != null) {
            settingsDb.close();
            settingsDb = null;
        }
        settingsDao = null;

        hubDatabase.close();
        configDatabase.close();
        memoryCache.clearAll();
        initialized = false;
    }
    // To clear all caches stored on the local device
    public void clearCache(File cacheDir) {
        // Empties the descriptor, state and control tables, the image rows and the on-disk image
        // cache under cacheDir, then the memory store. Rooms, filters, accounts, mappings, tokens
        // and codes are kept. A failure to open or clear the image cache is only logged, and the
        // memory store is still cleared.
        hubDatabase.hubDeviceDao().deleteAllDescriptors();
        hubDatabase.hubDeviceStateDao().deleteAll();
        hubDatabase.hubDeviceDao().deleteAllControls();
        imageDao.clear();
        ImageCache imageCache = null;
        try {
            imageCache = ImageCache.getInstance(cacheDir);
            imageCache.clear();
        } catch (IOException e) {
            Log.d(logTag, "Unable to clear cached images", e);
        }
        memoryCache.clearAll();
    }

    /**
     * Returns the memory store's own list when it has filters. Otherwise it loads the table,
     * writes the defaults first if the table is empty, and reads again so each result carries its
     * stored id. Each result is also pushed into the memory store, so later calls take the first
     * branch.
     */
    public List<DeviceFilter> getDeviceFilters() {
        List<DeviceFilter> results = new ArrayList<DeviceFilter>();
        if (!memoryCache.getFilters().isEmpty()) {
            return memoryCache.getFilters();
        } else {
            List<com.dorsano.zcastle.service.database.DeviceFilter> list = configDatabase.deviceFilterDao().getAll();
            if (CollectionUtils.isEmpty(list)) {
                createDefaultFilters();
                list = configDatabase.deviceFilterDao().getAll();
            }
            Iterator<com.dorsano.zcastle.service.database.DeviceFilter> it = list.iterator();
            while (it.hasNext()) {
                com.dorsano.zcastle.service.database.DeviceFilter deviceFilter = it.next();
                DeviceFilter dto = deviceFilter.toDto();
                results.add(dto);
                memoryCache.putFilter(dto);
            }
        }
        return results;
    }
    
    public List<Account> getAccounts() {
        return accountDao.getAll();
    }

    /**
     * Same insert as saveLocation and saveLocationState.
     */
    public void saveLocationRecord(Account account) {
        accountDao.insert(account);
    }

    public void saveLocation(Account account) {
        accountDao.insert(account);
    }

    /**
     * Pairs every gateway row with its account. Rows with a null account id, or with an id that
     * matches no account, are skipped. Accounts are looked up once per id within a call through
     * the local map. Duplicates are dropped via list.contains, which depends on
     * DeviceRecord.equals. An empty list comes back when the DAO is null, as before initialize or
     * after close.
     */
    public List<DeviceRecord> getDeviceMappings() {
        List<DeviceRecord> list = new ArrayList<DeviceRecord>();
        if (gatewayDeviceDao != null) {
            // Need to get all gateway devices
            List<GatewayDeviceRecord> gatewayDevices = gatewayDeviceDao.getAll();
            if (gatewayDevices != null) {
                Map<String, Account> accounts = new HashMap<String, Account>();
                Iterator<GatewayDeviceRecord> it = gatewayDevices.iterator();
                while (it.hasNext()) {
                    GatewayDeviceRecord entity = it.next();
                    String name = entity.getAccountId();
                    if (name != null) {
                        Account account = accounts.get(name);
                        if (account == null) {
                            account = findLocation(name);
                            if (account != null) {
                                accounts.put(name, account);
                            }
                        }
                        if (account != null) {
                            DeviceRecord record = new DeviceRecord(account, entity.getDevice());
                            if (!list.contains(record)) {
                                list.add(record);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    public void saveMapping(DeviceRecord mapping) {
        gatewayDeviceDao.insert(mapping);
    }
    
    /**
     * Inserts the filter and then reads it back by name, so the memory copy carries the id the
     * database assigned. findFilterByName returns null when no row has that name.
     */
    public void saveDeviceFilter(DeviceFilter deviceFilter) {
        // First, create entity
        com.dorsano.zcastle.service.database.DeviceFilter entity = new com.dorsano.zcastle.service.database.DeviceFilter(deviceFilter);
        configDatabase.deviceFilterDao().insertAll(entity);
        DeviceFilter dto = findFilterByName(deviceFilter.getName());
        memoryCache.putFilter(dto);
    }

    protected DeviceFilter findFilterByName(String filterName) {
        DeviceFilter rValue = null;
        com.dorsano.zcastle.service.database.DeviceFilter entity = configDatabase.deviceFilterDao().findByName(filterName);
        if (entity != null) {
            rValue = entity.toDto();
        }
        return rValue;
    }

    /**
     * Builds an entity from the model filter so the DAO can delete it, then removes the cached
     * copy by the filter's id.
     */
    public void deleteDeviceFilter(DeviceFilter deviceFilter) {
        com.dorsano.zcastle.service.database.DeviceFilter entity = new com.dorsano.zcastle.service.database.DeviceFilter(deviceFilter);
        configDatabase.deviceFilterDao().delete(entity);
        memoryCache.removeFilter(deviceFilter.getId());
    }

    public void saveAuthToken(String platform, String user, AuthToken token) {
        authTokenDao.save(platform, user, token);
    }

    /**
     * Tokens are keyed by platform and username. saveAuthToken takes those two values directly,
     * while this lookup takes them from the account.
     */
    public AuthToken getAuthToken(Account account) {
        return authTokenDao.getByDeviceAndUser(account.getPlatform(), account.getUsername());
    }

    /**
     * On a memory miss, scans every room record and stops at the first whose hub id and room id
     * both match, using Objects.equals so a null id only matches another null id. The found room
     * is cached. Null comes back when no record matches.
     */
    public HubRoom getOrFetchRoom(String hubId, String roomId) {
        HubRoom room = memoryCache.getRoom(hubId, roomId);
        if (room == null) {
            List<RoomRecord> keys = hubDatabase.hubRoomDao().findAll();
            if (keys != null && !keys.isEmpty()) {
                Iterator<RoomRecord> it = keys.iterator();
                while (room == null && it.hasNext()) {
                    RoomRecord key = it.next();
                    if (Objects.equals(key.getServiceId(), hubId) && Objects.equals(key.getRoomId(), roomId)) {
                        room = key.toHubRoom();
                        memoryCache.putRoom(room);
                    }
                }
            }
        }
        return room;
    }

    /**
     * Returns the memory store's list when it is non-empty. Otherwise it loads every room record,
     * caches each one and returns a new list. The result is empty when neither source holds rooms.
     */
    public List<HubRoom> getAllRooms() {
        List<HubRoom> rooms = new ArrayList<HubRoom>();
        List<HubRoom> list = memoryCache.getAllRooms();
        if (list == null || list.isEmpty()) {
            List<RoomRecord> keys = hubDatabase.hubRoomDao().findAll();
            if (keys != null && !keys.isEmpty()) {
                Iterator<RoomRecord> it = keys.iterator();
                while (it.hasNext()) {
                    RoomRecord key = it.next();
                    HubRoom room = key.toHubRoom();
                    rooms.add(room);
                    memoryCache.putRoom(room);
                }
            }
        } else {
            rooms = list;
        }
        return rooms;
    }

    /**
     * Memory first, then the room table.
     */
    public void saveRoom(HubRoom room) {
        // Write room to memory cache.
        memoryCache.putRoom(room);
        RoomRecord key = new RoomRecord(room);
        hubDatabase.hubRoomDao().storeRooms(key);
    }

    public void saveImage(String deviceId, String imageId, byte[] data) {
        imageDao.saveImage(deviceId, imageId, data);
    }

    public byte[] getImageBytes(String deviceId, String imageId) {
        return imageDao.getImage(deviceId, imageId);
    }

    public void saveLocationState(Account location) {
        accountDao.insert(location);
    }

    /**
     * Reads the account's mappings before deleting anything, because getMappingsForLocation needs
     * the account row and would return an empty list once that row is gone. For each mapped
     * gateway it then clears that hub's rooms, descriptors, states, controls and cached states.
     * Only after that are the mapping rows and the account row removed.
     */
    public void deleteLocation(String uuid) {
        List<DeviceRecord> list = getMappingsForLocation(uuid);
        if (list != null) {
            Iterator<DeviceRecord> it = list.iterator();
            while (it.hasNext()) {
                DeviceRecord mapping = it.next();
                // The gateway's device id serves as the service id in every hub table.
                String hubId = mapping.getDevice().getDeviceId();
                // Clear ref
                hubDatabase.hubRoomDao().removeRooms(hubId);
                hubDatabase.hubDeviceDao().removeDescriptors(hubId);
                hubDatabase.hubDeviceStateDao().deleteByService(hubId);
                hubDatabase.hubDeviceDao().removeControls(hubId);
                memoryCache.removeStates(hubId);
            }
        }
        gatewayDeviceDao.deleteByAccount(uuid);
        accountDao.deleteByAccountId(uuid);
    }

    /**
     * Removes one device from the memory store and from the descriptor, state and control tables,
     * each matched on service id, node id and type.
     */
    public void deleteDevice(DeviceType type, String serviceId, String nodeId) {
        memoryCache.removeEntry(type, serviceId, nodeId);
        hubDatabase.hubDeviceDao().deleteDescriptors(serviceId, nodeId, type);
        hubDatabase.hubDeviceStateDao().deleteByMatch(serviceId, nodeId, type);
        hubDatabase.hubDeviceDao().deleteControls(serviceId, nodeId, type);
    }

    /**
     * Pending commands are kept only in the memory store, and nothing in this class writes them to
     * a database.
     */
    public void removePendingCommand(String category, String source) {
        memoryCache.removePendingCommand(category, source);
    }

    public List<String> getDeviceTypeNames() {
        return hubDatabase.hubDeviceDao().listDeviceTypes();
    }

    /**
     * Returns an empty list when the account is missing, even if gateway rows for its id exist.
     */
    public List<DeviceRecord> getMappingsForLocation(String locationId) {
        Account location = findLocation(locationId);
        List<DeviceRecord> list = new ArrayList<DeviceRecord>();
        List<GatewayDeviceRecord> gatewayDevices = gatewayDeviceDao.getByAccount(locationId);
        if (gatewayDevices != null) {
            Iterator<GatewayDeviceRecord> it = gatewayDevices.iterator();
            while (it.hasNext()) {
                GatewayDeviceRecord gatewayDevice = it.next();
                if (location != null) {
                    list.add(new DeviceRecord(location, gatewayDevice.getDevice()));
                }
            }
        }
        return list;
    }

    public void deleteSecurityCode(String name) {
        securityCodeDao.deleteByName(name);
    }

    public void saveSecurityCode(SecurityCode code) {
        securityCodeDao.save(code);
    }

    public List<Tag> getPendingCommands() {
        return memoryCache.getPendingCommands();
    }

    public Account getLocation(String locationId) {
        return accountDao.getByAccountId(locationId);
    }

    public Account findAccount(String accountId) {
        return accountDao.getByAccountId(accountId);
    }

    public void savePendingCommand(Tag command) {
        memoryCache.putPendingCommand(command);
    }

    public List<SecurityCode> getSecurityCodes() {
        return securityCodeDao.getAll();
    }

    /**
     * Returns null, not false, when the memory store has no data, so callers can tell "not loaded"
     * apart from "no match". ALL is always true. DEVICE_IDS is true when any listed id is found
     * with DeviceType.GENERIC as the type argument. DEVICE_TYPE asks the store whether any of the
     * types is present. ON_DEVICES scans for an active device. ROOM treats the filter's device id
     * as a room id. SINGLE_DEVICE checks one cached device. Any other scope yields false.
     */
    public Boolean evaluateFilter(DeviceFilter deviceFilter) {
        Boolean rValue = null;
        if (memoryCache.hasData()) {
            rValue = false;
            switch (deviceFilter.getScopeType()) {
            case ALL:
                rValue = true;
                break;
            case DEVICE_IDS:
                Iterator<String> deviceIdsIterator = deviceFilter.getDeviceIds().iterator();
                while (deviceIdsIterator.hasNext()) {
                    String deviceId = deviceIdsIterator.next();
                    DeviceDescriptor dto = memoryCache.getByType(deviceFilter.getServiceId(), deviceId, DeviceType.GENERIC);
                    if (dto != null) {
                        rValue = true;
                        break;
                    }
                }
                break;
            case DEVICE_TYPE:
                rValue = memoryCache.containsType(deviceFilter.getDeviceTypes());
                break;
            case ON_DEVICES:
                rValue = anyDeviceActive();
                break;
            case ROOM:
                rValue = memoryCache.getRoom(deviceFilter.getServiceId(), deviceFilter.getDeviceId()) != null;
                break;
            case SINGLE_DEVICE:
                rValue = memoryCache.findActiveDevice(deviceFilter.getServiceId(), deviceFilter.getDeviceId()) != null;
                break;
            default:
                break;
            }
        }
        return rValue;
    }

    /**
     * Same result as getMappingsForLocation and getMappingsForAccount, since all three account
     * lookups query the same DAO method.
     */
    public List<DeviceRecord> getAccountMappings(String accountId) {
        Account account = getLocation(accountId);
        List<DeviceRecord> list = new ArrayList<DeviceRecord>();
        List<GatewayDeviceRecord> gatewayDevices = gatewayDeviceDao.getByAccount(accountId);
        if (gatewayDevices != null) {
            Iterator<GatewayDeviceRecord> it = gatewayDevices.iterator();
            while (it.hasNext()) {
                GatewayDeviceRecord gatewayDevice = it.next();
                if (account != null) {
                    list.add(new DeviceRecord(account, gatewayDevice.getDevice()));
                }
            }
        }
        return list;
    }

    public List<DeviceRecord> getMappingsForAccount(String accountId) {
        Account account = findAccount(accountId);
        List<DeviceRecord> list = new ArrayList<DeviceRecord>();
        List<GatewayDeviceRecord> gatewayDevices = gatewayDeviceDao.getByAccount(accountId);
        if (gatewayDevices != null) {
            Iterator<GatewayDeviceRecord> it = gatewayDevices.iterator();
            while (it.hasNext()) {
                GatewayDeviceRecord gatewayDevice = it.next();
                if (account != null) {
                    list.add(new DeviceRecord(account, gatewayDevice.getDevice()));
                }
            }
        }
        return list;
    }

    /**
     * The memory value wins. Otherwise the stored "device_refresh_time" property is parsed, so
     * "12345" gives 12345L. A value that is not a number is logged and gives null. A value read
     * from the database is not copied into the memory store.
     */
    public Long getDeviceRefreshTime(final String deviceId) {
        Long rValue = memoryCache.getLastUpdated(deviceId);
        if (rValue == null) {
            String data = settingsDao.findValue(deviceId, "device_refresh_time");
            if (data != null) {
                try {
                    return Long.parseLong(data);
                } catch (NumberFormatException e) {
                    Log.w(logTag, "Unable to get last device refresh time, data value invalid", e);
                }
            }
        } else {
            return rValue;
        }
        return null;
    }

    /**
     * Writes the time to memory and stores it as a decimal string, which getDeviceRefreshTime
     * parses back.
     */
    public void saveDeviceRefreshTime(final String deviceId, final long updateTime) {
        memoryCache.setLastUpdated(deviceId, updateTime);
        settingsDao.saveProperty(deviceId, "device_refresh_time", String.valueOf(updateTime));
    }
    
    /**
     * Returns a new list holding the memory store's descriptors, or loads every record when the
     * store is empty. The loaded records were already put into the store by convertEntities and
     * are put again here. The final pass attaches children by associated id, picking up children
     * that were converted after their parents.
     */
    public List<DeviceDescriptor> getAllDevices() {
        List<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
        List<DeviceDescriptor> list = memoryCache.getAllStates();
        if (list != null && !list.isEmpty()) {
            devices.addAll(list);
        } else {
            List<DeviceDescriptorRecord> entities = hubDatabase.hubDeviceDao().findAll();
            if (entities != null) {
                list = convertEntities(entities);
                if (list != null) {
                    devices.addAll(list);
                    Iterator<DeviceDescriptor> it = devices.iterator();
                    while (it.hasNext()) {
                        DeviceDescriptor entity = it.next();
                        memoryCache.putState(entity);
                    }
                }
            }
        }
        Iterator<DeviceDescriptor> it = devices.iterator();
        while (it.hasNext()) {
            DeviceDescriptor device = it.next();
            List<String> deps = device.getAssociatedDeviceIds();
            if (deps != null) {
                Iterator<String> depIterator = deps.iterator();
                while (depIterator.hasNext()) {
                    String dep = depIterator.next();
                    DeviceDescriptor child = memoryCache.getByType(device.getServiceId(), dep, device.getType());
                    if (child != null) {
                        device.addChild(child);
                    }
                }
            }
        }
        return devices;
    }

    /**
     * Memory first. On a miss, the database lookup is limited to DeviceRepository.deviceTypes, and
     * a match is converted with its state, controls and cached children and then cached. Null
     * comes back when neither source has the device.
     */
    public DeviceDescriptor getOrFetchDevice(String serviceId, String nodeId) {
        DeviceDescriptor device = memoryCache.findActiveDevice(serviceId, nodeId);
        if (device == null) {
            device = convertEntity(hubDatabase.hubDeviceDao().findDevice(serviceId, nodeId, DeviceRepository.deviceTypes));
            if (device != null) {
                memoryCache.putState(device);
            }
        }
        return device;
    }

    /**
     * Same pattern as getOrFetchDevice, restricted to the scene types and the store's scene
     * lookup.
     */
    public DeviceDescriptor getOrFetchScene(String serviceId, String nodeId) {
        DeviceDescriptor device = memoryCache.getScene(serviceId, nodeId);
        if (device == null) {
            device = convertEntity(hubDatabase.hubDeviceDao().findDevice(serviceId, nodeId, DeviceRepository.sceneTypes));
            if (device != null) {
                memoryCache.putState(device);
            }
        }
        return device;
    }

    /**
     * Same pattern, restricted to the mode types and the store's mode lookup.
     */
    public DeviceDescriptor getOrFetchMode(String serviceId, String nodeId) {
        DeviceDescriptor device = memoryCache.getMode(serviceId, nodeId);
        if (device == null) {
            device = convertEntity(hubDatabase.hubDeviceDao().findDevice(serviceId, nodeId, DeviceRepository.modeTypes));
            if (device != null) {
                memoryCache.putState(device);
            }
        }
        return device;
    }

    /**
     * Same pattern, restricted to the camera types and the store's camera lookup.
     */
    public DeviceDescriptor getOrFetchCamera(String serviceId, String nodeId) {
        DeviceDescriptor device = memoryCache.getCamera(serviceId, nodeId);
        if (device == null) {
            device = convertEntity(hubDatabase.hubDeviceDao().findDevice(serviceId, nodeId, DeviceRepository.cameraTypes));
            if (device != null) {
                memoryCache.putState(device);
            }
        }
        return device;
    }

    /**
     * Updates memory first, then writes one control row per channel in a single call, each keyed
     * by service id, node id and type. Next it writes the state row when the state is non-null and
     * wrapDetail knows its class. The descriptor row is written last.
     */
    public void saveDevice(DeviceDescriptor device) {
        memoryCache.putState(device);
        List<DeviceInfo> list = device.getChannels();
        if (list != null) {
            // Map controls
            List<DeviceControlRecord> controls = new ArrayList<DeviceControlRecord>();
            Iterator<DeviceInfo> it = list.iterator();
            while (it.hasNext()) {
                DeviceInfo channel = it.next();
                controls.add(new DeviceControlRecord(device.getServiceId(), device.getNodeId(), device.getType(), channel));
            }
            hubDatabase.hubDeviceDao().storeControls(controls.toArray(new DeviceControlRecord[0]));
        }
        DeviceState detail = device.getState();
        if (detail != null) {
            DeviceStateRecord record = wrapDetail(device.getServiceId(), device.getNodeId(), device.getType(), detail);
            if (record != null) {
                hubDatabase.hubDeviceStateDao().saveStates(record);
            }
        }
        // Save
        DeviceDescriptorRecord entity = new DeviceDescriptorRecord(device);
        hubDatabase.hubDeviceDao().storeDescriptors(entity);
    }

    /**
     * Removes every pending command whose category equals the hub id, and every one in the
     * "STATIC" category. getCategory must be non-null for each command.
     */
    public void removePendingCommandsFor(String hubId) {
        List<Tag> list = memoryCache.getPendingCommands();
        if (list != null) {
            Iterator<Tag> it = list.iterator();
            while (it.hasNext()) {
                Tag entity = it.next();
                if (entity.getCategory().equals(hubId) || entity.getCategory().equals("STATIC")) {
                    memoryCache.removePendingCommand(entity.getCategory(), entity.getSource());
                }
            }
        }
    }

    /**
     * Reads only the memory store, using the same rule as the ON_DEVICES filter, so it returns an
     * empty list until devices have been loaded or saved.
     */
    public List<DeviceDescriptor> getActiveDevices() {
        List<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
        Iterator<DeviceDescriptor> it = memoryCache.getAllStates().iterator();
        while (it.hasNext()) {
            DeviceDescriptor entry = it.next();
            if (isActiveDevice(entry)) {
                devices.add(entry);
            }
        }
        return devices;
    }

    /**
     * Counts only the commands held in the memory store.
     */
    public int getPendingCommandCount() {
        return memoryCache.getPendingCommands().size();
    }
}
