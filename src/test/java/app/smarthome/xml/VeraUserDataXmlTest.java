/*
 * Checks that parseUserData turns one user_data document into the home model, carrying attributes
 * from devices, their state variables, rooms and scenes into matching getters. It also checks that
 * a scene marked notification_only is dropped rather than listed.
 */
package app.smarthome.xml;

import static org.junit.Assert.assertEquals;

import app.license.VeraXmlParser;
import home.automation.model.Device;
import home.automation.model.HomeConfig;
import home.automation.model.Room;
import home.automation.model.Scene;
import home.automation.model.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Vera device list (data_request?id=user_data2) read into the home model, as VeraClient.getUserData does. */
@RunWith(RobolectricTestRunner.class)
public class VeraUserDataXmlTest {

    /**
     * One device in room 2 with a single Status state, room 2 itself, and two scenes; scene 8
     * carries notification_only, so only scene 7 should survive parsing.
     */
    private static final String USER_DATA = "<root Mode=\"2\" mode_change_delay=\"30\" DataVersion=\"9\">"
            + "<devices><device id=\"5\" name=\"Lamp\" local_udn=\"uuid:5\" manufacturer=\"Acme\" room=\"2\""
            + " device_type=\"urn:schemas-upnp-org:device:BinaryLight:1\" category_num=\"3\"><states>"
            + "<state id=\"1\" service=\"urn:upnp-org:serviceId:SwitchPower1\" variable=\"Status\" value=\"1\"/>"
            + "</states></device></devices>"
            + "<rooms><room id=\"2\" name=\"Kitchen\"/></rooms>"
            + "<scenes><scene id=\"7\" name=\"Evening\" room=\"2\"><groups/></scene>"
            + "<scene id=\"8\" name=\"Alert\" room=\"0\" notification_only=\"5\"/></scenes></root>";

    @Test
    public void userDataGivesDevicesRoomsAndScenes() throws Exception {
        HomeConfig config = VeraXmlParser.parseUserData(USER_DATA);

        // With exactly one device in the fixture, the first element from the iterator is that
        // device, whatever order the collection keeps.
        Device device = config.getDevices().iterator().next();
        assertEquals("5", device.getId());
        assertEquals("Lamp", device.getName());
        assertEquals("2", device.getRoom());
        assertEquals("urn:schemas-upnp-org:device:BinaryLight:1", device.getDeviceType());
        // category_num arrives as the string "3" and is compared as an int, so the parser must
        // convert it.
        assertEquals(3, device.getCategory());
        // The state's variable attribute becomes getVariable and its value attribute getValue;
        // service and id are not checked.
        Variable status = device.getVariables().iterator().next();
        assertEquals("Status", status.getVariable());
        assertEquals("1", status.getValue());

        Room room = config.getRooms().iterator().next();
        assertEquals("Kitchen", room.getName());

        // the notification-only scene is left out
        assertEquals(1, config.getScenes().size());
        Scene scene = config.getScenes().iterator().next();
        assertEquals("7", scene.getId());
        assertEquals("Evening", scene.getName());
        assertEquals("2", scene.getRoom());
    }
}
