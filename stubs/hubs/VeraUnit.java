/*
 * Stand-in for a Vera home-automation unit: its HTTP interface under /port_3480/data_request (lu_status2,
 * status, user_data2, lu_action, request_image), not a rebuild of the unit. It keeps a small house (a switch,
 * a dimmer, a lock, a thermostat, an armable door sensor, a pan/tilt camera, one room, two scenes and the house
 * mode) in memory, answers the polls from it and applies each command to it, so that a command is seen in the
 * next poll. {@link #start()} serves it on an ephemeral port of 127.0.0.1; the account servers' stand-in
 * ({@link VeraAccounts}) relays to it.
 */
package hubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class VeraUnit implements HttpHandler {

    /** Serial number of the unit, its device id at the account servers */
    public static final String SERIAL = "35000001";

    public static final String SWITCH = "urn:upnp-org:serviceId:SwitchPower1";
    public static final String DIMMER = "urn:upnp-org:serviceId:Dimming1";
    public static final String LOCK = "urn:micasaverde-com:serviceId:DoorLock1";
    public static final String SENSOR = "urn:micasaverde-com:serviceId:SecuritySensor1";
    public static final String CAMERA = "urn:micasaverde-com:serviceId:PanTiltZoom1";
    private static final String DEVICE = "urn:micasaverde-com:serviceId:HaDevice1";
    private static final String UPNP = "urn:upnp-org:serviceId:";

    // The actions that set a variable: action, its argument, the variable it sets
    private static final String[][] SETTERS = {
            {"SetTarget", "newTargetValue", "Status"},
            {"SetLoadLevelTarget", "newLoadlevelTarget", "LoadLevelStatus"},
            {"SetArmed", "newArmedValue", "Armed"},
            {"SetCurrentSetpoint", "NewCurrentSetpoint", "CurrentSetpoint"},
            {"SetModeTarget", "NewModeTarget", "ModeStatus"},
            {"SetMode", "NewMode", "Mode"}};

    // The camera moves: action, the variable it steps, the step
    private static final String[][] MOVES = {
            {"MoveLeft", "Pan", "-1"}, {"MoveRight", "Pan", "1"}, {"MoveUp", "Tilt", "1"}, {"MoveDown", "Tilt", "-1"}};

    // Devices by id: their attributes in the user data, then their states as service, variable, value
    private final Map<String, String[]> devices = new LinkedHashMap<>();
    private final Map<String, List<String[]>> states = new HashMap<>();
    // The scenes' commands by scene number, as device, service, action, value
    private final String[][][] scenes = {{{"1", SWITCH, "SetTarget", "0"}, {"2", DIMMER, "SetLoadLevelTarget", "0"}},
            {{"1", SWITCH, "SetTarget", "1"}}};
    private final long loadTime = System.currentTimeMillis() / 1000;
    private String houseMode = "1";
    private int dataVersion = 1;
    private int jobId = 0;
    private HttpServer server;
    private volatile boolean stopped;

    protected VeraUnit() {
        device("1", "Hall light", "3", "BinaryLight", SWITCH, "Status", "0");
        device("2", "Lamp", "2", "DimmableLight", DIMMER, "LoadLevelStatus", "0", SWITCH, "Status", "0");
        device("3", "Front door", "7", "DoorLock", LOCK, "Status", "0", DEVICE, "BatteryLevel", "90");
        device("4", "Thermostat", "5", "HVAC_ZoneThermostat", UPNP + "HVAC_UserOperatingMode1", "ModeStatus", "Off",
                UPNP + "HVAC_FanOperatingMode1", "Mode", "Auto", UPNP + "TemperatureSetpoint1_Heat", "CurrentSetpoint", "20",
                UPNP + "TemperatureSetpoint1_Cool", "CurrentSetpoint", "25",
                UPNP + "TemperatureSensor1", "CurrentTemperature", "22");
        device("5", "Door sensor", "4", "DoorSensor", SENSOR, "Armed", "0", SENSOR, "Tripped", "0",
                DEVICE, "BatteryLevel", "80");
        device("6", "Camera", "6", "DigitalSecurityCamera", DEVICE, "Commands",
                "camera_up,camera_down,camera_left,camera_right", CAMERA, "Pan", "0", CAMERA, "Tilt", "0");
    }

    /**
     * Serve a new unit on an ephemeral port of 127.0.0.1
     *
     * @return the running unit
     * @throws IOException the port could not be bound
     */
    public static VeraUnit start() throws IOException {
        VeraUnit unit = new VeraUnit();
        unit.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unit.server.createContext("/port_3480/data_request", unit);
        unit.server.start();
        return unit;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Answer one data_request from the query of the exchange, whatever its path
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        byte[] body;
        synchronized (this) {
            String id = String.valueOf(query.get("id"));
            // The whole house is answered at once, whatever DataVersion or Timeout the poll
            // carries, so a poll never waits here; a real Vera unit holds such a poll until
            // something changes and then answers only the devices that changed.
            if (id.equals("status") || id.equals("lu_status2")) {
                body = status().getBytes("UTF-8");
            } else if (id.equals("user_data2")) {
                body = userData().getBytes("UTF-8");
            } else if (id.equals("lu_action")) {
                body = act(query);
            } else if (id.equals("request_image") && "6".equals(query.get("cam"))) {
                body = image();
            } else {
                body = null;
            }
        }
        if (body == null) {
            body = ("ERROR: no handler for " + exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void device(String id, String name, String category, String type, String... triples) {
        devices.put(id, new String[] {id, name, category, "urn:schemas-upnp-org:device:" + type + ":1"});
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i < triples.length; i += 3) {
            list.add(new String[] {triples[i], triples[i + 1], triples[i + 2]});
        }
        states.put(id, list);
    }

    // The state of a device under the service and variable, or null when the device has none
    private String[] state(String device, String service, String variable) {
        for (String[] state : states.getOrDefault(device, new ArrayList<>())) {
            if (state[0].equals(service) && state[1].equals(variable)) {
                return state;
            }
        }
        return null;
    }

    // Run a command; the answer names its job, or is null when the unit can't run it
    private byte[] act(Map<String, String> query) throws IOException {
        String action = String.valueOf(query.get("action"));
        String device = query.get("DeviceNum");
        String service = query.get("serviceId");
        String[] setter = row(SETTERS, action);
        String[] move = row(MOVES, action);
        // The changes as device, service, variable, value
        List<String[]> changes = new ArrayList<>();
        if (action.equals("RunScene") && String.valueOf(query.get("SceneNum")).matches("[1-2]")) {
            for (String[] command : scenes[Integer.parseInt(query.get("SceneNum")) - 1]) {
                changes.add(new String[] {command[0], command[1], row(SETTERS, command[2])[2], command[3]});
            }
        } else if (action.equals("SetHouseMode") && String.valueOf(query.get("Mode")).matches("[1-4]")) {
            houseMode = query.get("Mode");
        } else if (setter != null) {
            changes.add(new String[] {device, service, setter[2], query.get(setter[1])});
        } else if (move != null && state(device, service, move[1]) != null) {
            int position = Integer.parseInt(state(device, service, move[1])[2]) + Integer.parseInt(move[2]);
            changes.add(new String[] {device, service, move[1], String.valueOf(Math.max(-3, Math.min(3, position)))});
        } else {
            return null;
        }
        for (String[] change : changes) {
            if (change[3] == null || state(change[0], change[1], change[2]) == null) {
                return null;
            }
        }
        // A command changes the house before its job is answered, so the very next poll already
        // shows it; a real Vera unit queues the job, answers its JobID at once and changes the
        // device afterwards.
        for (String[] change : changes) {
            state(change[0], change[1], change[2])[2] = change[3];
        }
        dataVersion++;
        jobId++;
        return ("<u:" + action + "Response xmlns:u=\"Unknown Service\"><JobID>" + jobId + "</JobID></u:"
                + action + "Response>").getBytes("UTF-8");
    }

    // The row of the table for the action, or null
    private static String[] row(String[][] table, String action) {
        for (String[] row : table) {
            if (row[0].equals(action)) {
                return row;
            }
        }
        return null;
    }

    private String status() {
        StringBuilder sb = new StringBuilder("<root DataVersion=\"" + dataVersion + "\" UserData_DataVersion=\""
                + dataVersion + "\" LoadTime=\"" + loadTime + "\"><devices>");
        for (String id : devices.keySet()) {
            sb.append("<device id=\"").append(id).append("\" status=\"-1\">").append(states(id)).append("</device>");
        }
        return sb.append("</devices></root>").toString();
    }

    private String userData() {
        StringBuilder sb = new StringBuilder("<root Mode=\"" + houseMode + "\" mode_change_delay=\"30\" DataVersion=\""
                + dataVersion + "\"><devices>");
        for (String[] device : devices.values()) {
            sb.append("<device id=\"").append(device[0]).append("\" name=\"").append(device[1])
                    .append("\" room=\"1\" category_num=\"").append(device[2]).append("\" device_type=\"")
                    .append(device[3]).append("\">").append(states(device[0])).append("</device>");
        }
        return sb.append("</devices><rooms><room id=\"1\" name=\"Living room\"/></rooms>")
                .append("<scenes><scene id=\"1\" name=\"All off\" room=\"1\"/>")
                .append("<scene id=\"2\" name=\"Hall on\" room=\"1\"/></scenes></root>").toString();
    }

    private String states(String device) {
        StringBuilder sb = new StringBuilder("<states>");
        int id = 0;
        for (String[] state : states.get(device)) {
            sb.append("<state id=\"").append(id++).append("\" service=\"").append(state[0]).append("\" variable=\"")
                    .append(state[1]).append("\" value=\"").append(state[2].replace("&", "&amp;")
                    .replace("\"", "&quot;").replace("<", "&lt;")).append("\"/>");
        }
        return sb.append("</states>").toString();
    }

    // A small picture of what the camera sees: a light square that moves against the pan and tilt
    private byte[] image() throws IOException {
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int left = 28 - 6 * Integer.parseInt(state("6", CAMERA, "Pan")[2]);
        int top = 20 + 4 * Integer.parseInt(state("6", CAMERA, "Tilt")[2]);
        for (int x = left; x < left + 8; x++) {
            for (int y = top; y < top + 8; y++) {
                picture.setRGB(x, y, 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
