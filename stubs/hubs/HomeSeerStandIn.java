/*
 * Stand-in for a HomeSeer home-automation server (its JSON API at /JSON?request=...), which can't be had
 * here. A server that commands other machines is not rebuilt: this one keeps a few devices with their
 * control pairs, events and a camera in memory, answers getstatus, getcontrol, getevents, getcameras,
 * getcamerasnapshot, runevent and controldevicebyvalue, sets a device's value on the last two, serves its
 * status images, and asks for Basic credentials with a 401 first, as a HomeSeer server does.
 */
package hubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A HomeSeer server on 127.0.0.1 that answers the JSON requests of the HomeSeer client.
 */
public class HomeSeerStandIn {
    /** User the server accepts */
    public static final String USER = "homeseer";
    /** Password the server accepts */
    public static final String PASSWORD = "hs-secret";

    private final HttpServer server;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, String> cameras = new LinkedHashMap<>();
    /** PNG shown as the camera snapshot and as every status image */
    private final byte[] image;

    /** A control pair: a value the device can be set to, and how it is shown */
    private static class Pair {
        final String label;
        final int controlType;
        final String use;
        final double value;
        final double[] range;

        Pair(String label, int controlType, String use, double value, double[] range) {
            this.label = label;
            this.controlType = controlType;
            this.use = use;
            this.value = value;
            this.range = range;
        }
    }

    /** A device with its value and control pairs */
    private static class Device {
        final String ref;
        final String name;
        final String location;
        final String location2;
        final List<Pair> pairs = new ArrayList<>();
        double value;

        Device(String ref, String name, String location, String location2, double value) {
            this.ref = ref;
            this.name = name;
            this.location = location;
            this.location2 = location2;
            this.value = value;
        }

        /** The label of the pair that has the value, else the value itself */
        String status() {
            for (Pair pair : pairs) {
                if (pair.range == null && pair.value == value) {
                    return pair.label;
                }
            }
            return number(value);
        }
    }

    /** An event: running it sets a device to a value */
    private static class Event {
        final String name;
        final String group;
        final String ref;
        final double value;

        Event(String name, String group, String ref, double value) {
            this.name = name;
            this.group = group;
            this.ref = ref;
            this.value = value;
        }
    }

    private HomeSeerStandIn() throws IOException {
        Device lamp = add(new Device("10", "Lamp", "Living Room", "First Floor", 0));
        lamp.pairs.add(new Pair("Off", 5, "Off", 0, null));
        lamp.pairs.add(new Pair("On", 5, "On", 100, null));
        lamp.pairs.add(new Pair("Dim", 7, "Dim", 0, new double[] {1, 99}));
        Device mode = add(new Device("20", "Thermostat Mode", "Hall", "First Floor", 1));
        mode.pairs.add(new Pair("Off", 3, "Off", 0, null));
        mode.pairs.add(new Pair("Heat", 3, "", 1, null));
        mode.pairs.add(new Pair("Cool", 3, "", 2, null));
        Device scenes = add(new Device("30", "Scene Controller", "Hall", "First Floor", 0));
        scenes.pairs.add(new Pair("Morning", 4, "", 1, null));
        scenes.pairs.add(new Pair("Evening", 4, "", 2, null));
        Device setpoint = add(new Device("40", "Heat Setpoint", "Hall", "First Floor", 68));
        setpoint.pairs.add(new Pair("Setpoint", 9, "", 0, new double[] {40, 90}));
        events.put("1", new Event("All Lights On", "Lighting", "10", 100));
        events.put("2", new Event("All Lights Off", "Lighting", "10", 0));
        cameras.put("1", "Front Door");

        // Every /images/ path and every camera snapshot return this same 2×2 PNG, unlike a
        // HomeSeer server, whose status images vary by device and whose snapshots come from the
        // camera.
        BufferedImage picture = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        image = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Start a server on an ephemeral port of 127.0.0.1.
     *
     * @return The running server
     */
    public static HomeSeerStandIn start() throws IOException {
        HomeSeerStandIn standIn = new HomeSeerStandIn();
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private Device add(Device device) {
        devices.put(device.ref, device);
        return device;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (USER + ":" + PASSWORD).getBytes(StandardCharsets.ISO_8859_1));
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String request = query.get("request");
        int status = 200;
        String body;
        byte[] bytes = null;

        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"HomeSeer\"");
            status = 401;
            body = "Unauthorized";
        } else if (exchange.getRequestURI().getPath().startsWith("/images/")) {
            body = "";
            bytes = image;
        } else if (!"/JSON".equals(exchange.getRequestURI().getPath()) || request == null) {
            status = 404;
            body = "Not found";
        } else if (request.equals("getstatus")) {
            body = statusJson();
        } else if (request.equals("getcontrol")) {
            body = controlJson();
        } else if (request.equals("getevents")) {
            body = eventsJson();
        } else if (request.equals("getcameras")) {
            body = camerasJson();
        } else if (request.equals("getcamerasnapshot") && cameras.containsKey(query.get("camid"))) {
            body = "{\"SnapShot\":" + quote(Base64.getEncoder().encodeToString(image)) + "}";
        } else if (request.equals("controldevicebyvalue") && devices.containsKey(query.get("ref"))) {
            try {
                devices.get(query.get("ref")).value = Double.parseDouble(query.get("value"));
                body = "{\"Response\":\"ok\"}";
            } catch (NumberFormatException | NullPointerException e) {
                status = 400;
                body = "{\"Response\":\"Error, bad value\"}";
            }
        } else if (request.equals("runevent") && events.containsKey(eventId(query))) {
            Event event = events.get(eventId(query));
            // Running an event here only sets one device to one stored value; a HomeSeer event
            // runs whatever actions it was set up with.
            devices.get(event.ref).value = event.value;
            body = "{\"Response\":\"ok\"}";
        } else {
            status = 404;
            body = "{\"Response\":\"Error, unknown request\"}";
        }

        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", status == 200 ? "application/json" : "text/plain");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Requests name the event by id */
    private static String eventId(Map<String, String> query) {
        return query.get("id");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String part : query.split("&")) {
                int equals = part.indexOf('=');
                if (equals > 0) {
                    result.put(URLDecoder.decode(part.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private String statusJson() {
        StringBuilder json = new StringBuilder("{\"Name\":\"HomeSeer Devices\",\"Version\":\"1.0\",\"Devices\":[");
        for (Device device : devices.values()) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"ref\":").append(quote(device.ref))
                    .append(",\"name\":").append(quote(device.name))
                    .append(",\"location\":").append(quote(device.location))
                    .append(",\"location2\":").append(quote(device.location2))
                    .append(",\"value\":").append(number(device.value))
                    .append(",\"status\":").append(quote(device.status()))
                    .append(",\"status_image\":").append(quote("images/HomeSeer/status/" + device.ref + ".png"))
                    .append(",\"relationship\":2,\"associated_devices\":[]")
                    .append(",\"device_type\":{\"Device_API\":\"4\",\"Device_API_Description\":\"Plug-In API\"")
                    .append(",\"Device_Type\":\"0\",\"Device_Type_Description\":\"Plug-In Type 0\"")
                    .append(",\"Device_SubType\":\"0\",\"Device_SubType_Description\":\"\"}}");
        }
        return json.append("]}").toString();
    }

    private String controlJson() {
        StringBuilder json = new StringBuilder("{\"Name\":\"HomeSeer Device Controls\",\"Version\":\"1.0\",\"Devices\":[");
        for (Device device : devices.values()) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"ref\":").append(quote(device.ref)).append(",\"ControlPairs\":[");
            for (int i = 0; i < device.pairs.size(); i++) {
                Pair pair = device.pairs.get(i);
                json.append(i == 0 ? "" : ",")
                        .append("{\"CCIndex\":").append(quote(String.valueOf(i)))
                        .append(",\"Label\":").append(quote(pair.label))
                        .append(",\"ControlType\":").append(pair.controlType)
                        .append(",\"ControlUse\":").append(quote(pair.use))
                        .append(",\"ControlValue\":").append(number(pair.value))
                        .append(",\"ControlString\":\"\"")
                        .append(",\"ControlLocation\":{\"Row\":1,\"Column\":").append(i + 1).append(",\"ColumnSpan\":0}")
                        .append(",\"Range\":").append(pair.range == null ? "null"
                                : "{\"RangeStart\":" + number(pair.range[0]) + ",\"RangeEnd\":" + number(pair.range[1])
                                + ",\"RangeStatusDecimals\":0,\"RangeStatusValueOffset\":0}")
                        .append('}');
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    private String eventsJson() {
        StringBuilder json = new StringBuilder("{\"Name\":\"HomeSeer Events\",\"Version\":\"1.0\",\"Events\":[");
        for (Map.Entry<String, Event> entry : events.entrySet()) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"id\":").append(quote(entry.getKey()))
                    .append(",\"Name\":").append(quote(entry.getValue().name))
                    .append(",\"Group\":").append(quote(entry.getValue().group)).append('}');
        }
        return json.append("]}").toString();
    }

    private String camerasJson() {
        StringBuilder json = new StringBuilder("{\"Cameras\":[");
        for (Map.Entry<String, String> entry : cameras.entrySet()) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"ID\":").append(quote(entry.getKey()))
                    .append(",\"Name\":").append(quote(entry.getValue()))
                    .append(",\"SupportsPanTilt\":false}");
        }
        return json.append("]}").toString();
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
