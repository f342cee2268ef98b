package hubs;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.model.Account;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRecord;
import app.core.model.DeviceScope;
import app.core.model.DeviceType;
import app.core.model.HubDevice;
import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;
import app.hub.cache.DeviceService;
import app.license.ApiVersion;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared setup of the tests that go through the controller: the service started again on the test's application,
 * a controller connected, the hubs added as the account screens add them, their devices looked up as the
 * controller reports them, and a bounded wait that runs the main looper. The two rules at the end start the
 * cloud stand-ins that the sign-in pages and the clients reach.
 */
public class Hubs {

    /**
     * Serves as the account's uuid, username and password, and as the demo's hub id.
     */
    public static final String DEMO = "demo-device-info";

    public final Context context = RuntimeEnvironment.getApplication();
    public final DeviceController controller;
    private VeraUnit unit;
    private HomeSeerStandIn homeSeer;

    /** Starts the service again and connects a new controller that tells the listener, if any, as the pages do. */
    public Hubs(ConnectionListener listener) throws InterruptedException {
        this(DeviceController::create, listener);
    }

    /** Starts the service again, then waits until the controller the given method makes is connected. */
    protected Hubs(BiFunction<ConnectionListener, Context, DeviceController> connect, ConnectionListener listener)
            throws InterruptedException {
        // The restart comes first, so the controller connects to the service running on this
        // test's application.
        restartService(context);
        controller = connect.apply(listener, context);
        // If the controller never connects, the test fails after 20 seconds with "timed out".
        await(controller::isConnected);
    }

    /** The service outlives a test: starts it again on this test's application. */
    public static void restartService(Context context) {
        DeviceService.getInstance(context).restart(context);
    }

    /** Adds the demo account as DemoAccountFragment does; returns its hub id once its devices are reported. */
    public String addDemo() throws InterruptedException {
        Account account = new Account("vera");
        account.setUuid(DEMO);
        account.setUsername(DEMO);
        account.setPassword(DEMO);
        account.setManualDefined(true);
        account.setActive(true);
        account.setLocalOnly(true);
        // The service outlives a test, so an account with this uuid may still be there. It is
        // removed before the device is added again.
        controller.removeAccount(account.getUuid());
        HubDevice demo = new HubDevice();
        demo.setDeviceId(DEMO);
        demo.setName(account.getUuid());
        controller.addDevice(new DeviceRecord(account, demo));
        await(() -> device(DEMO, "10", DeviceType.SWITCH_ON_OFF) != null && device(DEMO, "4", DeviceType.MODE) != null
                && device(DEMO, "16", DeviceType.SENSOR_HUMIDITY) != null && controller.findRoom(DEMO, "3") != null);
        return DEMO;
    }

    /** Adds a Vera unit stand-in by address as ManualAccountFragment does; returns its hub id once it is reported. */
    public String addVeraUnit() throws InterruptedException, IOException {
        unit = VeraUnit.start();
        String host = "127.0.0.1:" + unit.port();
        Account account = new Account("vera");
        account.setUuid("unit");
        account.setUsername("owner");
        account.setPassword("secret");
        account.setManualDefined(true);
        HubDevice connection = new HubDevice();
        connection.setDeviceId(host);
        connection.setApiVersion(ApiVersion.UI6);
        connection.setInternalIp("127.0.0.1");
        connection.setLocalPort(unit.port());
        // Removing is done before addDevice, for the same reason as in addDemo.
        controller.removeAccount(account.getUuid());
        connection.setName(account.getUuid());
        connection.setHubType("vera");
        controller.addDevice(new DeviceRecord(account, connection));
        // Returns only when every one of these is reported. A single missing device, room or scene
        // fails the test after 20 seconds.
        await(() -> device(host, "4", DeviceType.THERMOSTAT) != null && device(host, "6", DeviceType.CAMERA) != null
                && device(host, "4", DeviceType.MODE) != null && controller.findRoom(host, "1") != null
                && device(host, "1", DeviceType.SCENE) != null && device(host, "2", DeviceType.SCENE) != null);
        return host;
    }

    /** Adds a HomeSeer stand-in as HomeSeerAccountFragment does; returns its hub id. */
    public String addHomeSeer() throws InterruptedException, IOException {
        homeSeer = HomeSeerStandIn.start();
        String host = "127.0.0.1:" + homeSeer.port();
        Account account = new Account("homeseer");
        account.setUuid("hs-account");
        account.setUsername(HomeSeerStandIn.USER);
        account.setPassword(HomeSeerStandIn.PASSWORD);
        account.setManualDefined(true);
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
            // hub and nodeId are called on, so a device with a null service or node id is skipped,
            // not thrown on.
            if (device.getType() == type && hub.equals(device.getServiceId()) && nodeId.equals(device.getNodeId())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Waits, at most 20 seconds, while the main looper runs, for the background threads to bring the condition
     * about. A device briefly missing from the cache while it is polled again (a NullPointerException in the
     * condition) counts as "not yet".
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline of 20 seconds, polled every 50 ms: about 400 tries at most.
        long end = System.currentTimeMillis() + 20000L;
        while (true) {
            // Idling first lets main-thread callbacks posted by background threads run before the
            // condition is read.
            ShadowLooper.idleMainLooper();
            if (holds(condition)) {
                return;
            }
            // The condition is tried before the deadline check, so it is always tried at least
            // once. A condition that holds just at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50L);
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (NullPointerException missing) {
            return false;
        }
    }

    /** Disconnects the controller, then stops the stand-ins added. */
    public void close() {
        controller.disconnect();
        if (unit != null) {
            unit.stop();
        }
        if (homeSeer != null) {
            homeSeer.stop();
        }
    }

    /**
     * The Vera account servers' stand-in with a unit behind it, started before each test with the sign-in pointed
     * at it and its relay's certificate trusted, and stopped after.
     */
    public static class VeraCloud extends ExternalResource {

        public VeraUnit unit;
        public VeraAccounts accounts;
        /**
         * Captured when the rule is built, so after() can put back the factory that was in place
         * before.
         */
        private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

        @Override
        protected void before() throws IOException {
            unit = VeraUnit.start();
            accounts = VeraAccounts.start("owner", "secret", unit);
            System.setProperty("zcastle.vera.authUrl", accounts.authUrl());
            HttpsURLConnection.setDefaultSSLSocketFactory(accounts.sslContext().getSocketFactory());
        }

        @Override
        protected void after() {
            // Undoes before() in reverse order: trust and property first, then the servers.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            System.clearProperty("zcastle.vera.authUrl");
            accounts.stop();
            unit.stop();
        }
    }

    /** The Wink cloud's stand-in, started before each test with the app pointed at it, and stopped after. */
    public static class WinkCloud extends ExternalResource {

        public WinkStandIn standIn;

        @Override
        protected void before() throws IOException {
            standIn = WinkStandIn.start();
            System.setProperty("zcastle.wink.apiUrl", standIn.baseUrl());
        }

        @Override
        protected void after() {
            System.clearProperty("zcastle.wink.apiUrl");
            standIn.stop();
        }
    }
}
