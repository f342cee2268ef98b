package app.dashboard.service;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.model.Account;
import app.core.model.ChangeDelaySetting;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceRecord;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.HubDevice;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Commands given through DeviceController as the screens give them, down to the demo hub and back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {

    private static final String DEMO = "demo-device-info";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger readyCalls = new AtomicInteger();
    private final ConnectionListener listener = readyCalls::incrementAndGet;
    private DeviceController controller;

    /** Connects as the account screens do and adds the demo account as DemoAccountFragment does. */
    @Before
    public void connectWithDemoAccount() throws InterruptedException {
        controller = DeviceController.create(listener, context);
        controller.connect(context);
        await(() -> readyCalls.get() > 0);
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
        await(() -> state(DeviceType.SWITCH_ON_OFF, "10") != null);
    }

    @After
    public void disconnect() {
        controller.disconnect();
    }

    /** The state the controller reports for one device, or null. */
    private DeviceState state(DeviceType type, String nodeId) {
        List<DeviceDescriptor> devices = controller.getDevicesOfType(type);
        if (devices != null) {
            for (DeviceDescriptor device : devices) {
                if (DEMO.equals(device.getServiceId()) && nodeId.equals(device.getNodeId())) {
                    return device.getState();
                }
            }
        }
        return null;
    }

    /** Waits, at most 20 seconds, for the background threads to bring the condition about. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50L);
        }
    }

    @Test
    public void listenerIsToldWhenTheControllerConnects() throws InterruptedException {
        int before = readyCalls.get();
        DeviceController.create(listener, context);
        await(() -> readyCalls.get() > before);
    }

    @Test
    public void switchTurnsOff() throws InterruptedException {
        controller.setSwitchState(DEMO, "10", false);
        await(() -> !((LevelSetting) state(DeviceType.SWITCH_ON_OFF, "10")).isStateOn());
    }

    @Test
    public void dimmerTakesTheLevel() throws InterruptedException {
        controller.setValue(DEMO, "11", 35);
        await(() -> ((DimmerSetting) state(DeviceType.SWITCH_DIMMER, "11")).getLevel() == 35);
    }

    @Test
    public void lockOpens() throws InterruptedException {
        controller.setLocked(DEMO, "15", false);
        await(() -> !((LockDevice) state(DeviceType.DOOR_LOCK, "15")).isLocked());
    }

    @Test
    public void houseModeChanges() throws InterruptedException {
        controller.setMode(DEMO, "3");
        await(() -> state(DeviceType.MODE, "3") != null && ((ChangeDelaySetting) state(DeviceType.MODE, "3")).isStateOn());
    }
}
