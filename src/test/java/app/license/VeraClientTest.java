/*
 * Signs in to an account through VeraClientRegistry, which finds the account's unit and registers
 * a client for it under its serial. The tests then drive that client against the local unit and
 * account server held by the JUnit rule. Commands are checked by polling the unit's status and
 * flattening it into a map keyed by device, short service name and variable. One test stops the
 * unit so the local address fails, which means commands and polls must go through the relay
 * instead.
 */
package app.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.license.error.SignInException;
import app.license.error.UnsupportedVersionException;
import home.automation.model.Task;
import home.automation.model.Variable;
import hubs.Hubs;
import hubs.VeraUnit;
import vera.auth.VeraDevice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Vera account and its unit through the client, against the unit and account-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VeraClientTest {

    /**
     * Each test gets its own registry, so clients registered in one test are not seen in another.
     */
    private final VeraClientRegistry registry = new VeraClientRegistry();
    /**
     * As a JUnit rule the fixture is set up before and torn down after each test; it exposes the
     * accounts server and the unit used below.
     */
    @Rule
    public final Hubs.VeraCloud vera = new Hubs.VeraCloud();

    // The polled states as "device/variable" (with the service's last name part for thermostats) to value
    private static Map<String, String> poll(VeraClient client) throws Exception {
        Map<String, String> states = new HashMap<>();
        for (Task device : client.fetchStatus().getDevices()) {
            for (Variable state : device.getVariables()) {
                // Keeps only the text after the last colon of the service id, so
                // urn:upnp-org:serviceId:SwitchPower1 becomes SwitchPower1; with no colon,
                // lastIndexOf gives -1 and the whole id is kept.
                String service = state.getService().substring(state.getService().lastIndexOf(':') + 1);
                // Keys look like "1/SwitchPower1/Status"; a later state with the same key replaces
                // an earlier one in the map.
                states.put(device.getId() + "/" + service + "/" + state.getVariable(), state.getValue());
            }
        }
        return states;
    }

    @Test
    public void signInListsTheAccountsUnitAndRefusesWrongPasswordAndVersion() throws Exception {
        Collection<VeraDevice> found = registry.fetchAndRegister(ApiVersion.UI6, "owner", "secret", false, false, 0, 0, true);

        VeraDevice device = found.iterator().next();
        assertEquals(1, found.size());
        assertEquals(Arrays.asList(VeraUnit.SERIAL, "127.0.0.1", vera.accounts.host(), ApiVersion.UI6),
                Arrays.asList(device.getDeviceID(), device.getInternalIP(), device.getServerRelayHost(), device.getType()));
        // The local port is compared with the running unit's port, so the address the client uses
        // locally is the one the unit listens on.
        assertEquals(vera.unit.port(), device.getLocalPort());
        assertNotNull(registry.find(VeraUnit.SERIAL));
        assertThrows(SignInException.class,
                () -> registry.fetchAndRegister(ApiVersion.UI6, "owner", "wrong", false, false, 0, 0, true));
        assertThrows(UnsupportedVersionException.class,
                () -> registry.fetchAndRegister(ApiVersion.UI5, "owner", "secret", false, false, 0, 0, true));
    }

    @Test
    public void eachCommandReachesTheUnitAndIsSeenInTheNextPoll() throws Exception {
        registry.fetchAndRegister(ApiVersion.UI6, "owner", "secret", false, false, 0, 0, true);
        VeraClient client = registry.find(VeraUnit.SERIAL);

        assertNotNull(client.setServiceValue("1", VeraUnit.SWITCH, "1"));
        client.setServiceValue("2", VeraUnit.DIMMER, "40");
        client.setServiceValue("3", VeraUnit.LOCK, "1");
        client.setServiceValue("5", VeraUnit.SENSOR, "1");
        client.setCoolSetpoint("4", 26);
        client.setHeatSetpoint("4", 18);
        // The mode is parsed from its text form; the poll below reads it back as AutoChangeOver,
        // and fan ON reads back as ContinuousOn.
        client.setThermostatMode("4", VeraClient.ThermostatMode.fromString("AUTO"));
        client.setFanMode("4", VeraClient.FanMode.ON);
        // Moving the camera left shows up in the poll as a pan value of -1.
        client.moveCamera("6", VeraClient.PtzDirection.LEFT);
        Map<String, String> states = poll(client);
        assertEquals(Arrays.asList("1", "40", "1", "1", "26", "18", "AutoChangeOver", "ContinuousOn", "-1"), Arrays.asList(
                states.get("1/SwitchPower1/Status"), states.get("2/Dimming1/LoadLevelStatus"),
                states.get("3/DoorLock1/Status"), states.get("5/SecuritySensor1/Armed"),
                states.get("4/TemperatureSetpoint1_Cool/CurrentSetpoint"),
                states.get("4/TemperatureSetpoint1_Heat/CurrentSetpoint"),
                states.get("4/HVAC_UserOperatingMode1/ModeStatus"), states.get("4/HVAC_FanOperatingMode1/Mode"),
                states.get("6/PanTiltZoom1/Pan")));

        // Running scene 1 sets both the switch and the dimmer to 0, as the poll that follows
        // shows.
        assertNotNull(client.runScene("1"));
        states = poll(client);
        assertEquals(Arrays.asList("0", "0"),
                Arrays.asList(states.get("1/SwitchPower1/Status"), states.get("2/Dimming1/LoadLevelStatus")));
        client.setHouseMode("3");
        assertEquals(3, client.getUserData().getMode());
        byte[] image = client.getCameraImage("6");
        // Only the first four bytes are compared, the start of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
    }

    @Test
    public void relayCarriesCommandAndPollWhenTheLocalAddressFails() throws Exception {
        registry.fetchAndRegister(ApiVersion.UI6, "owner", "secret", true, false, 0, 0, false);
        VeraClient client = registry.find(VeraUnit.SERIAL);
        // Stopping the unit makes every local request fail, so the client has to use the relay
        // host it got at sign-in.
        vera.unit.stop();
        // With the expiry cut to 200 ms, the 400 ms sleep below is enough for it to run out.
        client.expiryMillis = 200;

        assertNotNull(client.setServiceValue("2", VeraUnit.DIMMER, "40"));
        assertNotNull(client.setServiceValue("1", VeraUnit.SWITCH, "1"));
        Thread.sleep(400);
        // Once the expiry has passed, updateState makes the client treat the local address as
        // reachable again, even though the unit is still stopped.
        client.updateState();
        assertTrue("the local address is tried again once the remote time is over", client.isLocalReachable());
        // the poll fails locally and falls back to the relay's status document, the one with the unit's load time
        assertNotEquals("0", client.fetchStatus().getControllerId());
        // The values set through the relay while the unit was stopped are read back through the
        // relay as well.
        Map<String, String> states = poll(client);
        assertEquals(Arrays.asList("1", "40"),
                Arrays.asList(states.get("1/SwitchPower1/Status"), states.get("2/Dimming1/LoadLevelStatus")));

        // the unit, now offline, is listed without a local address
        VeraDevice offline = registry.fetchAndRegister(ApiVersion.UI6, "owner", "secret", true, false, 0, 0, false)
                .iterator().next();
        assertNull(offline.getInternalIP());
    }
}
