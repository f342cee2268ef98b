package app.camera.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.core.model.Account;
import app.core.model.CameraState;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceInfo.ControlType;
import app.core.model.DeviceType;
import app.core.model.SensorReading;
import app.device.HomeseerDevice;

import hubs.HomeSeerStandIn;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HomeSeer client against a HomeSeer server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {

    /**
     * The folder's root is the cache directory handed to every connection, and the rule gives each
     * test a new folder.
     */
    @Rule
    public TemporaryFolder cacheDir = new TemporaryFolder();

    private HomeSeerStandIn server;
    private DeviceConnection connection;

    @Before
    public void startServer() throws IOException {
        server = HomeSeerStandIn.start();
        // Order matters here: connect reads server.port(), so the server has to be started first.
        connection = connect(HomeSeerStandIn.PASSWORD);
    }

    @After
    public void stopServer() {
        // The connection is stopped before the server it talks to.
        connection.stop();
        server.stop();
    }

    private DeviceConnection connect(String password) {
        HomeseerDevice settings = new HomeseerDevice();
        settings.setDeviceId("hs-1");
        settings.setInternalServer("127.0.0.1");
        settings.setIndex(server.port());
        settings.setHomeseerProxyServer("");
        // Only the password varies between calls, which lets the wrong-password test build a
        // connection that is otherwise the same.
        Account account = new Account("homeseer", "hs-account", HomeSeerStandIn.USER, password, true, false);

        return new DeviceConnection(settings, null, account, cacheDir.getRoot());
    }

    private static DeviceDescriptor find(List<DeviceDescriptor> devices, String nodeId) {
        for (DeviceDescriptor device : devices) {
            if (device.getNodeId().equals(nodeId)) {
                return device;
            }
        }
        // An AssertionError naming the node id fails the test clearly, instead of a null device
        // failing later.
        throw new AssertionError("no device " + nodeId);
    }

    private String statusOf(String ref) throws IOException {
        // Each call fetches the device list again through getDevices. The cast fails if that
        // device's state is not a SensorReading.
        return ((SensorReading) find(connection.getDevices(), ref).getState()).getStatus();
    }

    @Test
    public void fetchesDevicesWithTheirControlsEventsAndCameras() throws IOException {
        // One fetch returns devices, events and cameras together in a single item list.
        List<DeviceDescriptor> items = connection.fetchAllDevices().getItems();

        DeviceDescriptor lamp = find(items, "10");
        assertEquals("Lamp", lamp.getName());
        assertEquals("hs-1", lamp.getServiceId());
        assertEquals("Off", ((SensorReading) lamp.getState()).getStatus());
        // The lamp must have two buttons followed by a slider, in that order.
        assertEquals(Arrays.asList(ControlType.BUTTON, ControlType.BUTTON, ControlType.SLIDER),
                Arrays.asList(lamp.getChannels().get(0).getControlType(), lamp.getChannels().get(1).getControlType(),
                        lamp.getChannels().get(2).getControlType()));
        assertEquals("100", lamp.getChannels().get(1).getControlValue());
        // The slider's readings reach a high of 99, while the second button sets the value 100.
        assertEquals(99.0, lamp.getChannels().get(2).getReadings().getHigh(), 0.0);

        // Events come back as SCENE descriptors and cameras as CAMERA descriptors, matched here by
        // name.
        assertTrue(items.stream().anyMatch(d -> d.getType() == DeviceType.SCENE && d.getName().equals("All Lights Off")));
        assertTrue(items.stream().anyMatch(d -> d.getType() == DeviceType.CAMERA && d.getName().equals("Front Door")));
    }

    @Test
    public void devicesWithoutTypeOrSubTypeAreParsedAndACameraKeepsItsPanTilt() {
        // The template takes ref, name and the raw device_type JSON. Device 1 gets a type with an
        // empty sub type, and device 2 gets a null device_type.
        String device = "{\"ref\":\"%s\",\"name\":\"%s\",\"location\":\"\",\"location2\":\"\",\"relationship\":2,"
                + "\"value\":70,\"status\":\"70\",\"status_image\":\"\",\"associated_devices\":[],\"device_type\":%s}";
        String temperature = "{\"Device_API\":\"16\",\"Device_API_Description\":\"\",\"Device_Type\":\"2\","
                + "\"Device_Type_Description\":\"\",\"Device_SubType\":\"\",\"Device_SubType_Description\":\"\"}";
        // The second device list and the event list are empty. The only camera has ID 7, which
        // becomes its node id.
        List<DeviceDescriptor> items = DeviceParser.parseDeviceGroup(
                "{\"Devices\":[" + String.format(device, "1", "Temperature", temperature) + ","
                        + String.format(device, "2", "Virtual", "null") + "]}", "{\"Devices\":[]}", "{\"Events\":[]}",
                "{\"Cameras\":[{\"ID\":\"7\",\"Name\":\"Drive\",\"SupportsPanTilt\":true}]}", "hs-1", false).getItems();

        assertEquals("Temperature", find(items, "1").getName());
        assertTrue(((CameraState) find(items, "7").getState()).isPanTiltSupported());
    }

    @Test
    public void aValueSetByControlComesBackInTheNextStatus() throws IOException {
        connection.setValue("20", "2");

        assertEquals("Cool", statusOf("20"));
    }

    @Test
    public void runningAnEventSetsItsDevice() throws IOException {
        connection.runScene("1");

        // Device 10 starts Off, as the fetch test shows, so On proves the event ran.
        assertEquals("On", statusOf("10"));
    }

    @Test
    public void snapshotIsTheCameraImage() throws IOException {
        byte[] image = connection.getSnapshot("1");

        // Only the first four bytes are compared, against the start of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
    }

    @Test
    public void wrongPasswordEndsInAnError() {
        // The default connection is stopped before it is replaced, so the After method stops the
        // new one.
        connection.stop();
        connection = connect("wrong");

        try {
            connection.fetchAllDevices();
            fail("a wrong password must not fetch devices");
        } catch (IOException e) {
            // A refused password has to surface as a ProtocolException, a subclass of IOException.
            assertTrue(e instanceof ProtocolException);
        }
    }
}
