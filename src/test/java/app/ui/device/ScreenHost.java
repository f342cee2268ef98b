package app.ui.device;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.model.Account;
import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRecord;
import app.core.model.DeviceScope;
import app.core.model.DeviceType;
import app.core.model.HubDevice;
import app.dashboard.service.DeviceController;
import app.hub.cache.DeviceService;
import app.license.ApiVersion;

import com.dorsano.zcastle.R;

import hubs.HomeSeerStandIn;
import hubs.VeraUnit;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared setup of the screen tests: the controller connected as the app connects it, the hubs added as the
 * account screens add them, and an activity whose content holds a tile cell and the {@code data_area} the
 * tiles open their screens in.
 */
public class ScreenHost {

    public static final String DEMO = "demo-device-info";

    private final Context context = RuntimeEnvironment.getApplication();
    public final DeviceController controller;
    public final FragmentActivity activity;
    public final File cacheDir;
    private final int cell = View.generateViewId();
    private final ActivityController<FragmentActivity> screen;
    private VeraUnit unit;
    private HomeSeerStandIn homeSeer;

    /**
     * Starts the service again (it outlives a test), connects the controller the screens reach through
     * {@code getInstance} and opens the host activity.
     */
    public ScreenHost() throws InterruptedException {
        DeviceService.getInstance(context).restart(context);
        controller = DeviceController.getInstance(null, context);
        await(controller::isConnected);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        LinearLayout content = new LinearLayout(activity);
        FrameLayout tileCell = new FrameLayout(activity);
        tileCell.setId(cell);
        FrameLayout dataArea = new FrameLayout(activity);
        dataArea.setId(R.id.data_area);
        content.addView(tileCell);
        content.addView(dataArea);
        activity.setContentView(content);
        cacheDir = activity.getCacheDir();
    }

    /** Adds the demo account as DemoAccountFragment does; returns its hub id once its devices are reported. */
    public String addDemo() throws InterruptedException {
        Account account = new Account("vera");
        account.setUuid(DEMO);
        account.setDisplayName(DEMO);
        account.setNickname(DEMO);
        account.setEnabled(true);
        account.setActive(true);
        account.setRemote(true);
        controller.removeAccount(account.getUuid());
        HubDevice demo = new HubDevice();
        demo.setDeviceId(DEMO);
        demo.setName(account.getUuid());
        controller.addDevice(new DeviceRecord(account, demo));
        await(() -> device(DEMO, "4", DeviceType.MODE) != null && device(DEMO, "16", DeviceType.SENSOR_HUMIDITY) != null
                && controller.findRoom(DEMO, "3") != null);
        return DEMO;
    }

    /** Adds a Vera unit stand-in by address as ManualAccountFragment does; returns its hub id. */
    public String addVeraUnit() throws InterruptedException, IOException {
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
        connection.setName(account.getUuid());
        connection.setHubType("vera");
        controller.removeAccount(account.getUuid());
        controller.addDevice(new DeviceRecord(account, connection));
        await(() -> device(host, "6", DeviceType.CAMERA) != null && device(host, "4", DeviceType.MODE) != null
                && controller.findRoom(host, "1") != null);
        return host;
    }

    /** Adds a HomeSeer stand-in as HomeSeerAccountFragment does; returns its hub id. */
    public String addHomeSeer() throws InterruptedException, IOException {
        homeSeer = HomeSeerStandIn.start();
        String host = "127.0.0.1:" + homeSeer.port();
        Account account = new Account("homeseer");
        account.setUuid("hs-account");
        account.setDisplayName(HomeSeerStandIn.USER);
        account.setNickname(HomeSeerStandIn.PASSWORD);
        account.setEnabled(true);
        HubDevice hub = new HubDevice();
        hub.setDeviceId(host);
        hub.setInternalIp("127.0.0.1");
        hub.setLocalPort(homeSeer.port());
        hub.setName(account.getUuid());
        hub.setHubType("homeseer");
        controller.addHub(new DeviceRecord(account, hub));
        await(() -> device(host, "10", DeviceType.GENERIC) != null && device(host, "40", DeviceType.GENERIC) != null
                && device(host, "1", DeviceType.CAMERA) != null);
        return host;
    }

    /** The device as the controller reports it now, or null. */
    public DeviceDescriptor device(String hub, String nodeId, DeviceType type) {
        for (DeviceDescriptor device : controller.getDevices(new DeviceFilter(DeviceScope.ALL))) {
            if (device.getType() == type && hub.equals(device.getServiceId()) && nodeId.equals(device.getNodeId())) {
                return device;
            }
        }
        return null;
    }

    /** The room of a device, as the grid looks it up. */
    public DeviceAddress room(DeviceDescriptor device) {
        return controller.findRoom(device.getServiceId(), device.getVendor());
    }

    /** Shows a grid fragment in the tile cell, as the grid adds its tiles, and returns it. */
    public <T extends Fragment> T showTile(T tile) {
        activity.getSupportFragmentManager().beginTransaction().add(cell, tile).commitNow();
        return tile;
    }

    /** Shows the tile the factory makes for a device as the controller reports it. */
    public BaseDeviceFragment tile(String hub, String nodeId, DeviceType type) {
        return showTile(DeviceFragmentFactory.create(device(hub, nodeId, type), cacheDir, controller, null));
    }

    /** Opens the screen of a device, as a click on its tile's label does. */
    public <T extends Fragment> T open(String hub, String nodeId, DeviceType type) {
        click(((DeviceTile) tile(hub, nodeId, type)).labelView);
        return opened();
    }

    /** Binds a screen to its device as the controller reports it, as the grid's refresh does, until the check holds. */
    public void refreshUntil(BaseDeviceFragment screen, BooleanSupplier check) throws InterruptedException {
        DeviceDescriptor shown = screen.getDescriptor();
        await(() -> {
            DeviceDescriptor device = device(shown.getServiceId(), shown.getNodeId(), shown.getType());
            screen.bind(room(device), device);
            return check.getAsBoolean();
        });
    }

    /** Shows a screen in the data area, as the tiles open theirs, and returns it. */
    public <T extends Fragment> T show(T screen) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.data_area, screen).commitNow();
        return screen;
    }

    /** The screen a tile opened in the data area. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T opened() {
        ShadowLooper.idleMainLooper();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.data_area);
    }

    /** Clicks a view on the main thread, as a user does. */
    public void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits, at most 20 seconds, while the main looper runs, for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000L;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50L);
        }
    }

    /** Closes the activity (its screens stop polling), then the controller and the stand-ins. */
    public void close() {
        screen.pause().stop().destroy();
        controller.disconnect();
        if (unit != null) {
            unit.stop();
        }
        if (homeSeer != null) {
            homeSeer.stop();
        }
    }
}
