/*
 * Talks to the Wink REST API on behalf of one hub: it reads device, hub and scene lists with GET
 * requests and changes device state with PUT or POST requests whose small JSON bodies come from
 * the build*Request helpers. Every request goes through fetchData or sendRequest, which send the
 * shared authToken as a Bearer header. On a 401 or 403 they refresh the token, store it through
 * the DeviceManager and repeat the request once, using the refreshingToken flag to stop a second
 * refresh. The public setters return null whether or not a request was sent, and several
 * operations send nothing at all.
 */
package app.wink.api;

import android.util.Log;

import app.core.model.Account;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceType;
import app.core.model.SwitchState;
import app.core.model.ThermostatMode;
import app.device.control.DeviceManager;
import app.util.TemperatureConverter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class for interacting with the Wink API.
 */
public class WinkApiClient
{
    /**
     * Direction taken by moveCamera, which returns null without using it.
     */
    public enum Direction
    {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    // the minimum time between refreshes of the device list
    protected static final long refreshIntervalMillis = TimeUnit.SECONDS.toMillis(1);

    /**
     * Fully qualified class name, used as the Android log tag for every message written here.
     */
    protected static final String logTag = WinkApiClient.class.getName();

    /**
     * Used by setSwitchState to look up devices and, after each token refresh, to store the
     * refreshed token.
     */
    protected DeviceManager store;
    /**
     * Paired with the device ID in setSwitchState's lookup; the registry passes the hub device's
     * ID here.
     */
    protected String hubId;
    /**
     * Its access token is read at each request, and after a refresh the same object is stored and
     * reused, since the field is never reassigned.
     */
    protected AuthToken authToken;
    /**
     * Supplies the platform and username under which a refreshed token is stored.
     */
    protected Account account;
    /**
     * Starting at 0 makes the first isCacheExpired check return true.
     */
    protected long lastRefreshTime = 0;
    // set while a request is repeated with a refreshed token, so that a second refusal is not refreshed again
    protected boolean refreshingToken = false;

    public WinkApiClient(DeviceManager store, String hubId, Account account, AuthToken authToken)
    {
        this.account = account;
        this.hubId = hubId;
        this.store = store;
        this.authToken = authToken;
    }

    /**
     * True once more than one second has passed since lastRefreshTime; e.g. with lastRefreshTime
     * 10000 and now 11001, 11000 < 11001 gives true, while at 11000 it gives false.
     */
    protected boolean isCacheExpired()
    {
        return lastRefreshTime + refreshIntervalMillis < System.currentTimeMillis();
    }

    /**
     * Called by the registry when its hub is unregistered.
     */
    public void release()
    {
        // This currently doesn't do anything
    }

    // Get all of the devices reported by the Wink API
    public Collection<DeviceDescriptor> getDevices() throws AuthException
    {
        // Returned empty when the interval has not passed or the request fails, so callers cannot
        // tell these cases from an account with no devices.
        Collection<DeviceDescriptor> devices = new ArrayList<>();

        if (isCacheExpired())
        {
            try
            {
                String data = new String(fetchData(getDevicesUrl()), StandardCharsets.UTF_8);
                List<DeviceDescriptor> deviceList = WinkResponseParser.parseDevices(data);

                // A null parse result leaves the collection empty.
                if (deviceList != null)
                {
                    devices.addAll(deviceList);
                }
            }
            catch (IOException | DeviceUnavailableException e)
            {
                // I/O and DeviceUnavailableException failures are logged and swallowed, while
                // AuthException propagates to the caller.
                Log.e(logTag, "Unable to get all devices", e);
            }
        }

        return devices;
    }

    /**
     * Built from WinkAuthenticator.getApiUrl(); a malformed result is logged and rethrown, so this
     * never returns null.
     */
    protected URL getDevicesUrl() throws MalformedURLException
    {
        URL url = null;
        String urlString = WinkAuthenticator.getApiUrl() + "/users/me/wink_devices";

        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Malformed url: " + urlString, e);
            throw e;
        }

        return url;
    }

    /**
     * Reads the same device list as getDevices, but with no interval check, and failures reach the
     * caller: I/O errors are wrapped in DeviceUnavailableException.
     */
    public Collection<WinkDevice> getHubs() throws AuthException, DeviceUnavailableException
    {
        Collection<WinkDevice> winkDevices = new ArrayList<>();

        try
        {
            String data = new String(fetchData(getDevicesUrl()), StandardCharsets.UTF_8);

            winkDevices.addAll(WinkResponseParser.parseHubs(data));
        }
        catch (IOException e)
        {
            throw new DeviceUnavailableException("Unable to get all Wink hubs", e);
        }

        return winkDevices;
    }

    // Get all of the scenes reported by the Wink API
    public Collection<DeviceDescriptor> getScenes() throws AuthException
    {
        // Unlike getDevices, scenes are fetched on every call, and the scene list is parsed with
        // the same parseDevices; errors are logged and an empty collection returned.
        Collection<DeviceDescriptor> scenes = new ArrayList<>();

        try
        {
            String data = new String(fetchData(getScenesUrl()), StandardCharsets.UTF_8);
            List<DeviceDescriptor> sceneList = WinkResponseParser.parseDevices(data);

            if (sceneList != null)
            {
                scenes.addAll(sceneList);
            }
        }
        catch (IOException | DeviceUnavailableException e)
        {
            Log.e(logTag, "Unable to get all devices", e);
        }

        return scenes;
    }

    protected URL getScenesUrl() throws MalformedURLException
    {
        URL url = null;
        String urlString = WinkAuthenticator.getApiUrl() + "/users/me/scenes";

        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Malformed url: " + urlString, e);
            throw e;
        }

        return url;
    }

    // Fetches data from the provided URL
    protected byte[] fetchData(URL url) throws AuthException, DeviceUnavailableException, IOException
    {
        // A null URL yields null without any network access.
        if (url == null)
        {
            return null;
        }

        // The 1 MB array is only a read chunk reused on each pass; the response itself grows in
        // the ByteArrayOutputStream with no size limit.
        byte[] result = null, data = new byte[1024 * 1024];
        InputStream inputStream = null;
        HttpURLConnection con = null;

        try
        {
            Log.i(logTag, "Getting data from URL: " + url);

            con = (HttpURLConnection) url.openConnection();
            con.addRequestProperty("Authorization", "Bearer " + authToken.getAccessToken());
            // 45 second read timeout; expiry surfaces as the InterruptedIOException rethrown
            // below.
            con.setReadTimeout(45000);
            if (con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
            {
                // as Android's getInputStream does for every error status (the JDK's only for 404/410)
                throw new FileNotFoundException(url.toString());
            }
            inputStream = con.getInputStream();
            con.connect();

            int count = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads chunks until read returns -1 at end of stream, appending only the bytes
            // actually read.
            while (count != -1)
            {
                // Read from the input stream...
                count = inputStream.read(data);

                if (count != -1)
                {
                    // Write to the byte array output stream...
                    bos.write(data, 0, count);
                }
            }

            result = bos.toByteArray();
        }
        catch(FileNotFoundException e)
        {
            // Reached only if the exception comes before a connection object exists.
            if (con == null)
            {
                throw new DeviceUnavailableException("Unable to connect to Wink server", e);
            }
            else if ((con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED || con.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) && !refreshingToken)
            {
                // First 401 or 403 for this request: refresh and store the token, then fetch again
                // once. During the repeat, refreshingToken is true, so a second 401 or 403 falls
                // to the last branch and becomes DeviceUnavailableException; finally clears the
                // flag even if the repeat throws.
                WinkAuthenticator.refreshToken(authToken);
                store.storeWinkAuth(account.getPlatform(), account.getUsername(), authToken);

                refreshingToken = true;
                try { result = fetchData(url); } finally { refreshingToken = false; }
            }
            else if (con.getResponseCode() == 429)
            {
                // Status 429 is reported separately as a rate-limit error.
                throw new RateLimitException("Too many Wink API requests", e);
            }
            else
            {
                // Any other status of 400 or above, such as 404 or 500, ends here.
                throw new DeviceUnavailableException("Unable to connect to Wink server", e);
            }
        }
        catch (InterruptedIOException e)
        {
            // timed out: the caller handles it as any other I/O failure
            throw e;
        }
        finally
        {
            // Close and disconnect failures are ignored so they cannot replace the result or the
            // original exception.
            if (inputStream != null)
            {
                try { inputStream.close(); } catch(Exception e) { }
            }

            if (con != null)
            {
                try { con.disconnect(); } catch (Exception e) { }
            }
        }

        return result;
    }

    // Builds a JSON request that sets the given attribute of the desired state, such as:
    //      {"desired_state":{"key":"value"}}
    // The value is sent as a string with two decimals.
    protected  String buildFloatRequest(String key, float value)
    {
        String json = null;

        try
        {
            // Locale.US keeps a dot as decimal separator on any device locale; e.g. key
            // "brightness" with 0.5 gives {"desired_state":{"brightness":"0.50"}}, and 21.456
            // becomes "21.46". A JSONException makes the method return null.
            String stringValue = String.format(Locale.US, "%.2f", value);
            JSONObject jo = new JSONObject();
            JSONObject state = new JSONObject();

            state.put(key, stringValue);
            jo.put("desired_state", state);
            json = jo.toString();
        }
        catch(JSONException e)
        {
            Log.e(logTag, "Unable to create json request", e);
        }

        return json;
    }

    /**
     * Same desired_state shape as buildFloatRequest, with the value put as a JSON string; returns
     * null on JSONException.
     */
    protected String buildStringRequest(String key, String value)
    {
        String json = null;

        try
        {
            JSONObject jo = new JSONObject();
            JSONObject state = new JSONObject();
            state.put(key, value);
            jo.put("desired_state", state);
            json = jo.toString();
        }
        catch(JSONException e)
        {
            Log.e(logTag, "Unable to create json request", e);
        }

        return json;
    }

    /**
     * The value stays a JSON boolean, e.g. ("locked", true) gives
     * {"desired_state":{"locked":true}}; null on JSONException.
     */
    protected String buildBoolRequest(String key, boolean value)
    {
        String json = null;

        try
        {
            JSONObject jo = new JSONObject();
            JSONObject state = new JSONObject();
            state.put(key, value);
            jo.put("desired_state", state);
            json = jo.toString();
        }
        catch(JSONException e)
        {
            Log.e(logTag, "Unable to create json request", e);
        }

        return json;
    }

    /**
     * Flat body with no desired_state wrapper, e.g. {"powered":false}; setSwitchState uses it for
     * outlets, whose URL also lacks the desired_state segment.
     */
    protected String buildPoweredRequest(boolean value)
    {
        String json = null;

        try
        {
            JSONObject jo = new JSONObject();
            jo.put("powered", value);
            json = jo.toString();
        }
        catch(JSONException e)
        {
            Log.e(logTag, "Unable to create json request", e);
        }

        return json;
    }

// not supported
    public String setArmed(String deviceId, boolean on)
    {
        return null;
    }

    /**
     * Converts the degrees with TemperatureConverter.fahrenheitToCelsius and PUTs the result as
     * max_set_point to the thermostat's desired_state URL. A malformed URL is only logged; network
     * and auth errors propagate, and the result is always null.
     */
    public String setMaxSetPoint(String deviceId, int degrees)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            float val = TemperatureConverter.fahrenheitToCelsius((float) degrees);
            sendRequest(getDeviceUrl("thermostats", deviceId), "PUT", buildFloatRequest("max_set_point", val));
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set lock state URL", e);
        }

        return null;
    }

    public String setBrightness(String deviceId, int brightness)
            throws AuthException, DeviceUnavailableException, IOException
    {
        // The float literal avoids integer division: 75 becomes 0.75 and is sent as "0.75", while
        // 100 becomes 1.0.
        float val = brightness / 100.f;
        try
        {
            sendRequest(getDeviceUrl("light_bulbs", deviceId), "PUT", buildFloatRequest("brightness", val));
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set switch state URL", e);
        }

        return null;
    }

    /**
     * Same flow as setMaxSetPoint, sending min_set_point instead.
     */
    public String setMinSetPoint(String deviceId, int degrees)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            float val = TemperatureConverter.fahrenheitToCelsius((float) degrees);
            sendRequest(getDeviceUrl("thermostats", deviceId), "PUT", buildFloatRequest("min_set_point", val));
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set lock state URL", e);
        }

        return null;
    }

    public String setFanMode(String deviceId, SwitchState state)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            // Only ON maps to "on"; every other value, null included, sends "auto".
            String val = state == SwitchState.ON ? "on" : "auto";
            sendRequest(getDeviceUrl("thermostats", deviceId), "PUT", buildStringRequest("fan_mode", val));
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set lock state URL", e);
        }

        return null;
    }

    public String setLocked(String deviceId, boolean locked)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            // PUTs {"desired_state":{"locked":true}} or false to the lock's desired_state URL.
            sendRequest(getDeviceUrl("locks", deviceId), "PUT", buildBoolRequest("locked", locked));
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set lock state URL", e);
        }

        return null;
    }

// not supported
    public String getStatus(String deviceId)
    {
        return null;
    }
// not supported
    public String moveCamera(String deviceId, Direction direction)
    {
        return null;
    }

// not supported
    public byte[] getImageBytes(String imageUrl)
    {
        return null;
    }

    /**
     * Sends one request with an optional JSON body and bearer header, fails on any status of 400
     * or above, and handles 401 or 403 like fetchData: one token refresh and one repeat. A null
     * URL returns without sending anything.
     */
    protected void sendRequest(URL url, String method, String data)
            throws AuthException, DeviceUnavailableException, IOException
    {
        if (url == null)
        {
            return;
        }

        // Used only to drain the response body, which is discarded.
        byte[] buffer = new byte[1024 * 1024];
        HttpURLConnection con = null;
        OutputStream outputStream = null;

        try
        {
            Log.i(logTag, "Putting data to URL: " + url);

            con = (HttpURLConnection) url.openConnection();
            con.addRequestProperty("Authorization", "Bearer " + authToken.getAccessToken());

            // Content-Type and output are enabled only when there is a body, so activateScene's
            // POST goes out without one.
            if (data != null)
            {
                con.addRequestProperty("Content-Type", "application/json");
            }

            con.setReadTimeout(45000);
            con.setDoInput(true);
            if (data != null)
            {
                con.setDoOutput(true);
            }
            con.setUseCaches(false);
            // The method must be set before connect, since HttpURLConnection rejects changes after
            // connecting.
            con.setRequestMethod(method);
            con.connect();

            // The body is written as UTF-8 after connect; getResponseCode below completes the
            // exchange.
            if (data != null)
            {
                outputStream = con.getOutputStream();
                outputStream.write(data.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }

            if (con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
            {
                // an error status goes to the refresh below, not to the logging of read errors
                throw new FileNotFoundException(url.toString());
            }

            try
            {
                // The response is read to its end and dropped; only the status code matters to
                // callers.
                InputStream inputStream = con.getInputStream();

                // Read from the input stream...
                int count = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                while (count != -1)
                {
                    // Read from the input stream...
                    count = inputStream.read(buffer);

                    if (count != -1)
                    {
                        // Write to the byte array output stream...
                        bos.write(buffer, 0, count);
                    }
                }
            }
            catch (IOException e)
            {
                // errors while reading the response are only logged
                Log.e(logTag, "Exception from input stream", e);
            }
        }
        catch(FileNotFoundException e)
        {
            // Anything other than a first 401 or 403 becomes DeviceUnavailableException; e.g. a
            // 500, or a 401 during the repeat, both fail here.
            if (con == null || refreshingToken || (con.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED && con.getResponseCode() != HttpURLConnection.HTTP_FORBIDDEN))
            {
                throw new DeviceUnavailableException("Unable to connect to Wink server", e);
            }

            // The refreshed token is stored before repeating, so the stored copy matches the one
            // the repeat will send.
            WinkAuthenticator.refreshToken(authToken);
            store.storeWinkAuth(account.getPlatform(), account.getUsername(), authToken);

            refreshingToken = true;
            // Exactly one repeat with the flag set; finally clears it even when the repeat throws.
            try { sendRequest(url, method, data); } finally { refreshingToken = false; }
        }
        catch (InterruptedIOException e)
        {
            // timed out: the request is dropped
        }
        finally
        {
            // Close and disconnect errors are ignored so they cannot hide the request's outcome.
            if (outputStream != null)
            {
                try { outputStream.close(); } catch(Exception e) { }
            }

            if (con != null)
            {
                try { con.disconnect(); } catch (Exception e) { }
            }
        }
    }

    /**
     * POSTs with no body to the scene's activate URL; a malformed URL is only logged.
     */
    public String activateScene(String sceneId)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            sendRequest(getSceneUrl(sceneId), "POST", null);
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set switch state URL", e);
        }

        return null;
    }

    protected URL getSceneUrl(String sceneId) throws MalformedURLException
    {
        URL url = null;
        // e.g. scene ID "42" gives <api url>/scenes/42/activate; the ID is inserted without
        // encoding.
        String urlString = WinkAuthenticator.getApiUrl() + "/scenes/" + sceneId + "/activate";

        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Malformed url: " + urlString, e);
            throw e;
        }

        return url;
    }

    /**
     * Builds <api url>/<type>/<id>/desired_state, e.g. locks and "7" give /locks/7/desired_state,
     * except that outlets use /outlets/<id> alone.
     */
    protected URL getDeviceUrl(String type, String deviceId) throws MalformedURLException
    {
        URL url = null;
        String urlString;

        // Outlets take the flat buildPoweredRequest body at the device URL itself.
        if (type.equals("outlets"))
        {
            urlString = WinkAuthenticator.getApiUrl() + "/" + type + "/" + deviceId;
        }
        else
        {
            urlString = WinkAuthenticator.getApiUrl() + "/" + type + "/" + deviceId + "/" + "desired_state";
        }

        if (urlString.length() != 0)
        {
            try
            {
                url = new URL(urlString);
            }
            catch (MalformedURLException e)
            {
                Log.e(logTag, "Malformed url: " + urlString, e);
                throw e;
            }
        }

        return url;
    }

    /**
     * Looks up the device under this hub and chooses URL and body by its type; devices that are
     * not found or have another type get no request.
     */
    public String setSwitchState(String deviceId, boolean on)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            String type = "binary_switches";
            DeviceDescriptor deviceDescriptor = store.getDevice(this.hubId, deviceId);
            if (deviceDescriptor != null)
            {
                if (deviceDescriptor.getType() == DeviceType.SWITCH_ON_OFF)
                {
                    if(deviceDescriptor.getKey() != null)
                    {
                        String key = deviceDescriptor.getKey();
                        if(key != null)
                        {
                            // A key such as "abc:outlets" splits into two parts and selects
                            // outlets; "a:b:outlets" has three parts and stays binary_switches.
                            String[] splits = key.split(":");

                            if (splits.length == 2)
                            {
                                if(splits[1].equalsIgnoreCase("outlets"))
                                {
                                    type = "outlets";
                                }
                            }
                        }
                    }

                    // Outlets get {"powered":on} at /outlets/<id>; binary switches get
                    // {"desired_state":{"powered":on}} at their desired_state URL.
                    sendRequest(getDeviceUrl(type, deviceId), "PUT",
                            type.equals("outlets") ? buildPoweredRequest(on) : buildBoolRequest("powered", on));
                }
                else if(deviceDescriptor.getType() == DeviceType.SWITCH_DIMMER)
                {
                    // Dimmers are addressed as light bulbs, with only the power flag set.
                    sendRequest(getDeviceUrl("light_bulbs", deviceId), "PUT", buildBoolRequest("powered", on));
                }
            }
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set switch state URL", e);
        }

        return null;
    }

    /**
     * Turns the thermostat off, or powers it on and sets its mode for COOL and HEAT, as one PUT to
     * its desired_state URL.
     */
    public String setThermostatMode(String thermostatId, ThermostatMode mode)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            URL url = getDeviceUrl("thermostats", thermostatId);
            String json = null;

            // OFF sends only powered false and leaves the mode unchanged.
            if (mode == ThermostatMode.OFF)
            {
                json = buildBoolRequest("powered", false);
            }
            else
            {
                try
                {
                    JSONObject jo = new JSONObject();
                    JSONObject state = new JSONObject();

                    state.put("powered", true);

                    // Modes other than COOL and HEAT send only powered true, with no mode key.
                    if (mode == ThermostatMode.COOL)
                    {
                        state.put("mode", "cool_only");
                    }
                    else if (mode == ThermostatMode.HEAT)
                    {
                        state.put("mode", "heat_only");
                    }

                    jo.put("desired_state", state);
                    json = jo.toString();
                }
                catch (JSONException e)
                {
                    Log.e(logTag, "Unable to create json request", e);
                }
            }

            // json is null only after a JSONException, in which case nothing is sent.
            if (json != null)
            {
                sendRequest(url, "PUT", json);
            }
        }
        catch (MalformedURLException e)
        {
            Log.e(logTag, "Couldn't get set lock state URL", e);
        }

        return null;
    }
}
