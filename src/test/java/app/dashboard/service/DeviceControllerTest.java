package app.dashboard.service;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.model.Account;
import app.core.model.ChangeDelaySetting;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRecord;
import app.core.model.DeviceScope;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.HubDevice;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SecurityState;
import app.core.model.SwitchState;
import app.core.model.ThermostatMode;
import app.core.model.ThermostatState;
import app.hub.cache.DeviceService;
import app.license.ApiVersion;
import hubs.VeraUnit;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Commands given through DeviceController as the screens give them, through the service, the manager and the
 * router to the demo hub or the Vera unit stand-in, and seen in the states the controller reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {

    private static final String DEMO = "demo-device-info";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger readyCalls = new AtomicInteger();
    private final ConnectionListener listener = readyCalls::incrementAndGet;
    private DeviceController controller;
    private VeraUnit unit;

    /** Connects as the account screens do: create, connect, then act once the listener is told. */
    @Before
    public void connect() throws InterruptedException {
        // The service outlives a test: start it again on this test's application
        DeviceService.getInstance(context).restart(context);
        controller = DeviceController.create(listener, context);
        controller.connect(context);
        await(() -> readyCalls.get() > 0);
    }

    @After
    public void disconnect() {
        controller.disconnect();
        if (unit != null) {
            unit.stop();
        }
    }

    /** Adds the demo account as DemoAccountFragment does and waits for its first poll. */
    private void addDemoAccount() throws InterruptedException {
        Account account = new Account("vera");
        account.setUuid(DEMO);
        account.setDisplayName(DEMO);
        account.setNickname(DEMO);
        account.setEnabled(true);
        account.setActive(true);
        account.setRemote(true);
        controller.removeAccount(account.getUuid());
        HubDevice demoDevice = new HubDevice();
        demoDevice.setDeviceId(DEMO);
        demoDevice.setName(account.getUuid());
        controller.addDevice(new DeviceRecord(account, demoDevice));
        await(() -> state(DEMO, DeviceType.SWITCH_ON_OFF, "10") != null);
    }

    /** Adds a Vera unit stand-in by its address as ManualAccountFragment does; returns its hub id. */
    private String addVeraUnit() throws InterruptedException, IOException {
        unit = VeraUnit.start();
        String host = "127.0.0.1:" + unit.port();
        Account account = new Account("vera");
        account.setUuid("unit");
        account.setDisplayName("owner");
        account.setNickname("secret");
        account.setEnabled(true);
        HubDevice connection = new HubDevice();
        connection.setDeviceId(host);
        connection.setServer(ApiVersion.UI6);
        connection.setInternalIp("127.0.0.1");
        connection.setLocalPort(unit.port());
        controller.removeAccount(account.getUuid());
        connection.setName(account.getUuid());
        connection.setHubType("vera");
        controller.addDevice(new DeviceRecord(account, connection));
        await(() -> state(host, DeviceType.THERMOSTAT, "4") != null);
        return host;
    }

    /** The state the controller reports for one device of a hub, or null. */
    private DeviceState state(String hub, DeviceType type, String nodeId) {
        for (DeviceDescriptor device : controller.getDevices(new DeviceFilter(DeviceScope.ALL))) {
            if (device.getType() == type && hub.equals(device.getServiceId()) && nodeId.equals(device.getNodeId())) {
                return device.getState();
            }
        }
        return null;
    }

    /** Waits, at most 20 seconds, for the background threads to bring the condition about. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000L;
        while (!holds(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50L);
        }
    }

    /** A device briefly missing from the cache while it is polled again counts as "not yet". */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (NullPointerException missing) {
            return false;
        }
    }

    @Test
    public void listenerIsToldAgainWhenTheScreenConnects() throws InterruptedException {
        int told = readyCalls.get();
        await(() -> {
            controller.connect(context);
            return readyCalls.get() > told;
        });
    }

    @Test
    public void switchTurnsOff() throws InterruptedException {
        addDemoAccount();
        controller.setSwitchState(DEMO, "10", false);
        await(() -> !((LevelSetting) state(DEMO, DeviceType.SWITCH_ON_OFF, "10")).isStateOn());
    }

    @Test
    public void dimmerTakesTheLevel() throws InterruptedException {
        addDemoAccount();
        controller.setValue(DEMO, "11", 35);
        await(() -> ((DimmerSetting) state(DEMO, DeviceType.SWITCH_DIMMER, "11")).getLevel2() == 35);
    }

    @Test
    public void lockOpens() throws InterruptedException {
        addDemoAccount();
        controller.setLocked(DEMO, "15", false);
        await(() -> !((LockDevice) state(DEMO, DeviceType.DOOR_LOCK, "15")).isLocked());
    }

    @Test
    public void houseModeChanges() throws InterruptedException {
        addDemoAccount();
        controller.setMode(DEMO, "3");
        await(() -> state(DEMO, DeviceType.MODE, "3") instanceof ChangeDelaySetting
                && ((ChangeDelaySetting) state(DEMO, DeviceType.MODE, "3")).isStateOn());
    }

    @Test
    public void thermostatTakesModeFanAndSetpoints() throws Exception {
        String hub = addVeraUnit();
        controller.setThermostatMode(hub, "4", ThermostatMode.COOL);
        controller.setFanMode(hub, "4", SwitchState.ON);
        controller.setCoolSetpoint(hub, "4", 27);
        controller.setHeatSetpoint(hub, "4", 18);
        await(() -> {
            ThermostatState thermostat = (ThermostatState) state(hub, DeviceType.THERMOSTAT, "4");
            return thermostat.getThermoMode() == ThermostatMode.COOL && thermostat.getFanMode() == SwitchState.ON
                    && thermostat.getCoolSetTemp() == 27 && thermostat.getHeatSetTemp() == 18;
        });
    }

    @Test
    public void sensorIsArmed() throws Exception {
        String hub = addVeraUnit();
        controller.setArmed(hub, "5", true);
        await(() -> ((SecurityState) state(hub, DeviceType.SENSOR_ALARM, "5")).isArmed());
    }

    @Test
    public void sceneTurnsTheLightOff() throws Exception {
        String hub = addVeraUnit();
        controller.setSwitchState(hub, "1", true);
        await(() -> ((LevelSetting) state(hub, DeviceType.SWITCH_ON_OFF, "1")).isStateOn());
        controller.runScene(hub, "1", true);
        await(() -> !((LevelSetting) state(hub, DeviceType.SWITCH_ON_OFF, "1")).isStateOn());
    }
}
