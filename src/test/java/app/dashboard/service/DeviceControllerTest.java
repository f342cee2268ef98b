/*
 * Drives DeviceController the way the screens do and checks each command by polling, until it
 * changes, the device state that the Hubs fixture reports. Each test starts from a fresh Hubs
 * instance built with the ConnectionListener. Setup blocks until that listener has fired at least
 * once, so every test begins connected. Device tests first add a hub with addDemo or addVeraUnit
 * and then send commands to its node ids. The fixture is closed after each test so that no hub
 * outlives the test that added it.
 */
package app.dashboard.service;

import static hubs.Hubs.DEMO;
import static hubs.Hubs.await;

import android.content.Context;

import app.core.model.ChangeDelaySetting;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SecurityState;
import app.core.model.SwitchState;
import app.core.model.ThermostatMode;
import app.core.model.ThermostatState;
import hubs.Hubs;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Commands given through DeviceController as the screens give them, through the service, the manager and the
 * router to the demo hub or the Vera unit stand-in, and seen in the states the controller reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts how many times the listener has been told the connection is ready; tests compare the
     * count before and after a connect to detect a new notification.
     */
    private final AtomicInteger readyCalls = new AtomicInteger();
    /**
     * A ConnectionListener whose one callback only bumps the counter, so readiness can be observed
     * without any screen.
     */
    private final ConnectionListener listener = readyCalls::incrementAndGet;
    private Hubs hubs;
    private DeviceController controller;

    /** Connects as the account screens do, then acts once the listener is told. */
    @Before
    public void connect() throws InterruptedException {
        // The controller is taken from the fixture rather than built here, so it is the one wired
        // to this listener.
        hubs = new Hubs(listener);
        controller = hubs.controller;
        // Waits for the first ready notification so no test sends commands before the controller
        // has connected.
        await(() -> readyCalls.get() > 0);
    }

    @After
    public void disconnect() {
        // Closing the fixture after each test keeps one test's hubs and controller from carrying
        // into the next.
        hubs.close();
    }

    /** The state the controller reports for one device of a hub. */
    private DeviceState state(String hub, DeviceType type, String nodeId) {
        // Reads the state afresh on each call, which is why tests can poll it inside await until a
        // command's effect arrives.
        return hubs.device(hub, nodeId, type).getState();
    }

    @Test
    public void listenerIsToldAgainWhenTheScreenConnects() throws InterruptedException {
        // Snapshot of the count before connecting again; only a notification after this point
        // satisfies the wait.
        int told = readyCalls.get();
        await(() -> {
            // connect runs on every poll of the condition, so the wait ends once any of these
            // calls leads to a further notification.
            controller.connect(context);
            return readyCalls.get() > told;
        });
    }

    @Test
    public void controllerMadeWithoutListenerConnects() throws InterruptedException {
        // Clearing the static listener field makes create run with no listener registered; the
        // test passes if connecting and connecting again both complete without one.
        DeviceController.listener = null;
        DeviceController bare = DeviceController.create(null, context);
        await(bare::isConnected);
        bare.connect(context);
    }

    @Test
    public void switchTurnsOff() throws InterruptedException {
        hubs.addDemo();
        controller.setSwitchState(DEMO, "10", false);
        // Polls until the switch at node 10 reads off; the cast relies on the controller reporting
        // a LevelSetting for an on/off switch.
        await(() -> !((LevelSetting) state(DEMO, DeviceType.SWITCH_ON_OFF, "10")).isStateOn());
    }

    @Test
    public void dimmerTakesTheLevel() throws InterruptedException {
        hubs.addDemo();
        controller.setDimmerLevel(DEMO, "11", 35);
        await(() -> ((DimmerSetting) state(DEMO, DeviceType.SWITCH_DIMMER, "11")).getCurrentLevel() == 35);
    }

    @Test
    public void lockOpens() throws InterruptedException {
        hubs.addDemo();
        controller.setLocked(DEMO, "15", false);
        await(() -> !((LockDevice) state(DEMO, DeviceType.DOOR_LOCK, "15")).isLocked());
    }

    @Test
    public void houseModeChanges() throws InterruptedException {
        hubs.addDemo();
        controller.setMode(DEMO, "3");
        // The instanceof check lets the wait keep polling, instead of failing on a cast, while the
        // reported state is not yet a ChangeDelaySetting.
        await(() -> state(DEMO, DeviceType.MODE, "3") instanceof ChangeDelaySetting
                && ((ChangeDelaySetting) state(DEMO, DeviceType.MODE, "3")).isStateOn());
    }

    @Test
    public void thermostatTakesModeFanAndSetpoints() throws Exception {
        String hub = hubs.addVeraUnit();
        // All four thermostat commands are sent before waiting, and the single wait below passes
        // only when every one of them shows in the same reported state.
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
        String hub = hubs.addVeraUnit();
        controller.setArmed(hub, "5", true);
        await(() -> ((SecurityState) state(hub, DeviceType.SENSOR_ALARM, "5")).isArmed());
    }

    @Test
    public void sceneTurnsTheLightOff() throws Exception {
        String hub = hubs.addVeraUnit();
        // The light is first switched on and seen on, so the scene turning it off is an observable
        // change rather than the starting state.
        controller.setSwitchState(hub, "1", true);
        await(() -> ((LevelSetting) state(hub, DeviceType.SWITCH_ON_OFF, "1")).isStateOn());
        controller.runScene(hub, "1", true);
        await(() -> !((LevelSetting) state(hub, DeviceType.SWITCH_ON_OFF, "1")).isStateOn());
    }
}
