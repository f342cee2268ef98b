package app.camera.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.HubDevice;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SensorReading;
import app.core.model.Account;
import app.device.DeviceGroup;
import app.device.HomeseerDevice;
import app.device.control.DeviceManager;
import app.device.control.SharedHolder;
import app.hub.cache.ConnectionMode;
import app.hub.cache.ImageCache;
import app.license.Base64;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a connection to a device for retrieving device status and sending commands.
 */
public class DeviceConnection {
    /** Amount of time to wait between refreshes of device states */
    protected static final long REFRESH_THROTTLE_MS = TimeUnit.SECONDS.toMillis(5);
    /** Default amount of time to wait before trying to reconnect to the local connection.
     * 1 hour (in ms)
     */
    protected static final long DEFAULT_REMOTE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(60);

    protected static final String TAG = DeviceConnection.class.getName();

    /** Time of the last refresh */
    protected long lastRefreshTime = 0;
    /** Time at which the remote connection was established */
    protected long remoteStartTime = 0;
    /** True if the local connection may be used */
    protected boolean localAvailable = true;
    /** Time to wait before trying to reconnect to the local connection, in milliseconds.
     * Only used when remote is used. */
    protected long remoteTimeoutMs = DEFAULT_REMOTE_TIMEOUT_MS;
    /** Which connection to use - remote vs local for the hub */
    protected ConnectionMode connectionMode = ConnectionMode.DISCONNECTED;
    /** Connection pool */
    protected ConnectionPool connectionPool = new ConnectionPool();

    /** HomeseerDevice settings for this connection */
    protected HomeseerDevice settings;
    /** Logged-in home user and password */
    protected Account credentials;
    /** Keep track of and retrieve device information */
    protected DeviceManager deviceStore;
    /** Keep track and store icons */
    protected ImageCache imageCache;
    /** Keep track of cookies across connections */
    protected CookieManager cookieManager;

    /**
     * Created and started in the constructor; it keeps running until stop() clears its flag.
     */
    protected PollThread pollThread;


    /**
     * Create a device connection
     * @param settings Configured HomeseerDevice settings
     * @param deviceStore Registry of devices/state known for this hub
     */
    public DeviceConnection(HomeseerDevice settings, DeviceManager deviceStore, Account credentials, File cacheDir) {
        this.pollThread = new PollThread();
        this.settings = settings;
        this.credentials = credentials;
        this.deviceStore = deviceStore;
        this.imageCache = ImageCache.getInstance(cacheDir);

        // One cookie store for this connection. Every client built in buildHttpClient wraps it, so
        // cookies survive the per-request clients and local/remote switches. ACCEPT_ALL keeps
        // cookies from any host.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);


        // Started last, after every field above is assigned; Thread.start makes those writes
        // visible to the new thread.
        pollThread.start();
    }

    /**
     * Runs on the poll thread. Icons are fetched only for SensorReading states; a null group or
     * item list does nothing.
     */
    private void loadImages(DeviceGroup deviceGroup) {
        if (deviceGroup == null || deviceGroup.getItems() == null)
            return;

        for (DeviceDescriptor device : deviceGroup.getItems()) {
            DeviceState state = device.getState();

            if (state instanceof SensorReading) {
                SensorReading reading = (SensorReading) state;

                loadIcon(reading.getStatusImage());
            }
        }
    }

    /**
     * Setup the HTTP client for pooling, timeout and intercept to add the Authorization header
     */
    private OkHttpClient buildHttpClient() {
        // A new client is built for every download, so the timeouts match the connectionMode
        // current at that moment. The shared pool and cookie jar carry connections and cookies
        // across these clients.
        OkHttpClient.Builder builder = null;
        Authenticator authenticator = null;

        // The proxy path gets longer limits (30 s read, 60 s connect) than the local hub (15 s
        // read, 10 s connect).
        if (connectionMode == ConnectionMode.REMOTE) {
            builder = SharedHolder.getShared().newBuilder();
            builder.retryOnConnectionFailure(true);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.connectionPool(connectionPool);
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            builder.cookieJar(new JavaNetCookieJar(cookieManager));

            // OkHttp calls this only after a challenge response, and the request is replayed with
            // Basic credentials. It always returns a request, so repeated rejections stop only at
            // OkHttp's follow-up limit.
            authenticator = new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) {
                    String authValue = Credentials.basic(credentials.getUsername(), credentials.getPassword());

                    Request.Builder b = response.request().newBuilder();

                    b.header("Authorization", authValue);

                    return b.build();
                }
            };
        }
        else {
            builder = SharedHolder.getShared().newBuilder();
            builder.retryOnConnectionFailure(true);
            builder.readTimeout(15, TimeUnit.SECONDS);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.connectionPool(connectionPool);
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            builder.cookieJar(new JavaNetCookieJar(cookieManager));

            authenticator = new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) {
                    String authValue = Credentials.basic(credentials.getUsername(), credentials.getPassword());

                    Request.Builder b = response.request().newBuilder();

                    b.header("Authorization", authValue);

                    return b.build();
                }
            };
        }

        builder.authenticator(authenticator);

        return builder.build();
    }

    /**
     * Try using the other connection based on which one has already been used
     * @param e Original exception
     */
    private void switchConnectMode(Exception e) {
        // Picks the mode for the single retry after a failure. The URL builders run
        // checkRemoteTimeout and useLocal afterwards, so the mode set here can still be overridden
        // there.
        Log.d(TAG, "Switching connect mode", e);

        // Remote needs a username, a password and a proxy server. If any is null or empty, the
        // only choice is LOCAL, even when LOCAL just failed.
        if (credentials.getUsername() == null || credentials.getUsername().isEmpty() ||
                credentials.getPassword() == null || credentials.getPassword().isEmpty() ||
                settings.getHomeseerProxyServer() == null || settings.getHomeseerProxyServer().isEmpty()) {
            connectionMode = ConnectionMode.LOCAL;
            return;
        }

        // LOCAL flips to REMOTE; REMOTE and DISCONNECTED both go to LOCAL.
        if (connectionMode != ConnectionMode.LOCAL) {
            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            connectionMode = ConnectionMode.REMOTE;
        }
    }

    /**
     * Downloads an icon once per hub and caches the decoded bitmap. Failures never throw: after
     * one retry in the other mode they are logged and the mode becomes DISCONNECTED.
     */
    public void loadIcon(String iconName) {
        if (iconName == null)
            return;
        
        // Keyed by hub id and icon name, so the same icon path on two hubs is cached separately.
        String cacheKey = ImageCache.buildKey(settings.getDeviceId(), iconName);

        if (!imageCache.isCached(cacheKey)) { //Try to load it
            byte[] iconBytes = null;
            Bitmap image = null;

            try {
                URL url = getIconUrl(iconName);

                iconBytes = download(url);
            } catch (Exception e) {
                switchConnectMode(e);

                try {
                    URL url = getIconUrl(iconName);

                    iconBytes = download(url);
                } catch (Exception e2) {
                    Log.w(TAG, "Unable to get icon: " + iconName, e2);

                    connectionMode = ConnectionMode.DISCONNECTED;
                }
            }

            if (iconBytes != null) {
                // Bytes that BitmapFactory cannot decode give null and are not cached, so the next
                // call downloads them again.
                image = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

                if (image != null) {
                    imageCache.put(cacheKey, image);
                }
            }
        }
    }

    /**
     * A negative remoteStartTime means the remote period is not being timed. The first check in
     * REMOTE mode stamps the current time.
     */
    protected void checkRemoteTimeout() {
        //Start timing the remote connection
        if ((connectionMode == ConnectionMode.REMOTE) && (remoteStartTime < 0)) {
            remoteStartTime = System.currentTimeMillis();
        }

        //Remote timeout reached, try local again
        if ((localAvailable) && (connectionMode != ConnectionMode.LOCAL)) {
            // Example: stamped at 1,000 ms with the default 3,600,000 ms timeout, the switch back
            // to LOCAL happens once the clock passes 3,601,000. While the stamp is 0 or -1, the
            // elapsed value is the whole clock reading, so an untimed non-LOCAL mode goes straight
            // to LOCAL when local is allowed.
            if (System.currentTimeMillis() - remoteStartTime > remoteTimeoutMs) {
                connectionMode = ConnectionMode.LOCAL;
                remoteStartTime = -1;
            }
        }
    }

    /**
     * Only clears the poll thread's flag. The thread ends after its current icon load and sleep,
     * and requests already open are not cancelled.
     */
    public void stop() {
        this.pollThread.setRunning(false);
    }
    
    /**
     * Build the URL to connect to the Homeseer system.
     */
    protected URL getCamerasUrl() throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getcameras");

            // Each builder records the mode it actually chose, so a later switchConnectMode flips
            // away from the server that was just tried.
            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getcameras");

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Build the URL to connect to the Homeseer system.
     */
    protected URL getStatusUrl() throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        // Same URL rules as getCamerasUrl, with request=getstatus.
        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getstatus");

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getstatus");

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Build the URL to connect to the Homeseer system.
     */
    protected URL getEventsUrl() throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        // Same URL rules as getCamerasUrl, with request=getevents.
        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getevents");

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getevents");

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Build the URL to connect to the Homeseer system.
     */
    protected URL getControlUrl() throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        // Same URL rules as getCamerasUrl, with request=getcontrol.
        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getcontrol");

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getcontrol");

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Download the data at the given URL.
     *
     * @param url URL to get
     * @return Data from URL (what the server returns), or null
     */
    protected byte[] download(URL url) throws IOException {
        // A null URL sends nothing and returns null.
        if (url == null)
            return null;

        byte[] result = null;

        ResponseBody response = null;

        try {
            Log.i(TAG, "Getting data from URL: " + url);

            OkHttpClient client = buildHttpClient();

            Request.Builder builder = new Request.Builder();
            // Asks the server to close the socket after this response instead of keeping it for
            // reuse.
            builder.addHeader("Connection", "close");

            builder.url(url);
            builder.get();

            Request request = builder.build();

            // HTTP error statuses do not throw. Any body the server sends, such as an error page,
            // is returned as data; only transport failures reach the caller as IOException.
            response = client.newCall(request).execute().body();

            if (response != null)
                result = response.bytes();

            Log.i(TAG, "Data returned from URL: " + url);
        }
        finally {
            // Closes the body even when reading it throws, releasing the underlying connection.
            if (response != null) {
                response.close();
            }
        }

        return result;
    }

    /**
     * Returns null only when the device fetch throws. A throttled or empty fetch still builds the
     * hub from settings, because the fetched list is not checked.
     */
    public HubDevice getDeviceInfo() {
        HubDevice hub = null;

        try {
            getDevices();

            hub = new HubDevice();

            hub.setDeviceId(settings.getDeviceId());
            hub.setName(credentials.getUuid());
            hub.setInternalIp(settings.getInternalServer());
            hub.setLocalPort(settings.getIndex());
            hub.setExternalIp(settings.getHomeseerProxyServer());
            hub.setActive(settings.isEnabled());
        } catch (IOException e) {
            Log.i(TAG, "Unable to get devices", e);
        }

        return hub;
    }

    /**
     * Load the status of all devices.
     */
    public synchronized DeviceGroup fetchAllDevices() throws IOException {
        // Synchronized with getDevices, so these two never interleave their URL building and mode
        // changes. Returns null when throttled or when the status or control body is missing or
        // empty; after a failed retry it rethrows.
        DeviceGroup result = null;

        byte[] controlResult = null;
        byte[] statusResult = null;
        byte[] eventsResult = null;
        byte[] camerasResult = null;

        if (shouldRefresh()) {
            try {
                //Get URLs but in a try-block so we will retry a URL using the other connect mode
                URL urlStatus = getStatusUrl();
                URL urlControl = getControlUrl();
                URL urlEvents = getEventsUrl();
                URL urlCameras = getCamerasUrl();

                // All four URLs are built before any download, so they share one mode. A failure
                // in any download retries all four, including those that already succeeded.
                statusResult = download(urlStatus);
                controlResult = download(urlControl);
                eventsResult = download(urlEvents);
                camerasResult = download(urlCameras);
            }
            //If successful this first time we are done
            catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException gets the same single retry as I/O errors.
                try {
                    //Switch the connection mode now
                    switchConnectMode(e);

                    //Try URLs again
                    URL urlStatus = getStatusUrl();
                    URL urlControl = getControlUrl();
                    URL urlEvents = getEventsUrl();
                    URL urlCameras = getCamerasUrl();

                    statusResult = download(urlStatus);
                    controlResult = download(urlControl);
                    eventsResult = download(urlEvents);
                    camerasResult = download(urlCameras);
                } catch (IOException | IllegalArgumentException e2) {
                    Log.e(TAG, "Unable to get all devices", e2);

                    // After the second failure the mode is DISCONNECTED, which useLocal treats as
                    // local for the next attempt when local is allowed.
                    connectionMode = ConnectionMode.DISCONNECTED;

                    throw e2;
                }
            }

            // Status and control are required. Missing events or cameras data is passed to the
            // parser as an empty string.
            if ((statusResult != null) && (controlResult != null)) {
                String responseStatus = new String(statusResult, StandardCharsets.UTF_8);
                String responseControl = new String(controlResult, StandardCharsets.UTF_8);
                String responseEvents = "";
                String responseCamera = "";

                if (eventsResult != null) {
                    responseEvents = new String(eventsResult, StandardCharsets.UTF_8);
                }

                if (camerasResult != null) {
                    responseCamera = new String(camerasResult, StandardCharsets.UTF_8);
                }

                if (!("".equals(responseStatus)) && !("".equals(responseControl))) {
                    result = DeviceParser.parseDeviceGroup(responseStatus, responseControl, responseEvents, responseCamera, settings.getDeviceId(), settings.isEnabled());

                    // The parsed group is queued for icon loading on the poll thread; it is
                    // dropped if an earlier group is still waiting.
                    pollThread.setResult(result);
                }
            }
        }

        return result;
    }

    /**
     * Build the URL for getting an icon
     *
     * @param iconName Path of the icon on the server
     */
    protected URL getIconUrl(String iconName) throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            // iconName is not encoded here, so it must already be a valid URL path. A leading
            // slash yields a double slash.
            urlBuilder.append("/" + iconName);

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/" + iconName);

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Fetches one camera still image and returns the decoded bytes, or null when the response has
     * no usable image. camId is form-encoded first, e.g. "cam 1" becomes "cam+1". Only IOException
     * triggers the retry in the other mode, and this method is not synchronized with the fetch
     * methods.
     */
    public byte[] getSnapshot(String camId) throws IOException {
        byte[] snapshotResult = null;
        byte[] result = null;

        try {
            //Get URLs but in a try-block so we will retry a URL using the other connect mode
            URL urlSnapshot = getSnapshotUrl(URLEncoder.encode(camId, "UTF-8"));

            snapshotResult = download(urlSnapshot);
        }
        //If successful this first time we are done
        catch (IOException e) {
            try {
                //Switch the connection mode now
                switchConnectMode(e);

                //Try URLs again
                URL urlSnapshot = getSnapshotUrl(URLEncoder.encode(camId, "UTF-8"));

                snapshotResult = download(urlSnapshot);
            } catch (IOException e2) {
                Log.e(TAG, "Unable to get all devices", e2);

                connectionMode = ConnectionMode.DISCONNECTED;

                throw e2;
            }
        }

        // Expects a JSON object whose "SnapShot" string holds the Base64 image. A missing key, an
        // empty string or unparseable JSON all return null.
        if (snapshotResult != null) {
            String responseSnapshot = new String(snapshotResult, StandardCharsets.UTF_8);

            try {
                JSONObject json = new JSONObject(responseSnapshot);

                if (json.has("SnapShot")) {
                    String encodedImage = json.getString("SnapShot");

                    if (!encodedImage.isEmpty()) {
                        result = Base64.decode(encodedImage.getBytes());
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Unable to parse data", e);
            }
        }

        return result;
    }

    /**
     * Same server rules as getCamerasUrl. camId is appended as given, so callers pass it already
     * encoded.
     */
    protected URL getSnapshotUrl(String camId) throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getcamerasnapshot");
            urlBuilder.append("&camid=");
            urlBuilder.append(camId);

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/JSON?request=");
            urlBuilder.append("getcamerasnapshot");
            urlBuilder.append("&camid=");
            urlBuilder.append(camId);

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Same server rules as getCamerasUrl. eventId is appended unencoded and must already be valid
     * inside a query string.
     */
    protected URL getRunEventUrl(String eventId) throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            urlBuilder.append("/JSON?request=");
            urlBuilder.append("runevent");
            urlBuilder.append("&id=");
            urlBuilder.append(eventId);

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/JSON?request=");
            urlBuilder.append("runevent");
            urlBuilder.append("&id=");
            urlBuilder.append(eventId);

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Same server rules as getCamerasUrl. Both id and state are appended unencoded and must
     * already be valid inside a query string.
     */
    protected URL getControlValueUrl(String id, String state) throws MalformedURLException {
        //Remote timeout reached, try local again
        checkRemoteTimeout();

        //id here is the device reference
        StringBuilder urlBuilder = new StringBuilder();

        if (useLocal()) {
            urlBuilder.append("http://");
            urlBuilder.append(settings.getInternalServer()); //Local gets priority

            if (settings.getIndex() > 0) {
                urlBuilder.append(":");
                urlBuilder.append(settings.getIndex());
            }

            urlBuilder.append("/JSON?request=");
            urlBuilder.append("controldevicebyvalue");
            urlBuilder.append("&ref=");
            urlBuilder.append(id);
            urlBuilder.append("&value=");
            urlBuilder.append(state);

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            urlBuilder.append("https://");
            urlBuilder.append(settings.getHomeseerProxyServer());
            urlBuilder.append("/JSON?request=");
            urlBuilder.append("controldevicebyvalue");
            urlBuilder.append("&ref=");
            urlBuilder.append(id);
            urlBuilder.append("&value=");
            urlBuilder.append(state);

            connectionMode = ConnectionMode.REMOTE;
        }

        return new URL(urlBuilder.toString());
    }

    /**
     * Load the status of all devices.
     */
    public synchronized List<DeviceDescriptor> getDevices() throws IOException {
        // Only the status request is made. The result is null when throttled or when the body is
        // missing or empty; a second failure sets DISCONNECTED and rethrows.
        List<DeviceDescriptor> result = null;

        byte[] statusResult = null;

        if (shouldRefresh()) {
            try {
                //Get URLs but in a try-block so we will retry a URL using the other connect mode
                URL urlStatus = getStatusUrl();

                statusResult = download(urlStatus);
            }
            //If successful this first time we are done
            catch (IOException e) {
                try {
                    //Switch the connection mode now
                    switchConnectMode(e);

                    //Try URLs again
                    URL urlStatus = getStatusUrl();

                    statusResult = download(urlStatus);
                } catch (IOException e2) {
                    Log.e(TAG, "Unable to get all devices", e2);

                    connectionMode = ConnectionMode.DISCONNECTED;

                    throw e2;
                }
            }

            if (statusResult != null) {
                String responseStatus = new String(statusResult, StandardCharsets.UTF_8);

                if (!("".equals(responseStatus))) {
                    result = DeviceParser.parseDevices(responseStatus, settings.getDeviceId(), settings.isEnabled());
                }
            }
        }

        return result;
    }

    /**
     * Besides answering, this rewrites state. With no internal server it marks local unavailable
     * and forces REMOTE; with no proxy it forces LOCAL; with both configured and local allowed, it
     * resets remote timing to -1.
     */
    public boolean useLocal() {
        if ((settings.getInternalServer() == null) || (settings.getInternalServer().isEmpty())) {
            this.localAvailable = false;

            connectionMode = ConnectionMode.REMOTE;
        }
        else if ((settings.getHomeseerProxyServer() == null) || (settings.getHomeseerProxyServer().isEmpty())) {
            this.localAvailable = true;

            connectionMode = ConnectionMode.LOCAL;
        }
        else {
            if (localAvailable) {
                remoteStartTime = -1;
            }
        }

        // DISCONNECTED counts as local, so the first attempt after a total failure goes to the
        // internal server when that is allowed.
        if ((localAvailable) && ((connectionMode == ConnectionMode.DISCONNECTED ||
                (connectionMode == ConnectionMode.LOCAL)))) {
            return true;
        }

        return false;
    }

    /**
     * Execute the given scene.
     *
     * @param sceneId ID of the scene to execute
     */
    public String runScene(final String sceneId) throws IOException {
        // Always returns null, and the response body is ignored. After an IOException there is one
        // retry in the other mode; a second failure sets DISCONNECTED and rethrows.
        try {
            URL eventsUrl = getRunEventUrl(sceneId);

            download(eventsUrl);

            Log.d(TAG, "Ran scene " + sceneId);
        }
        catch (IOException e) {
            //Switch the connection mode now
            switchConnectMode(e);

            try {
                URL eventsUrl = getRunEventUrl(sceneId);

                download(eventsUrl);

                Log.d(TAG, "Ran scene " + sceneId);
            }
            catch (IOException e2) {
                Log.e(TAG, "Couldn't get Run Scene URL", e2);

                connectionMode = ConnectionMode.DISCONNECTED;

                throw e2;
            }
        }

        return null;
    }

    /**
     * Change the status of the given device reference.
     *
     * @param deviceRef ID of the device to change
     * @param lock True to lock the device, false to unlock it
     */
    public String setDoorLock(final String deviceRef, boolean lock) throws IOException {
        // Sends nothing, and returns null, unless this hub's store knows the device as a DOOR_LOCK
        // with LockDevice state. The value sent is that device's own lock or unlock value. Retry
        // rules match runScene.
        DeviceDescriptor device = deviceStore.getDevice(settings.getDeviceId(), deviceRef);

        if ((device != null) && (device.getType() == DeviceType.DOOR_LOCK)) {
            DeviceState state = device.getState();

            if (state instanceof LockDevice) {
                LockDevice lockState = (LockDevice) state;

                String value = String.valueOf((lock ? lockState.getLockValue() : lockState.getUnlockValue()));

                try {
                    URL deviceUrl = getControlValueUrl(deviceRef, value);

                    download(deviceUrl);

                    Log.d(TAG, "Set " + deviceRef + " / " + device.getName() + " to " + value);
                }
                catch (IOException e) {
                    //Switch the connection mode now
                    switchConnectMode(e);

                    try {
                        URL deviceUrl = getControlValueUrl(deviceRef, value);

                        download(deviceUrl);

                        Log.d(TAG, "Set " + deviceRef + " / " + device.getName() + " to " + value);
                    }
                    catch (IOException e2) {
                        Log.e(TAG, "Couldn't get set switch state URL", e2);

                        connectionMode = ConnectionMode.DISCONNECTED;

                        throw e2;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Change the status of the given device reference.
     *
     * @param deviceRef ID of the device to change
     * @param on True to turn the device on, false to turn it off
     */
    public String setSwitch(final String deviceRef, boolean on) throws IOException {
        // Sends nothing unless the store knows the device as SWITCH_ON_OFF with LevelSetting
        // state. The value sent is that device's own on or off value. Retry rules match runScene.
        DeviceDescriptor device = deviceStore.getDevice(settings.getDeviceId(), deviceRef);

        if ((device != null) && (device.getType() == DeviceType.SWITCH_ON_OFF)) {
            DeviceState state = device.getState();

            if (state instanceof LevelSetting) {
                LevelSetting levelState = (LevelSetting) state;

                String value = String.valueOf((on ? levelState.getOnValue() : levelState.getOffValue()));

                try {
                    URL deviceUrl = getControlValueUrl(deviceRef, value);

                    download(deviceUrl);

                    Log.d(TAG, "Set " + deviceRef + " / " + device.getName() + " to " + value);
                }
                catch (IOException e) {
                    //Switch the connection mode now
                    switchConnectMode(e);

                    try {
                        URL deviceUrl = getControlValueUrl(deviceRef, value);

                        download(deviceUrl);

                        Log.d(TAG, "Set " + deviceRef + " / " + device.getName() + " to " + value);
                    }
                    catch (IOException e2) {
                        Log.e(TAG, "Couldn't get set switch state URL", e2);

                        connectionMode = ConnectionMode.DISCONNECTED;

                        throw e2;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Change the value of the given device reference.
     *
     * @param deviceRef ID of the device to change
     * @param value Value to set on the device
     */
    public String setValue(final String deviceRef, final String value) throws IOException {
        // Unlike setDoorLock and setSwitch, this does not look the device up first; the value goes
        // out as given. Retry rules match runScene.
        try {
            URL deviceUrl = getControlValueUrl(deviceRef, value);

            download(deviceUrl);

            Log.d(TAG, "Set " + deviceRef + " to " + value);
        }
        catch (IOException e) {
            //Switch the connection mode now
            switchConnectMode(e);

            try {
                URL deviceUrl = getControlValueUrl(deviceRef, value);

                download(deviceUrl);

                Log.d(TAG, "Set " + deviceRef + " to " + value);
            }
            catch (IOException e2) {
                Log.e(TAG, "Couldn't get set value URL", e2);

                connectionMode = ConnectionMode.DISCONNECTED;

                throw e2;
            }
        }

        return null;
    }

    /**
     * Determine if status should be refreshed because of the time interval passing.
     *
     * @return A boolean indicating if refresh should occur
     */
    protected boolean shouldRefresh() {
        // The comparison is strictly greater than the throttle: with the last refresh at 10,000
        // ms, 15,000 gives false and 15,001 gives true. While lastRefreshTime is 0, this is always
        // true.
        return (lastRefreshTime + REFRESH_THROTTLE_MS < System.currentTimeMillis());
    }

    /**
     * Thread to load images that need to be loaded
     */
    private class PollThread extends Thread {
        private volatile DeviceGroup pendingResult = null;
        private volatile boolean running = true;

        /**
         * Keeps only the first group until run() consumes it. Groups arriving in the meantime are
         * dropped, not queued.
         */
        public void setResult(DeviceGroup result) {
            if (this.pendingResult == null) //Only get one update at a time
                this.pendingResult = result;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Checks once a second for a pending group. pendingResult is cleared only after all
            // its icons have loaded, so setResult ignores new groups for the whole load.
            while (running) {
                if (pendingResult != null) {
                    loadImages(pendingResult);

                    pendingResult = null;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, but the loop keeps going; only
                    // setRunning(false) ends it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
