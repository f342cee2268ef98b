/*
 * Exercises HubCacheRepository against a real SQLite database. Most tests write through one
 * repository, close it and open a new one over the same files, so the reads come from storage and
 * not from memory. reopen is the one place a repository is built and initialized. Setup opens one
 * and teardown closes whichever is current, so a test that reopens must assign the result back to
 * the field. The tests cover accounts, hub mappings and tokens, cached devices with typed states,
 * rooms and images, pending commands, dashboard filters and the upgrade of older database files.
 */
package app.hub.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import app.core.model.Account;
import app.core.model.ChangeDelaySetting;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceInfo;
import app.core.model.DeviceRecord;
import app.core.model.DeviceScope;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.HubDevice;
import app.core.model.LockDevice;
import app.core.model.SecurityState;
import app.core.model.SwitchState;
import app.core.model.Tag;
import app.core.model.ThermostatMode;
import app.core.model.ThermostatState;
import app.license.ApiVersion;
import app.wink.api.AuthToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database as the app uses it through HubCacheRepository. */
@RunWith(RobolectricTestRunner.class)
public class HubCacheRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HubCacheRepository repository;

    @Before
    public void open() {
        // Passing null skips the close step, since no repository exists yet.
        repository = reopen(null);
    }

    @After
    public void close() {
        repository.close();
    }

    /**
     * Closes the previous repository before building the next, so the new one opens the database
     * files only after the old one has released them.
     */
    private HubCacheRepository reopen(HubCacheRepository previous) {
        if (previous != null) {
            previous.close();
        }
        HubCacheRepository next = new HubCacheRepository();
        next.initialize(context);
        return next;
    }

    /**
     * Builds a descriptor on hub1 in room1 whose name and group come from the node id, so node 3
     * gives "name 3" and "group 3", which the read-back assertions compare against.
     */
    private static DeviceDescriptor device(String nodeId, DeviceType type, app.core.model.DeviceState state) {
        DeviceDescriptor descriptor = new DeviceDescriptor("hub1", nodeId, "name " + nodeId, "room1");
        descriptor.setType(type);
        descriptor.setState(state);
        descriptor.setGroup("group " + nodeId);
        return descriptor;
    }

    @Test
    public void accountHubDevicesAndTokenAreStoredListedAndDeleted() {
        // The last two flags come back through isManualDefined and isLocalOnly, as the assertions
        // after the restart show: true and false here.
        Account account = new Account("wink", "acct-1", "user", "secret", true, false);
        HubDevice hub = new HubDevice();
        hub.setHubType("wink");
        hub.setDeviceId("hub1");
        hub.setName("Living room hub");
        hub.setApiVersion(ApiVersion.UI6);
        hub.setInternalIp("10.0.0.2");
        hub.setLocalPort(3480);
        hub.setActive(true);
        repository.saveLocation(account);
        repository.saveMapping(new DeviceRecord(account, hub));
        try {
            // A null token is expected to throw NullPointerException; fail marks the case where
            // the save does not throw.
            repository.saveAuthToken("wink", "user", null);
            fail("no token to save");
        } catch (NullPointerException expected) {
            // the failed save must not leave its transaction open
        }
        // This save succeeds and survives the restart only if the failed call above left the
        // database usable.
        repository.saveAuthToken("wink", "user", new AuthToken("access", "refresh", "bearer"));

        // Reopening here makes every following read come from storage rather than from what the
        // first repository held in memory.
        repository = reopen(repository);
        Account stored = repository.getAccounts().get(0);
        assertEquals(Arrays.asList("wink", "acct-1", "user", "secret"),
                Arrays.asList(stored.getPlatform(), stored.getUuid(), stored.getUsername(), stored.getPassword()));
        assertTrue(stored.isManualDefined());
        assertFalse(stored.isLocalOnly());
        List<DeviceRecord> mappings = repository.getMappingsForAccount("acct-1");
        assertEquals(1, mappings.size());
        HubDevice storedHub = mappings.get(0).getDevice();
        assertEquals(Arrays.asList("wink", "hub1", "Living room hub", "10.0.0.2"),
                Arrays.asList(storedHub.getHubType(), storedHub.getDeviceId(), storedHub.getName(), storedHub.getInternalIp()));
        assertEquals(ApiVersion.UI6, storedHub.getApiVersion());
        assertEquals(3480, storedHub.getLocalPort());
        assertTrue(storedHub.isActive());
        // The per-account list and the full mapping list must match, since only one account with
        // one hub was saved.
        assertEquals(mappings, repository.getDeviceMappings());
        assertEquals("access", repository.getAuthToken(stored).getAccessToken());

        // Deleting the account by its id also removes its hub mappings, so both lists come back
        // empty.
        repository.deleteLocation("acct-1");
        assertTrue(repository.getAccounts().isEmpty());
        assertTrue(repository.getDeviceMappings().isEmpty());
    }

    @Test
    public void cachedDevicesRoomsAndImagesSurviveRestart() {
        // Each state type gets distinctive values (level 40, id 7, battery 80, heat setpoint 21,
        // temperature 19.5, delay 30), so the reads after the restart show that every field is
        // stored and read back.
        DimmerSetting dimmer = new DimmerSetting(40);
        dimmer.setStateOn(true);
        dimmer.setId(7L);
        LockDevice lock = new LockDevice(true);
        lock.setBatteryLevel(80);
        ThermostatState thermostat = new ThermostatState();
        thermostat.setThermoMode(ThermostatMode.HEAT);
        thermostat.setFanMode(SwitchState.AUTO);
        thermostat.setHeatSetTemp(21);
        SecurityState sensor = new SecurityState();
        sensor.setArmed(true);
        sensor.setTemperature(19.5f);
        DeviceDescriptor dimmerDevice = device("3", DeviceType.SWITCH_DIMMER, dimmer);
        DeviceInfo channel = new DeviceInfo();
        channel.setControlIndex("0");
        channel.setDescription("Level");
        // A channel is attached only to the dimmer, to check that a device's channel list is
        // stored with it.
        dimmerDevice.getChannels().add(channel);
        repository.saveDevice(dimmerDevice);
        repository.saveDevice(device("4", DeviceType.DOOR_LOCK, lock));
        repository.saveDevice(device("5", DeviceType.THERMOSTAT, thermostat));
        repository.saveDevice(device("6", DeviceType.SENSOR_ALARM, sensor));
        ChangeDelaySetting mode = new ChangeDelaySetting(true);
        mode.setDelaySeconds(30);
        repository.saveDevice(device("8", DeviceType.MODE, mode));
        // Rooms are saved with a null first argument and are read back afterwards by hub id and
        // room id alone.
        repository.saveRoom(new HubRoom(null, "hub1", "room1", "Kitchen"));
        repository.saveRoom(new HubRoom(null, "hub1", "room2", "Front Door"));
        repository.saveImage("hub1", "cam1", new byte[] {1, 2, 3});

        repository = reopen(repository);
        // Five devices were saved (nodes 3, 4, 5, 6 and 8); the rooms and the image do not count
        // toward this total.
        assertEquals(5, repository.getAllDevices().size());
        DeviceDescriptor readDimmer = repository.getOrFetchDevice("hub1", "3");
        assertEquals(Arrays.asList("hub1", "3", "name 3", "room1", "group 3"), Arrays.asList(readDimmer.getServiceId(),
                readDimmer.getNodeId(), readDimmer.getName(), readDimmer.getRoomId(), readDimmer.getGroup()));
        assertEquals("Level", readDimmer.getChannels().get(0).getDescription());
        DimmerSetting readLevel = (DimmerSetting) readDimmer.getState();
        assertEquals(Integer.valueOf(40), readLevel.getCurrentLevel());
        assertTrue(readLevel.isStateOn());
        assertEquals(Long.valueOf(7L), readLevel.getId());
        LockDevice readLock = (LockDevice) repository.getOrFetchDevice("hub1", "4").getState();
        assertTrue(readLock.isLocked());
        assertEquals(80, readLock.getBatteryLevel());
        ThermostatState readThermostat = (ThermostatState) repository.getOrFetchDevice("hub1", "5").getState();
        assertEquals(ThermostatMode.HEAT, readThermostat.getThermoMode());
        assertEquals(SwitchState.AUTO, readThermostat.getFanMode());
        assertEquals(Integer.valueOf(21), readThermostat.getHeatSetTemp());
        SecurityState readSensor = (SecurityState) repository.getOrFetchDevice("hub1", "6").getState();
        assertTrue(readSensor.isArmed());
        // A zero delta means the float must come back exactly as written.
        assertEquals(19.5f, readSensor.getTemperature(), 0f);
        // The mode at node 8 is read through getOrFetchMode rather than getOrFetchDevice.
        assertEquals(Integer.valueOf(30), ((ChangeDelaySetting) repository.getOrFetchMode("hub1", "8").getState()).getDelaySeconds());
        assertEquals("Front Door", repository.getOrFetchRoom("hub1", "room2").getName());
        assertEquals("Kitchen", repository.getOrFetchRoom("hub1", "room1").getName());
        assertArrayEquals(new byte[] {1, 2, 3}, repository.getImageBytes("hub1", "cam1"));
    }

    @Test
    public void removedDevicesAndClearedCacheStayGoneAfterRestart() {
        repository.saveDevice(device("3", DeviceType.SWITCH_DIMMER, new DimmerSetting(10)));
        repository.saveDevice(device("4", DeviceType.DOOR_LOCK, new LockDevice(true)));
        // Deleting takes the device type as well as the hub id and node id.
        repository.deleteDevice(DeviceType.DOOR_LOCK, "hub1", "4");

        repository = reopen(repository);
        // After the restart the deleted lock reads as null, while the untouched dimmer on the same
        // hub is still there.
        assertNull(repository.getOrFetchDevice("hub1", "4"));
        assertNotNull(repository.getOrFetchDevice("hub1", "3"));

        // The icon cache is reached through getInstance on the app's cache directory and keyed by
        // host and path; clearCache on that same directory is expected to drop the entry put here.
        ImageCache icons = ImageCache.getInstance(context.getCacheDir());
        String icon = ImageCache.buildKey("10.0.0.2", "images/HomeSeer/status/on.png");
        icons.put(icon, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Reading the filters loads them into the memory cache first, so the emptiness check after
        // clearCache shows that clearing also empties memory, not just disk.
        repository.getDeviceFilters();
        repository.clearCache(context.getCacheDir());
        assertFalse(icons.isCached(icon));
        assertTrue(repository.memoryCache.getFilters().isEmpty());
        repository = reopen(repository);
        // clearCache also removes the stored devices, not only the cached files, as the empty list
        // after reopening shows.
        assertTrue(repository.getAllDevices().isEmpty());
    }

    @Test
    public void countingPendingCommandsKeepsThem() {
        Tag pending = new Tag("hub1", "3", "job-1");
        repository.savePendingCommand(pending);
        // The count is taken before the listing, and the listing must still contain the command,
        // so counting does not use up the pending commands.
        assertTrue(repository.getPendingCommandCount() > 0);
        assertTrue(repository.getPendingCommands().contains(pending));
    }

    @Test
    public void dashboardFilterIsSavedChangedAndRemoved() {
        // The filters are loaded before the save, so the contains check below shows that a save
        // also reaches the list already loaded.
        repository.getDeviceFilters();
        DeviceFilter filter = new DeviceFilter(DeviceScope.DEVICE_IDS);
        filter.setName("Upstairs");
        filter.setServiceId("hub1");
        filter.setDeviceIds(Arrays.asList("3", "4"));
        repository.saveDeviceFilter(filter);

        // Filters are looked up by name, so the name is the key the test uses to find this one
        // again.
        DeviceFilter saved = repository.findFilterByName("Upstairs");
        assertEquals(Arrays.asList("3", "4"), saved.getDeviceIds());
        assertEquals(DeviceScope.DEVICE_IDS, saved.getScopeType());
        assertTrue(repository.getDeviceFilters().contains(saved));

        saved.setEnabled(false);
        saved.setDeviceIds(Arrays.asList("5"));
        // Saving the same filter object again updates it in place: the id stays the same while the
        // enabled flag and the id list change.
        repository.saveDeviceFilter(saved);
        DeviceFilter changed = repository.findFilterByName("Upstairs");
        assertEquals(saved.getId(), changed.getId());
        assertFalse(changed.isEnabled());
        assertEquals(Arrays.asList("5"), changed.getDeviceIds());

        // After deletion the name no longer resolves and the loaded list no longer holds the
        // filter.
        repository.deleteDeviceFilter(changed);
        assertNull(repository.findFilterByName("Upstairs"));
        assertFalse(repository.getDeviceFilters().contains(changed));
    }

    @Test
    public void filterEntityListsSurviveBeingSetAgain() {
        DeviceFilter filter = new DeviceFilter(DeviceScope.DEVICE_IDS);
        filter.setDeviceTypes(new ArrayList<>(Arrays.asList("SWITCH_DIMMER")));
        filter.setDeviceIds(new ArrayList<>(Arrays.asList("3", "4")));
        filter.setRoomIds(new ArrayList<>(Arrays.asList("room1")));
        // Wraps the model filter in the database entity class of the same simple name, which is
        // why the fully qualified name is written out.
        com.dorsano.zcastle.service.database.DeviceFilter entity = new com.dorsano.zcastle.service.database.DeviceFilter(filter);

        // Setting each list from its own getter must not empty it; the values read back afterwards
        // are unchanged.
        entity.setDeviceIds(entity.getDeviceIds());
        entity.setRoomIds(entity.getRoomIds());
        entity.setDeviceTypes(new ArrayList<>(Arrays.asList("SCENE")));
        assertEquals(Arrays.asList("3", "4"), entity.getDeviceIds());
        assertEquals(Arrays.asList("room1"), entity.getRoomIds());
        // Replacing the entity's device types leaves the model filter's list as it was, so the
        // entity does not write through to the list it was built from.
        assertEquals(Arrays.asList("SWITCH_DIMMER"), filter.getDeviceTypes());
    }

    @Test
    public void olderDatabasesUpgradeOnOpen() {
        // The repository opened in setup is closed first, so the database files can be deleted and
        // rebuilt by hand.
        repository.close();
        context.deleteDatabase("zcastle-config-db");
        SQLiteDatabase old = context.openOrCreateDatabase("zcastle-config-db", Context.MODE_PRIVATE, null);
        // Recreates the filter table in an older layout, with a unique index on the name and one
        // user filter row, and then marks the file as version 6.
        old.execSQL("CREATE TABLE device_filter (id INTEGER PRIMARY KEY AUTOINCREMENT, filterTypeStr TEXT, filterName TEXT,"
                + " enabled INTEGER NOT NULL, systemFilter INTEGER NOT NULL, deviceTypes TEXT, deviceIds TEXT, roomIds TEXT,"
                + " serviceId TEXT, deviceId TEXT, deviceType TEXT)");
        old.execSQL("CREATE UNIQUE INDEX index_device_filter_filterName ON device_filter (filterName)");
        old.execSQL("INSERT INTO device_filter (filterTypeStr, filterName, enabled, systemFilter, deviceTypes, deviceIds,"
                + " roomIds) VALUES ('DEVICE_TYPE', 'LIGHTS', 1, 0, '[\"SWITCH_DIMMER\"]', '[]', '[]')");
        old.setVersion(6);
        old.close();
        // A second, separate database with its own GatewayDevice table is written at version 1.
        context.deleteDatabase("GatewayDevice");
        old = context.openOrCreateDatabase("GatewayDevice", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE GatewayDevice (acct_id TEXT, device_type TEXT, device_id TEXT, name TEXT)");
        old.setVersion(1);
        old.close();

        // Opening the repository must upgrade both files: the old LIGHTS filter keeps its device
        // types, a hidden ON filter with ON_DEVICES scope is present afterwards, and mappings can
        // be saved and read.
        repository = reopen(null);
        assertEquals(Arrays.asList("SWITCH_DIMMER"), repository.findFilterByName("LIGHTS").getDeviceTypes());
        DeviceFilter on = repository.findFilterByName("ON");
        assertEquals(DeviceScope.ON_DEVICES, on.getScopeType());
        assertTrue(on.isHidden());
        HubDevice hub = new HubDevice();
        hub.setDeviceId("hub1");
        Account account = new Account("vera", "acct-1", "user", "secret", false, false);
        repository.saveLocation(account);
        // Saving and reading a mapping after the upgrade shows that the mapping store works with
        // the current code.
        repository.saveMapping(new DeviceRecord(account, hub));
        assertEquals("hub1", repository.getMappingsForAccount("acct-1").get(0).getDevice().getDeviceId());
    }
}
