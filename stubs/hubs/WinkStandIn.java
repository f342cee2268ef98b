/*
 * Stand-in for the Wink cloud API (api.wink.com), the service that commands the devices on a user's Wink
 * hubs, which can't be had here. A server that commands other machines is not rebuilt: this one keeps one
 * account's hub, devices and scenes in memory, signs in and refreshes tokens (POST /oauth2/token), lists the
 * hub and devices (GET /users/me/wink_devices) and the scenes (GET /users/me/scenes), changes a device on
 * PUT /{type}/{id}/desired_state (an outlet on PUT /outlets/{id}) and applies a scene's settings on
 * POST /scenes/{id}/activate. A request without a valid Bearer token is refused with 401, while forbidden
 * every other one with 403, and, once a rate limit is set, the requests beyond it in a minute with 429.
 */
package hubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wink cloud on 127.0.0.1, answering the requests of the Wink client.
 */
public class WinkStandIn {
    /** User the server accepts */
    public static final String USER = "wink@example.com";
    /** Password the server accepts */
    public static final String PASSWORD = "wink-secret";
    /** The account's hub, which every device belongs to */
    public static final String HUB_ID = "100";

    private final HttpServer server;
    /** The hub and the devices by their API path ("locks/104"), in listing order */
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** The scenes by id */
    private final Map<String, JSONObject> scenes = new LinkedHashMap<>();
    /** The settings each scene applies: device path to desired state */
    private final Map<String, Map<String, JSONObject>> sceneSettings = new LinkedHashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    /** Requests allowed a minute, 0 for no limit */
    private int rateLimit;
    private boolean forbidden;
    private long windowStart;
    private int windowCount;

    private WinkStandIn() throws IOException, JSONException {
        add("hubs", "hub", HUB_ID, "Wink Hub", new JSONObject().put("ip_address", "127.0.0.1"));
        add("binary_switches", "binary_switch", "101", "Porch Light", new JSONObject().put("powered", false));
        add("outlets", "outlet", "102", "Lamp Outlet", new JSONObject().put("powered", false));
        add("light_bulbs", "light_bulb", "103", "Kitchen Light",
                new JSONObject().put("powered", true).put("brightness", 1.0));
        add("locks", "lock", "104", "Front Door", new JSONObject().put("locked", false));
        add("thermostats", "thermostat", "105", "Hallway", new JSONObject().put("powered", true)
                .put("mode", "heat_only").put("fan_mode", "auto").put("temperature", 20.0)
                .put("min_set_point", 20.0).put("max_set_point", 25.0));
        Map<String, JSONObject> goodNight = new LinkedHashMap<>();
        goodNight.put("binary_switches/101", new JSONObject().put("powered", false));
        goodNight.put("locks/104", new JSONObject().put("locked", true));
        scenes.put("200", new JSONObject().put("object_type", "scene").put("object_id", "200").put("name", "Good Night"));
        sceneSettings.put("200", goodNight);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on an ephemeral port of 127.0.0.1 */
    public static WinkStandIn start() throws IOException {
        try {
            WinkStandIn standIn = new WinkStandIn();
            standIn.server.start();
            return standIn;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the client in place of https://api.wink.com */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** While set, every request with a valid token is refused with 403, as for an account without the right */
    public synchronized void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    /** Answers 429 to the requests beyond this many a minute; 0 lifts the limit */
    public synchronized void setRateLimit(int requestsPerMinute) {
        rateLimit = requestsPerMinute;
        windowCount = 0;
    }

    private void add(String path, String type, String id, String name, JSONObject reading) throws JSONException {
        devices.put(path + "/" + id, new JSONObject().put("object_type", type).put("object_id", id)
                .put("name", name).put("hub_id", HUB_ID).put("last_reading", reading));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");

            if (System.currentTimeMillis() - windowStart > 60000) {
                windowStart = System.currentTimeMillis();
                windowCount = 0;
            }
            if (rateLimit > 0 && ++windowCount > rateLimit) {
                send(exchange, 429, error("Too many requests"));
            } else if (method.equals("POST") && path.equals("/oauth2/token")) {
                token(exchange, new JSONObject(body));
            } else if (auth == null || !accessTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                send(exchange, 401, error("Invalid or expired token"));
            } else if (forbidden) {
                send(exchange, 403, error("Forbidden"));
            } else if (method.equals("GET") && path.equals("/users/me/wink_devices")) {
                send(exchange, 200, new JSONObject().put("data", new JSONArray(devices.values())));
            } else if (method.equals("GET") && path.equals("/users/me/scenes")) {
                send(exchange, 200, new JSONObject().put("data", new JSONArray(scenes.values())));
            } else if (method.equals("POST") && path.matches("/scenes/[^/]+/activate")) {
                String id = path.split("/")[2];
                if (scenes.containsKey(id)) {
                    for (Map.Entry<String, JSONObject> setting : sceneSettings.get(id).entrySet()) {
                        change(devices.get(setting.getKey()), setting.getValue());
                    }
                    send(exchange, 200, new JSONObject().put("data", scenes.get(id)));
                } else {
                    send(exchange, 404, error("No such scene"));
                }
            } else if (method.equals("PUT") && devices.containsKey(path.substring(1).replaceFirst("/desired_state$", ""))) {
                JSONObject device = devices.get(path.substring(1).replaceFirst("/desired_state$", ""));
                JSONObject request = new JSONObject(body);
                change(device, request.has("desired_state") ? request.getJSONObject("desired_state") : request);
                send(exchange, 200, new JSONObject().put("data", device));
            } else {
                send(exchange, 404, error("Not found"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"errors\":[\"Bad request\"]}");
        }
    }

    /** Signs in with the user's password or a refresh token, and answers new tokens */
    private void token(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String grant = request.optString("grant_type");
        boolean granted = grant.equals("password")
                ? USER.equals(request.optString("username")) && PASSWORD.equals(request.optString("password"))
                : grant.equals("refresh_token") && refreshTokens.remove(request.optString("refresh_token"));

        if (!granted) {
            send(exchange, 401, error("Invalid credentials"));
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        send(exchange, 200, new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "bearer"));
    }

    /** The device now reports the desired state it was given */
    private static void change(JSONObject device, JSONObject state) throws JSONException {
        // The given state is written straight into last_reading, so the answer and the next
        // listing already report it; the Wink cloud keeps it as the desired state and changes
        // last_reading only once the hub reports the device changed.
        JSONObject reading = device.getJSONObject("last_reading");
        for (Iterator<String> keys = state.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reading.put(key, state.get(key));
        }
    }

    private static String error(String message) {
        return "{\"errors\":[\"" + message + "\"]}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
