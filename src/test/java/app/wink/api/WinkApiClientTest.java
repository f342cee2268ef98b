/*
 * Tests WinkApiClient against the Wink cloud run by the WinkCloud rule, with DeviceManager and a
 * fresh HubCacheRepository wired as the app wires them. Sign-in lists the account's hubs, and
 * registering a hub through WinkClientRegistry signs in again and stores the token through the
 * manager. Commands are checked by polling afterwards, with each polled device saved to the
 * database. Further tests cover an expired token being refreshed and the request repeated, and
 * forbidden, rate-limited or stopped clouds ending in DeviceUnavailableException or
 * RateLimitException.
 */
package app.wink.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.core.model.Account;
import app.core.model.DeviceDescriptor;
import app.core.model.DimmerSetting;
import app.core.model.HubDevice;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SwitchState;
import app.core.model.ThermostatMode;
import app.core.model.ThermostatState;
import app.device.control.AppSettings;
import app.device.control.DeviceManager;
import app.hub.cache.HubCacheRepository;
import hubs.Hubs;
import hubs.WinkStandIn;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wink client against the stand-in cloud, joined to DeviceManager and the local database as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class WinkApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built from the user and password that WinkStandIn accepts; the remaining constructor
     * arguments are left as they are.
     */
    private final Account account = new Account("wink", "acct-1", WinkStandIn.USER, WinkStandIn.PASSWORD, true, false);
    @Rule
    public final Hubs.WinkCloud cloud = new Hubs.WinkCloud();
    private HubCacheRepository repository;
    private DeviceManager manager;

    @Before
    public void openDatabase() {
        // A fresh repository per test, initialized on the Robolectric application context and
        // closed after the test.
        repository = new HubCacheRepository();
        repository.initialize(context);
        manager = new DeviceManager(context, repository, null, AppSettings.getInstance(), null);
    }

    @After
    public void closeDatabase() {
        repository.close();
    }

    /** The hub's client as DeviceManager.addDevice registers it */
    private WinkApiClient registeredClient() throws Exception {
        // Registers the hub with hub type "wink" and the hub id the cloud knows, then fetches the
        // client the registry made for that id.
        WinkClientRegistry registry = new WinkClientRegistry(manager);
        HubDevice hub = new HubDevice();
        hub.setHubType("wink");
        hub.setDeviceId(WinkStandIn.HUB_ID);
        registry.registerDevice(account, hub);
        return registry.getClient(WinkStandIn.HUB_ID);
    }

    /** One poll: the devices by id, saved to the local database as DeviceManager saves them */
    private Map<String, DeviceDescriptor> poll(WinkApiClient client) throws Exception {
        // Keyed by node id, so each poll returns a fresh map the assertions read from; every
        // device is saved first, as a real poll saves it.
        Map<String, DeviceDescriptor> devices = new HashMap<>();
        for (DeviceDescriptor device : client.getDevices()) {
            repository.saveDevice(device);
            devices.put(device.getNodeId(), device);
        }
        return devices;
    }

    @Test
    public void signingInListsTheAccountsHubsAndAddingOneStoresTheToken() throws Exception {
        // account settings: DeviceManager.getWinkHubsFor
        AuthToken token = WinkAuthenticator.authenticate(account.getUsername(), account.getPassword());
        // With a null hub id the client is only used to list the account's hubs.
        Collection<WinkDevice> hubs = new WinkApiClient(manager, null, account, token).getHubs();

        assertEquals(1, hubs.size());
        // The listed WinkDevice converts to a HubDevice carrying type "wink", the hub id and the
        // name "Wink Hub".
        HubDevice hub = new HubDevice(hubs.iterator().next());
        assertEquals(Arrays.asList("wink", WinkStandIn.HUB_ID, "Wink Hub"),
                Arrays.asList(hub.getHubType(), hub.getDeviceId(), hub.getName()));

        // adding the hub signs in again and stores the token under the account
        WinkClientRegistry registry = new WinkClientRegistry(manager);
        registry.registerDevice(account, hub);
        AuthToken stored = manager.getStoredAuth(account);
        assertEquals("bearer", stored.getTokenType());
        // Registration signs in a second time, so the stored access token differs from the one
        // obtained above.
        assertNotEquals(token.getAccessToken(), stored.getAccessToken());
        assertFalse(registry.getClient(WinkStandIn.HUB_ID).getDevices().isEmpty());
    }

    @Test
    public void eachCommandReachesTheCloudAndComesBackInTheNextPoll() throws Exception {
        WinkApiClient client = registeredClient();
        Map<String, DeviceDescriptor> devices = poll(client);
        // Device "101" is the porch light, and its service id is the hub id.
        assertEquals(Arrays.asList("Porch Light", WinkStandIn.HUB_ID),
                Arrays.asList(devices.get("101").getName(), devices.get("101").getServiceId()));
        // Switch "102" starts off, so seeing it on later proves the command took effect.
        assertFalse(((LevelSetting) devices.get("102").getState()).isStateOn());

        Locale locale = Locale.getDefault();
        // German formatting writes decimals with a comma, so any locale-dependent number
        // formatting in the requests would show up here; the finally block restores the default
        // for the remaining tests.
        Locale.setDefault(Locale.GERMANY); // numbers are still sent with a decimal point
        try {
            client.setSwitchState("101", true);
            client.setSwitchState("102", true);
            client.setBrightness("103", 40);
            client.setLocked("104", true);
            client.setThermostatMode("105", ThermostatMode.COOL);
            client.setFanMode("105", SwitchState.ON);
            client.setMaxSetPoint("105", 75);
            client.setMinSetPoint("105", 62);
        } finally {
            Locale.setDefault(locale);
        }
        devices = poll(client);

        assertTrue(((LevelSetting) devices.get("101").getState()).isStateOn());
        assertTrue(((LevelSetting) devices.get("102").getState()).isStateOn());
        assertEquals(Integer.valueOf(40), ((DimmerSetting) devices.get("103").getState()).getCurrentLevel());
        assertTrue(((LockDevice) devices.get("104").getState()).isLocked());
        ThermostatState thermostat = (ThermostatState) devices.get("105").getState();
        assertEquals(ThermostatMode.COOL, thermostat.getThermoMode());
        assertEquals(SwitchState.ON, thermostat.getFanMode());
        // setMaxSetPoint becomes the cool setpoint (75) and setMinSetPoint the heat setpoint (62).
        assertEquals(Arrays.asList(75, 62), Arrays.asList(thermostat.getCoolSetTemp(), thermostat.getHeatSetTemp()));

        // the dimmer switched off, and the scene turning the porch light off
        client.setSwitchState("103", false);
        client.activateScene("200");
        devices = poll(client);

        assertFalse(((DimmerSetting) devices.get("103").getState()).isStateOn());
        // Switching dimmer "103" off both clears its on state and drops its level from 40 to 0.
        assertEquals(Integer.valueOf(0), ((DimmerSetting) devices.get("103").getState()).getCurrentLevel());
        // Scene "200" turns the porch light "101" back off after it was switched on above.
        assertFalse(((LevelSetting) devices.get("101").getState()).isStateOn());
    }

    @Test
    public void anExpiredTokenIsRefreshedStoredAndTheRequestRepeated() throws Exception {
        AuthToken token = WinkAuthenticator.authenticate(account.getUsername(), account.getPassword());
        // This client is given the token object itself, so changing that object below is what the
        // client sees.
        WinkApiClient client = new WinkApiClient(manager, WinkStandIn.HUB_ID, account, token);

        // The poll below must be refused, refresh the token in place, and repeat the request,
        // returning devices.
        token.setAccessToken("expired");
        assertFalse(poll(client).isEmpty());
        assertNotEquals("expired", token.getAccessToken());
        // The refreshed token is also stored for the account, where a later getStoredAuth finds
        // it.
        assertEquals(token.getAccessToken(), manager.getStoredAuth(account).getAccessToken());

        // Expiring the token again shows that commands, not only polls, are retried after a
        // refresh.
        token.setAccessToken("expired");
        client.setLocked("104", true);
        assertTrue(((LockDevice) poll(client).get("104").getState()).isLocked());
    }

    @Test
    public void aRateLimitedForbiddingOrUnreachableCloudEndsInRateLimitOrDeviceUnavailableException() throws Exception {
        AuthToken token = WinkAuthenticator.authenticate(account.getUsername(), account.getPassword());
        WinkApiClient client = new WinkApiClient(manager, null, account, token);

        // refused again after the token is refreshed
        cloud.standIn.setForbidden(true);
        try {
            client.getHubs();
            fail("listed hubs of a cloud that forbids them");
        } catch (DeviceUnavailableException expected) {
        }
        try {
            client.setLocked("104", true);
            fail("locked a door the cloud forbids");
        } catch (DeviceUnavailableException expected) {
        }
        cloud.standIn.setForbidden(false);

        // A limit of 1 lets the first getHubs through and refuses the second with
        // RateLimitException.
        cloud.standIn.setRateLimit(1);
        client.getHubs();
        try {
            client.getHubs();
            fail("listed hubs beyond the rate limit");
        } catch (RateLimitException expected) {
        }

        cloud.standIn.stop();
        try {
            client.getHubs();
            fail("listed hubs of a stopped cloud");
        } catch (DeviceUnavailableException expected) {
            // A stopped cloud must not be reported as a rate limit.
            assertFalse(expected instanceof RateLimitException);
        }
    }
}
