package app.device.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import app.camera.client.ConnectionException;
import app.camera.client.ConnectionRegistry;
import app.camera.client.DeviceConnection;
import app.camera.client.ParseException;
import app.device.DeviceGroup;
import app.config.ConfigService;
import app.core.FlagParser;
import app.core.model.Account;
import app.core.model.CameraState;
import app.core.model.ChangeDelaySetting;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceRecord;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.HubDevice;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SecurityState;
import app.core.model.SwitchState;
import app.core.model.Tag;
import app.core.model.ThermostatMode;
import app.core.model.ThermostatState;
import app.core.model.UpdateLevel;
import app.core.model.ValueSensorState;
import app.hub.cache.DeviceBuffer;
import app.hub.cache.DeviceService;
import app.hub.cache.HubCacheRepository;
import app.license.ApiVersion;
import app.license.CapabilityParser;
import app.license.VeraClientRegistry;
import app.license.VeraClient;
import vera.auth.VeraDevice;
import app.license.error.ConfigException;
import app.license.error.SignInException;
import app.license.error.NetworkException;
import app.license.error.SessionException;
import app.license.error.UnsupportedVersionException;
import home.automation.model.Choice;
import home.automation.model.Command;
import home.automation.model.CommandClass;
import home.automation.model.Device;
import home.automation.model.HomeConfig;
import home.automation.model.Job;
import home.automation.model.Room;
import home.automation.model.Scene;
import home.automation.model.Status;
import home.automation.model.SystemState;
import home.automation.model.Task;
import home.automation.model.Variable;
import app.wink.api.AuthException;
import app.wink.api.AuthToken;
import app.wink.api.DeviceUnavailableException;
import app.wink.api.RateLimitException;
import app.wink.api.WinkApiClient;
import app.wink.api.WinkAuthenticator;
import app.wink.api.WinkClientRegistry;
import app.wink.api.WinkDevice;

import com.dorsano.zcastle.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class handles all of the communication with the server and polls for device status
 * changes.
 */
public final class DeviceManager {
    /**
     * This is the refresh interval in minutes to update the device list via API.
     */
    protected static final long DEVICE_REFRESH_MINUTES = TimeUnit.HOURS.toMinutes(6);

    /**
     * This is the delay in milliseconds to delay a retry
     */
    protected static final long RETRY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * This is the TAG to use for log activities
     */
    protected static final String LOG_TAG = DeviceManager.class.getCanonicalName();

    /**
     * This is the listener for updates.
     */
    protected HubCacheRepository hubCacheRepository;

    /**
     * This is the weak reference to the context for this instance
     */
    private WeakReference<Context> contextRef;

    /**
     * This is the weak reference to the resources for this instance
     */
    protected WeakReference<Resources> resourcesRef;

    /**
     * This is the list of devices added to this class that the primary UI thread handles.
     */
    protected final List<DeviceRecord> deviceRegistry = Collections.synchronizedList(new ArrayList<>());

    /**
     * This is the list of accounts used to look up devices.
     */
    protected List<Account> accounts = Collections.synchronizedList(new ArrayList<>());

    /**
     * This is the stored user data per device ID.
     */
    protected Map<String, DataStore> deviceUserData = Collections.synchronizedMap(new HashMap<>());

    /**
     * This is the stored status data per device ID.
     */
    protected Map<String, DataStore> deviceData = Collections.synchronizedMap(new HashMap<>());

    /**
     * This is the last update time per device ID.
     */
    protected Map<String, Long> lastUpdateTimes = Collections.synchronizedMap(new HashMap<>());

    /**
     * This is the cache of the known devices by identifier.
     */
    protected final Map<String, DeviceDescriptor> deviceCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * This is the number of update checks performed.
     */
    protected int updateCount = 0;

    /**
     * This is the flag that a full update was requested.
     */
    protected boolean fullUpdateRequested = false;

    /**
     * This is the current refresh interval in seconds.
     */
    protected int refreshIntervalSeconds = 0;

    /**
     * This is the time after which an update is forced.
     */
    protected long forceUpdateTime = -1L;

    /**
     * This is the time of the last issued command.
     */
    protected long lastCommandTime = -1L;

    /**
     * This is the flag that the alarm mode is on.
     */
    protected boolean alarmModeOn = false;

    /**
     * This is the queue of image requests.
     */
    protected Queue<ImageRequest> imageRequests = new ConcurrentLinkedQueue<>();

    /**
     * This is the queue of command requests.
     */
    protected Queue<CommandRequest> commandQueue = new ConcurrentLinkedQueue<>();

    /**
     * This is the queue of update requests.
     */
    protected Queue<UpdateRequest> updateRequests = new ConcurrentLinkedQueue<>();

    /**
     * This is the flag that demo device is active.
     */
    private boolean demoDeviceActive = false;

    /**
     * This is the retry times for the Wink hubs.
     */
    protected Map<String, Long> retryTimes = Collections.synchronizedMap(new HashMap<>(2));

    /**
     * This is the VeraClient session used to manage the connection.
     */
    protected VeraClientRegistry veraRegistry = new VeraClientRegistry();

    /**
     * This is the Wink client registry used to manage the REST connections.
     */
    protected WinkClientRegistry winkRegistry;

    /**
     * This is the Home Seer connection registry used to manage the REST connections.
     */
    protected ConnectionRegistry homeSeerRegistry;

    /**
     * This is the notification settings used to diplay toast and vibration
     */
    private AppSettings notificationSettings;

    /**
     * This is the demo data file.
     */
    private ConfigService configService;

    /**
     * This is the device router service.
     */
    private DeviceRouter deviceRouter;

    /**
     * This is the thread to update the device list in the background.
     */
    private UpdateThread updateThread;

    /**
     * This is the thread to publish command requests on
     */
    private CommandThread commandThread;

    /**
     * This is the thread to fetch images in the background.
     */
    private ImageFetchThread imageThread;

    /**
     * Main Constructor.
     *
     * @param context     the activity this class is interacting with
     * @param repository  the object the handles getting and setting data
     * @param resources   the resources object for Strings
     * @param appSettings the correct preferences
     * @param cacheDir    the cache directory passed to the Home Seer connection registry
     */
    public DeviceManager(Context context, HubCacheRepository repository,
                         Resources resources, AppSettings appSettings, File cacheDir) {
        // Only weak references to the context and resources are kept. Every later use goes through
        // getContext or getResources and must handle null once they are collected.
        contextRef = new WeakReference<>(context);
        hubCacheRepository = repository;
        notificationSettings = appSettings;
        // Both registries receive this manager while it is still being constructed.
        winkRegistry = new WinkClientRegistry(this);
        homeSeerRegistry = new ConnectionRegistry(this, cacheDir);

        if (resources != null) {
            // resourcesRef must be set before loadDemoData runs, because that method reads the
            // resources through getResources. With null resources, configService stays null.
            resourcesRef = new WeakReference<>(resources);
        }

        configService = loadDemoData();
        // The router receives the demo configuration, possibly null, and all three registries. The
        // worker threads dispatch through it, so it must exist before they start.
        deviceRouter = new DeviceRouter(configService, veraRegistry, winkRegistry,
                homeSeerRegistry);
        updateThread = new UpdateThread();
        // The three worker threads start inside the constructor and run until shutdownDevices
        // clears their flags. Every field they read is assigned above this point.
        updateThread.start();
        commandThread = new CommandThread();
        commandThread.start();
        imageThread = new ImageFetchThread();
        imageThread.start();
    }

    /**
     * This method notifies the listener to delete the device passed in.
     *
     * @param device the device data structure to pass back
     */
    private void deleteDevice(DeviceDescriptor device) {
        // Make sure there is a device
        if (device != null) {
            // Make sure there is a listener
            HubCacheRepository listener = hubCacheRepository;
            // The listener is read into a local once, so the null check and the call use the same
            // instance.
            if (listener != null) {
                // Delete the device
                listener.deleteDevice(device.getType(), device.getServiceId(), device.getNodeId());
            }
        }
    }

    /**
     * This method determines the device type based on the device capabilities
     *
     * @param capabilities the command classes of the device
     * @param deviceType   the device type returned from the /device method
     * @param deviceIndex  the numeric device category
     * @return the device type
     */
    protected static DeviceType resolveDeviceType(Collection<Command> capabilities, String deviceType, int deviceIndex) {
        // The numeric category wins whenever it is one of the listed values; the capability and
        // name checks below run only for other categories. A null result means the device is
        // dropped, because createVeraDevice then returns null.
        DeviceType type;
        // Check the numeric device category
        switch (deviceIndex) {
            case 3:
                type = DeviceType.SWITCH_ON_OFF;
                break;
            case 2:
                type = DeviceType.SWITCH_DIMMER;
                break;
            case 5:
                type = DeviceType.THERMOSTAT;
                break;
            case 16:
                type = DeviceType.SENSOR_HUMIDITY;
                break;
            case 17:
                type = DeviceType.SENSOR_TEMPERATURE;
                break;
            case 18:
                type = DeviceType.SENSOR_LIGHT;
                break;
            case 21:
                type = DeviceType.SENSOR_POWER;
                break;
            case 7:
                type = DeviceType.DOOR_LOCK;
                break;
            case 6:
                type = DeviceType.CAMERA;
                break;
            case 4:
                type = DeviceType.SENSOR_ALARM;
                break;
            default:
                // The fallbacks are tried in order. Any thermostat class beats everything else,
                // and a device reporting both multilevel and binary switch classes becomes a
                // dimmer. Scene controllers are kept out of the name-based thermostat test, the
                // switch tests and the camera test. The thermostat command-class tests are not
                // gated, though, and a scene controller can still become a sensor. Example: an
                // unlisted category with only COMMAND_CLASS_SENSOR_BINARY gives SENSOR_OPEN_CLOSE.
                type = null;
        }
        // Make sure there was not a type resolved
        if (type == null) {
            // There is also not overlap between Thermostats and MultiLevel sensors
            if ((isNotSceneController(deviceType) && deviceType != null && deviceType.contains("HVAC_ZoneThermostat")) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_THERMOSTAT_FAN_MODE) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_THERMOSTAT_FAN_STATE) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_THERMOSTAT_HEATING) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_THERMOSTAT_MODE) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_THERMOSTAT_OPERATING_STATE) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_THERMOSTAT_SETBACK) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_THERMOSTAT_SETPOINT)) {
                // Set the type to thermostat
                type = DeviceType.THERMOSTAT;
            } else if (isNotSceneController(deviceType) && (CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SWITCH_MULTILEVEL) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SWITCH_MULTILEVEL_V2) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SWITCH_TOGGLE_MULTILEVEL))) {
                // Assume that this is simply a dimmer switch
                type = DeviceType.SWITCH_DIMMER;
            } else if (isNotSceneController(deviceType) && (CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SWITCH_BINARY) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SWITCH_TOGGLE_BINARY))) {
                // Assume that this is simply a light switch
                type = DeviceType.SWITCH_ON_OFF;
            } else if (isNotSceneController(deviceType) && deviceType != null && deviceType.contains("DigitalSecurityCamera")) {
                // Set this to camera
                type = DeviceType.CAMERA;
            } else if (CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SENSOR_BINARY)) {
                // Assume that this is simply a binary switch sensor
                type = DeviceType.SENSOR_OPEN_CLOSE;
            } else if (CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SENSOR_MULTILEVEL) ||
                    CapabilityParser.containsType(capabilities, CommandClass.COMMAND_CLASS_SENSOR_MULTILEVEL_V2)) {
                // Assume that this is simply a multi-level switch sensor
                type = DeviceType.SENSOR_MULTI_LEVEL;
            }
        }
        // Return the resolved device type
        return type;
    }

    /**
     * This method gets the context, if it has not been released otherwise
     *
     * @return the context for this app
     */
    private Context getContext() {
        // Initialize the result
        final Context result;

        // Make sure this is a valid reference
        if (contextRef == null) {
            result = null;
        } else {
            // get returns null once the context has been collected, and callers treat that as a
            // reason to skip their work.
            result = contextRef.get();
        }

        // Return the result
        return result;
    }

    /**
     * This method is used to load the demo data file from the application resource and generate
     * the relevant device list.
     *
     * @return the demo data to pass on, null if unable to read the file
     */
    private ConfigService loadDemoData() {
        // Initialize the result
        ConfigService result = null;

        // Read the data file from a resource
        Resources res = getResources();

        // Without resources no demo data can be read, and the demo configuration stays null.
        if (res == null) {
            return null;
        }
        // Initialize the byte array
        byte[] buffer = new byte[5120];
        // Attempt to read the file
        try (InputStream in = res.openRawResource(R.raw.demo_data)) {
            // The raw resource is read in 5120-byte chunks until read returns -1. The stream is
            // closed by try-with-resources, and an IOException leaves the result null.
            int size;
            // Initialize the string builder
            StringBuilder sb = new StringBuilder();
            // Read the file
            while ((size = in.read(buffer)) >= 0) {
                // Append the file contents
                sb.append(new String(buffer, 0, size));
            }
            // Generate the data structure
            result = new ConfigService(sb.toString());
        } catch (IOException iex) {
            // There was an error reading the file
            Log.e(LOG_TAG, "Unable to read data file for demo data", iex);
        }

        // Return the result
        return result;
    }

    /**
     * This method notifies the listener to save the device passed in
     *
     * @param device the device information
     */
    private void saveDevice(DeviceDescriptor device) {
        // Make sure there is a device
        if (device != null) {
            // Make sure there is a listener
            HubCacheRepository listener = hubCacheRepository;
            // The listener is read into a local once, so the null check and the call use the same
            // instance.
            if (listener != null) {
                // Save the device
                listener.saveDevice(device);
            }
        }
    }

    /**
     * This method gets the client session for the device ID passed in
     *
     * @param deviceId the device ID to look up
     * @return the Device Connection for Homeseer
     */
    private DeviceConnection getHomeSeerHub(String deviceId) {
        DeviceConnection connection;

        // A null ID has no connection, so callers get null and skip the hub.
        if (deviceId != null) {
            connection = homeSeerRegistry.getConnection(deviceId);
        } else {
            connection = null;
        }

        return connection;
    }

    /**
     * This method notifies the listener to save the room passed in
     *
     * @param room the room that was updated in the background
     */
    private void saveRoom(HubRoom room) {
        // Make sure there is a room
        if (room != null) {
            // Make sure there is a listener
            HubCacheRepository listener = hubCacheRepository;
            // The listener is read into a local once, so the null check and the call use the same
            // instance.
            if (listener != null) {
                listener.saveRoom(room);
            }
        }
    }

    /**
     * This method gets the resources, if it has not been released otherwise
     *
     * @return the resources or null if released
     */
    private Resources getResources() {
        // Initialize the result
        final Resources result;

        // Make sure this is a valid reference
        if (resourcesRef == null) {
            result = null;
        } else {
            // get returns null once the resources have been collected, and callers treat that as a
            // reason to skip their work.
            result = resourcesRef.get();
        }

        // Return the result
        return result;
    }

    /**
     * This map determines if the command class matches a scene controller command class
     *
     * @param commandClass the current commandClass
     * @return true if the command class is not a Scene Controller, false if it is
     */
    protected static boolean isNotSceneController(String commandClass) {
        // A null device type counts as not a scene controller. The test is a substring match, so
        // any type containing "SceneController" is excluded.
        return !(commandClass != null && commandClass.contains("SceneController"));
    }

    /**
     * Internal task used to push the icon image.
     *
     * @param deviceId the device Identifier
     * @param imageId  the image Identifier
     */
    private void cacheDeviceIcon(String deviceId, String imageId) {
        // Save the command condition
        notifyCommandStart("cacheIcon");
        // Make sure there is a context
        Context context = getContext();
        // Both references must still be available or the icon is not cached. The start marker has
        // already been saved at this point.
        Resources resources = getResources();

        // Make sure there are valid references
        if ((context == null) || (resources == null)) {
            return;
        }

        Log.d(LOG_TAG, "Caching icon for service: " + deviceId + " iamge: " + imageId);

        // Update the device
        deviceRouter.loadIcon(deviceId, imageId);

        // Save the command condition
        notifyCommandFinished("cacheIcon");
    }

    /**
     * This map the text to the correct thermostat mode
     *
     * @param text the text to parse
     * @return the resolved enum or default of OFF
     */
    protected static ThermostatMode parseThermostatMode(String text) {
        // Initialize the result
        final ThermostatMode result;
        // Check the values
        if (text.equalsIgnoreCase("Off")) {
            // Matching ignores case, and text must not be null. Anything unrecognised is logged
            // and mapped to OFF, so an unknown mode looks the same as the thermostat being off.
            result = ThermostatMode.OFF;
        } else if (text.equalsIgnoreCase("HeatOn")) {
            result = ThermostatMode.HEAT;
        } else if (text.equalsIgnoreCase("CoolOn")) {
            result = ThermostatMode.COOL;
        } else if (text.equalsIgnoreCase("AutoChangeOver")) {
            result = ThermostatMode.AUTO;
        } else {
            Log.w("TAG", "Unable to determine thermostat mode from value: " + text);
            result = ThermostatMode.OFF;
        }
        // Return the resolved mode
        return result;
    }

    /**
     * This method updates the devices from the data structure fetched from the API
     *
     * @param allDevices the bypass check to update all devices
     */
    private synchronized void updateDevices(boolean allDevices) {
        // Make sure there is a listener
        if (hubCacheRepository == null) {
            // Set the state update message
            sendUpdateState(UpdateLevel.NOT_UPDATING);
            // Without a repository there is nothing to compare or save. NOT_UPDATING is still
            // broadcast before leaving.
            return;
        }
        // Massage the device list
        List<DeviceDescriptor> storedDevices = hubCacheRepository.getAllDevices();
        // Make sure there are devices
        if (storedDevices == null) {
            // A null device list ends the pass before any hub is contacted and before any
            // update-state broadcast.
            return;
        }
        // Stored devices are indexed by buildIdentifier so the removal pass below can match them
        // against deviceCache keys. Two stored devices with the same identifier collapse into one
        // entry, and the later one wins.
        Map<String, DeviceDescriptor> currentDevices = new HashMap<>(storedDevices.size());
        // Add the stored devices
        for (DeviceDescriptor oldRef : storedDevices) {
            currentDevices.put(oldRef.buildIdentifier(), oldRef);
        }

        // Initialize the device buffer
        DeviceBuffer newDevices = new DeviceBuffer();
        // Initialize the updated device list
        List<DeviceDescriptor> updatedDevices = new ArrayList<>();
        // Initialize the removed device list
        List<DeviceDescriptor> removedDevices = new ArrayList<>();

        // Go through the devices linked to the account
        boolean demoDevice = false;
        // Go through a copy of the registered devices
        for (DeviceRecord device : new ArrayList<>(deviceRegistry)) {
            // Initialize the unique ID
            String hubId = device.getDevice() != null ? device.getDevice().getDeviceId() : null;

            // Check access type
            if (device.getAccess().getUuid().equals("demo-device-info")) {
                // Set the demo device
                demoDevice = true;
            } else if (device.getDevice() != null && device.getDevice().getHubType() != null) {

                // Check the client type
                if (device.getDevice().getHubType().equals("vera")) {
                    // The client is looked up before the try so it can be checked for null inside
                    // it. On a SessionException the stored refresh time is first set to 0, which
                    // makes needsRefresh true, so the refreshDeviceConnection call that follows
                    // always looks the account's hubs up again.
                    VeraClient vc = getVeraSession(hubId);
                    // Catch general exceptions
                    try {
                        boolean fullUpdate = false;

                        // Check force update
                        if (allDevices) {
                            // With allDevices set the timing check is skipped entirely.
                            // shouldUpdateVera does not run, updateCount is not incremented, and a
                            // pending forceUpdateTime stays in place for a later pass.
                            fullUpdate = true;
                        } else {
                            // Check for an amount of time
                            fullUpdate = shouldUpdateVera(hubId);
                        }

                        // A missing client leads to refreshDeviceConnection. That acts only when
                        // needsRefresh finds the stored refresh time missing, zero or older than
                        // DEVICE_REFRESH_MINUTES (6 hours = 360 minutes = 21,600,000 ms).
                        // Otherwise this pass only reports NOT_UPDATING for the hub.
                        if (vc == null) {
                            // Refresh the connection allowing the API handle the retry
                            refreshDeviceConnection(device);
                            // Set the state update
                            sendUpdateState(UpdateLevel.NOT_UPDATING);
                            // Write message to log
                            Log.i(LOG_TAG, "Not Updating, no device connection");
                        } else if (fullUpdate) {
                            // Set the state update for full update
                            sendUpdateState(UpdateLevel.FULL_UPDATE);
                            // A full update fetches the hub configuration and rebuilds its
                            // devices, scenes, rooms and house modes. updateVeraDevices records
                            // the last update time only when a configuration came back, so a null
                            // configuration keeps the hub due for a full update.
                            Log.i(LOG_TAG, "Performing full update");
                            updateVeraDevices(hubId, vc, device, updatedDevices, newDevices);
                        } else {
                            // Indicate that a status update is due
                            sendUpdateState(UpdateLevel.STATE_UPDATE);
                            // updateVeraStatus walks every registered Vera hub, not just this one.
                            // With several Vera hubs, each status-only pass therefore fetches
                            // status from all of them, and the returned devices are re-cached
                            // under their own identifiers.
                            Log.i(LOG_TAG, "Performing status only update");
                            // Update the status message
                            DeviceBuffer status = updateVeraStatus();
                            // Make sure there is a handle
                            if (status != null) {
                                for (DeviceDescriptor ref : status.getDevices()) {
                                    updatedDevices.add(ref);
                                    // Check for caching
                                    this.deviceCache.put(ref.buildIdentifier(), ref);
                                }
                            }
                            // Check for job state change
                            if (this.fullUpdateRequested) {
                                // Indicate that a status update is due
                                Log.i(LOG_TAG, "Job states changed, performing full update");
                                // updateVeraStatus may set fullUpdateRequested while it inspects
                                // job states and pending commands, so a status-only pass can turn
                                // into a full configuration fetch for this hub within the same
                                // call. The flag is cleared only at the end of updateDevices,
                                // after pending commands have been removed.
                                updateVeraDevices(hubId, vc, device, updatedDevices, newDevices);
                            }
                        }
                    } catch (IOException | SAXException | SignInException | ConfigException | ParserConfigurationException ex) {
                        // Write message to log
                        Log.e(LOG_TAG, "Exception occurred getting devices from vera: " + device.getAccess().getUsername(), ex);
                    } catch (SessionException ex) {
                        // Write message to log
                        Log.e(LOG_TAG, "Exception connecting to vera session: " + device.getAccess().getUsername(), ex);
                        // Clear out the refresh time
                        hubCacheRepository.saveDeviceRefreshTime(device.getDevice().getDeviceId(), 0L);
                        // Clear out any connection info and refresh
                        refreshDeviceConnection(device);
                    }
                } else if (device.getDevice().getHubType().equals("wink")) {
                    // Check to see if this is already retrying after a failure
                    if (getRetryTime(hubId) < System.currentTimeMillis()) {
                        // Remove the retry ID
                        retryTimes.put(hubId, -1L);
                        // Catch general exceptions
                        try {
                            // Get a reference to the wink client
                            WinkApiClient wc = getWinkHub(hubId);

                            // Check wink client
                            if (wc == null) {
                                // Refresh the connection allowing the API handle the retry
                                refreshDeviceConnection(device);
                                // Set the state update
                                sendUpdateState(UpdateLevel.NOT_UPDATING);
                                // Write message to log
                                Log.i(LOG_TAG, "Not Updating, no device connection");
                            } else {
                                // Set the state update
                                sendUpdateState(UpdateLevel.FULL_UPDATE);
                                // Write message to log
                                Log.i(LOG_TAG, "Performing full update for Wink Hub ID: " + hubId);
                                // Add the device
                                addWinkDevices(wc, updatedDevices);
                            }
                        } catch (AuthException aex) {
                            // Write message to log
                            Log.e(LOG_TAG, "Exception occurred getting devices from wink: " + device.getAccess().getUsername(), aex);
                        }
                    }
                } else if (device.getDevice().getHubType().equals("homeseer")) {
                    // Get the device connection
                    DeviceConnection dc = getHomeSeerHub(hubId);
                    // Catch possible failure
                    try {
                        // Check the connection
                        if (dc == null) {
                            // Refresh the connection allowing the API handle the retry
                            refreshDeviceConnection(device);
                            // Set the state update
                            sendUpdateState(UpdateLevel.NOT_UPDATING);
                            // Write message to log
                            Log.i(LOG_TAG, "Not Updating, no device connection");
                        } else {
                            // Check for a full update request
                            boolean fullUpdate = false;

                            // Check force update
                            if (allDevices) {
                                // As for Vera, allDevices bypasses needsHomeseerUpdate, so a
                                // pending forced update is not consumed here.
                                fullUpdate = true;
                            } else {
                                // Check for an amount of time
                                fullUpdate = needsHomeseerUpdate(hubId);
                            }
                            // Check if a full upate is due
                            if (fullUpdate) {
                                // Indicate that the full update is due
                                sendUpdateState(UpdateLevel.FULL_UPDATE);
                                // Write message to log
                                Log.i(LOG_TAG, "Performing full update for Homeseer Hub ID: " + hubId);
                                // Update the state change
                                addHomeseerDevices(dc, updatedDevices, newDevices);
                            } else {
                                // Indicate that a status update is due
                                sendUpdateState(UpdateLevel.STATE_UPDATE);
                                // Write message to log
                                Log.i(LOG_TAG, "Performing status update for Homeseer Hub ID: " + hubId);
                                // Update the state change
                                updateHomeseerStates(dc, updatedDevices);
                            }
                        }
                    } catch (IOException ex) {
                        // Write message to log
                        Log.e(LOG_TAG, "Exception occurred getting devices from Homeseer: " + device.getAccess().getUsername(), ex);
                    }
                }
            }
        }

        // Check for demo device
        if (this.demoDeviceActive && demoDevice) {
            // Add the demo devices
            addVeraDevices(configService.getUserData(), "demo-device-info", "demo-device-info",
                    configService.getHouseModes(), updatedDevices, newDevices);
            // Add the new devices
            newDevices.addDevices(updatedDevices);
            // The demo hub only yields devices while demoDeviceActive is set and the demo record
            // is registered. Its data comes from configService on every pass, with no timing check
            // like the real hubs have.
            newDevices.addRemovedDevices(removedDevices);
        }

        // Check all of the devices in the device cache
        List<DeviceRecord> mappings = hubCacheRepository.getDeviceMappings();

        // Initialize the list to remove
        List<String> toRemove = new ArrayList<>(updatedDevices.size());

        // Check the cached devices
        synchronized (deviceCache) {
            // Check the empty condition
            if (!deviceCache.isEmpty()) {
                // Add the list of old device IDs
                for (DeviceDescriptor ref : deviceCache.values()) {
                    // This loop removes from currentDevices every stored device whose identifier
                    // is in deviceCache. Once it ends, currentDevices holds only the stored
                    // devices the cache does not know, and the loop further down queues all of
                    // them for deletion. The whole block runs only when deviceCache is non-empty,
                    // so a pass that has cached nothing yet deletes nothing. deviceCache is never
                    // cleared in this class (clearCaches leaves it alone), so a device cached once
                    // keeps its stored record out of deletion. Example: stored A, B and C with A
                    // and B cached, so C is deleted.
                    toRemove.add(ref.buildIdentifier());
                    currentDevices.remove(ref.buildIdentifier());
                }

                // Go through the list to remove
                for (Map.Entry<String, DeviceDescriptor> d : deviceCache.entrySet()) {
                    // Check if the diffs
                    if (!toRemove.contains(d.getKey())) {
                        // Add to the list to delete
                        removedDevices.add(d.getValue());
                    }
                }
                // Check the count to delete
                for (Map.Entry<String, DeviceDescriptor> dd : currentDevices.entrySet()) {
                    // Add to the list to delete
                    removedDevices.add(dd.getValue());
                }
            }
        }

        // Check the update timing, removing the Wink hubs' pending commands when no update is due
        isUpdateDue();
        // Check for force update
        if (this.fullUpdateRequested) {
            // Go through the list of pending commands
            for (Tag ref : hubCacheRepository.getPendingCommands()) {
                // Remove the pending command
                hubCacheRepository.removePendingCommand(ref.getCategory(), ref.getSource());
            }
        }

        // Add the new devices
        newDevices.addDevices(updatedDevices);
        // Everything gathered in this pass goes into the buffer here. The save loops below persist
        // only devices and rooms whose service ID is the ID of a hub in the repository's device
        // mappings, or the demo hub while it is active. Deletions are not filtered that way, and
        // every removed device is passed to deleteDevice.
        newDevices.addRemovedDevices(removedDevices);

        // Check for demo devices
        List<String> hubIds = new ArrayList<>();
        // Check for demo
        if (this.demoDeviceActive) {
            // Add the demo device identifier
            hubIds.add("demo-device-info");
        }
        // Each mapping must carry a non-null device; its device ID is what the service IDs of the
        // buffered devices and rooms are compared with.
        for (DeviceRecord mapping : mappings) {
            // Add the device
            hubIds.add(mapping.getDevice().getDeviceId());
        }

        // Go through the list of devices to save
        for (DeviceDescriptor device : newDevices.getDevices()) {
            // Check the device
            if (hubIds.contains(device.getServiceId())) {
                // Save the device
                saveDevice(device);
            }
        }

        // Go through the rooms
        for (HubRoom room : newDevices.getRooms()) {
            // Check the device
            if (hubIds.contains(room.getServiceId())) {
                // Update the room
                saveRoom(room);
            }
        }

        // Go through the removed devices
        for (DeviceDescriptor removed : newDevices.getRemovedDevices()) {
            // Notify the listener
            deleteDevice(removed);
        }

        // Save the refresh state
        this.fullUpdateRequested = false;

        // Set the state update message
        sendUpdateState(UpdateLevel.NOT_UPDATING);
    }

    /**
     * This method gets the VeraClient client from the device ID
     *
     * @param deviceId the device ID to look up
     * @return the client if found, otherwise null
     */
    private VeraClient getVeraSession(String deviceId) {
        // Initialize the result
        final VeraClient result;
        // Make sure this is not demo device
        if (deviceId == null) {
            // A null ID has no session. For the demo ID the demo configuration is returned only
            // while the demo is active, and it is null when no resources were available at
            // construction.
            result = null;
        } else if (deviceId.equals("demo-device-info")) {
            // Check to see that the demo device is active
            result = demoDeviceActive ? configService : null;
        } else {
            // Get the deviceAddress client associated with the deviceAddress
            result = veraRegistry.find(deviceId);
        }

        // Return the client managing the deviceAddress connection
        return result;
    }

    /**
     * This method sets the device to value passed in
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the value
     * @param deviceValue the device value to set, 1 is on 0 is off
     */
    private void setDeviceValue(String deviceId, String serviceId, String deviceValue) {
        // Save the command condition
        notifyCommandStart("setDeviceValue");

        // Both references are needed for the toast text. If either has been collected, the command
        // returns here without being sent and before notifyCommandFinished.
        Context ctx = getContext();
        Resources res = getResources();
        if (ctx == null || res == null) {
            return;
        }
        // The success toast is skipped when the label equals serviceId, which is also what
        // getDeviceLabel returns when no stored device is found.
        try {
            // Log the debug method
            Log.d(LOG_TAG, "Setting device: " + serviceId + " to value: " + deviceValue);

            // Invoke the command
            String value = deviceRouter.invokeRemoteAction(deviceId, serviceId, deviceValue);
            // Update the value
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, value));

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Check the device switcher versus name
                if (!serviceId.equals(name)) {
                    // Write out the toast message
                    showToast(ctx, String.format(res.getString(R.string.value_success), name,
                            String.valueOf(deviceValue)));
                }
            }
            // Check for result message
            if (notificationSettings.isVibrateOnSuccess()) {
                // Vibrate twice
                vibrateTwice(ctx);
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.value_fail), name,
                        deviceValue));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set value (" + deviceId + "/" + serviceId + "): " + deviceValue, ex);
        }

        // Save the command condition
        notifyCommandFinished("setDeviceValue");
    }

    /**
     * This method fetches the image passed in and saves it
     *
     * @param deviceId the device
     * @param imageId the image id to get
     */
    private void fetchImage(String deviceId, String imageId) {
        // Check for device
        try {
            // Invoke the command
            byte[] bytes = deviceRouter.fetchBytes(deviceId, imageId);
            // Check for bytes
            if (bytes != null) {
                // Save the image
                hubCacheRepository.saveImage(deviceId, imageId, bytes);
            }
        } catch (IOException ex) {
            // Check for fail message
            if (notificationSettings.isToastOnFail()) {
                // Write the log message
                String text = "Unable to get image (" + getDisplayName(deviceId, imageId) + ")";
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to get image (" + deviceId + "/" + imageId + ")", ex);
        } catch (SessionException lex) {
            // Get the name
            String name = getDisplayName(deviceId, imageId);
            // Check for fail message
            if (notificationSettings.isToastOnFail()) {
                // Write the log message
                String text = "Session Connection failure, unable to get image (" + name + ")";
            }
            // Write out the error
            Log.e(LOG_TAG, "Session Connection failure, unable to get image (" + deviceId + "/" + imageId + ")", lex);
            // Refresh the connection
            hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
        } catch (SignInException ex) {
            // Get the name
            String name = getDisplayName(deviceId, imageId);
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Write the log message
                String text = "Authentication failure, unable to get image (" + name + ")";
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to get image (" + deviceId + "/" + imageId + ")", ex);
        } catch (ConfigException ex) {
            // Get the name
            String name = getDisplayName(deviceId, imageId);
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Write the log message
                String text = "Connection failure, unable to get image (" + name + ")";
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to get image (" + deviceId + "/" + imageId + ")", ex);
        }
    }

    /**
     * This method handles moving a camera along the pan / tilt / zoom axis. The direction
     * passed in applies directly to the destination of the command sent by the API.
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID of the camera to move
     */
    private void moveCameraDown(String deviceId, String serviceId) {
        // Save the command condition
        notifyCommandStart("moveCameraDown");

        // Get the context and resources
        Context ctx = getContext();
        // All four camera moves share this layout. Both references are needed for failure toasts,
        // and the returned state is saved as a pending command. A SessionException also sets the
        // hub's refresh time to 0, so the next refreshDeviceConnection for that hub looks it up
        // again.
        Resources res = getResources();

        // Make sure there are valid references
        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Get the new camera state
            String result = deviceRouter.moveDown(deviceId, serviceId);
            // Set the state of the camera
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.camera_move_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to move camera down (" + deviceId + "/" + serviceId + ")", ex);
        } catch (SignInException | ConfigException | SessionException fex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.switch_auth_fail), name, "Down"));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to move camera (" + deviceId + "/" + serviceId + "): Down", fex);

            // Check for a connection exception
            if (fex instanceof SessionException) {
                // Refresh the connection
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("moveCameraDown");
    }

    /**
     * This method gets the Wink client known by the deviceAddress ID passed in.
     *
     * @param deviceId te deviceAddress ID to look up
     * @return the client or null if not found
     */
    private WinkApiClient getWinkHub(String deviceId) {
        // Initialize the result
        final WinkApiClient result;

        // Check the deviceAddress
        if (deviceId != null) {
            // Get the deviceAddress
            result = winkRegistry.getClient(deviceId);
        } else {
            // Indicate no client to return
            result = null;
        }

        // Return the result
        return result;
    }

    /**
     * This method handles moving a camera along the pan / tilt / zoom axis. The direction
     * passed in applies directly to the destination of the command sent by the API.
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID of the camera to move
     */
    private void moveCameraLeft(String deviceId, String serviceId) {
        // Save the command condition
        notifyCommandStart("moveCameraLeft");

        // Get the context and resources
        Context ctx = getContext();
        Resources res = getResources();
        // Make sure there are valid references
        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Get the new camera state
            String result = deviceRouter.moveLeft(deviceId, serviceId);
            // Set the state of the camera
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.camera_move_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to move camera (" + deviceId + "/" + serviceId + "): Left", ex);
        } catch (SignInException | ConfigException | SessionException fex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.switch_auth_fail), name, "Left"));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to move camera (" + deviceId + "/" + serviceId + "): Left", fex);

            // Check for a connection exception
            if (fex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("moveCameraLeft");
    }

    /**
     * This method handles moving a camera along the pan / tilt / zoom axis. The direction
     * passed in applies directly to the destination of the command sent by the API.
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID of the camera to move
     */
    private void moveCameraRight(String deviceId, String serviceId) {
        // Save the command condition
        notifyCommandStart("moveCameraRight");

        // Save the context and resources
        Context ctx = getContext();
        Resources res = getResources();
        // Make sure there are valid references
        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Get the new camera state
            String result = deviceRouter.moveRight(deviceId, serviceId);
            // Set the state of the camera
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.camera_move_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to move camera (" + deviceId + "/" + serviceId + "): Right", ex);
        } catch (SignInException | ConfigException | SessionException fex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.generic_auth_fail), name, "Right"));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to move camera (" + deviceId + "/" + serviceId + "): Right", fex);

            // Check for a connection exception
            if (fex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("moveCameraRight");
    }

    /**
     * This method is to determine when to give the API a retry opportunity
     *
     * @param deviceId the deviceAddress ID to look up
     * @return a UTC timestamp for when the next attempt should be made.
     */
    private Long getRetryTime(String deviceId) {
        // Initialize the result
        final Long result;

        // Get the result time
        Long retryTime = retryTimes.get(deviceId);
        // Check the retry time
        if ((retryTime == null) || (retryTime <= -1)) {
            // -1 means no retry is pending. It is below any current time, so the Wink branch of
            // updateDevices goes ahead. A stored time T holds the hub back until T +
            // RETRY_DELAY_MILLIS, for example T = 1,000,000 ms until 1,060,000 ms. updateDevices
            // writes -1 back before each attempt.
            result = -1L;
        } else {
            result = retryTime + RETRY_DELAY_MILLIS;
        }

        // Return the retry time
        return result;
    }

    /**
     * This method handles moving a camera along the pan / tilt / zoom axis. The direction
     * passed in applies directly to the destination of the command sent by the API.
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID of the camera to move
     */
    private void moveCameraUp(String deviceId, String serviceId) {
        // Save the command condition
        notifyCommandStart("moveCameraUp");

        // Save the context and resources
        Context ctx = getContext();
        Resources res = getResources();
        // Make sure there are valid references
        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Get the new camera state
            String result = deviceRouter.moveUp(deviceId, serviceId);
            // Set the state of the camera
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.camera_move_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to move camera (" + deviceId + "/" + serviceId + "): Up", ex);
        } catch (SignInException | ConfigException | SessionException fex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.switch_auth_fail), name, "Up"));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to move camera (" + deviceId + "/" + serviceId + "): Up", fex);

            // Check for a connection exception
            if (fex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("moveCameraUp");
    }

    /**
     * This method runs the scene ID passed in
     *
     * @param deviceId the deviceAddress for the Vera/Wink unit
     * @param serviceId the device ID of the scene to run
     * @param updatePage update the page after the run is started
     */
    private void runScene(String deviceId, String serviceId, boolean updatePage) {
        // Get the context
        Context ctx = getContext();
        // Context and resources are checked before the start marker. With updatePage false no
        // marker is saved at all, so such scene runs leave Tag.COMMAND and lastCommandTime
        // unchanged.
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }
        // Check for page update
        if (updatePage) {
            // Save the command condition
            notifyCommandStart("runScene");
        }
        // Catch general exceptions
        try {
            // Launch the scene
            deviceRouter.runScene(deviceId, serviceId);

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Write out the toast message
                String name = getSceneName(deviceId, serviceId);
                // Show the alert
                showToast(ctx, String.format(res.getString(R.string.scene_success), name));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnSuccess()) {
                // Vibrate twice
                vibrateTwice(ctx);
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Write out the toast message
                String name = getSceneName(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.scene_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to run scene (" + deviceId + "/" + serviceId + ")", ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Write out the toast message
                String name = getSceneName(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.scene_auth_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to run scene (" + deviceId + "/" + serviceId + ")", ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Check for page update
        if (updatePage) {
            // Save the command condition
            notifyCommandFinished("runScene");
        }
    }

    /**
     * This method sets the sensor/device ID passed in to value passed in
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param deviceValue the value to set (0 - 100)
     */
    private void setDimmerState(String deviceId, String serviceId, int deviceValue) {
        // Save the command condition
        notifyCommandStart("setDimmerState");

        // Failure toasts need both references, so with either one collected the level is not sent
        // at all.
        Context ctx = getContext();
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Log the debug method
            Log.d(LOG_TAG, "Setting device: " + serviceId + " to value: " + deviceValue);

            // Invoke the command
            String response = deviceRouter.setDimLevel(deviceId, serviceId, deviceValue);
            // Update the value
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, response));

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.dimmer_success), name,
                        String.valueOf(deviceValue)));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnSuccess()) {
                // Vibrate twice
                vibrateTwice(ctx);
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.dimmer_fail), name,
                        String.valueOf(deviceValue)));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set dimmer state (" + deviceId + "/" + serviceId + "): " + deviceValue, ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.dimmer_auth_fail), name,
                        String.valueOf(deviceValue)));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set dimmer state (" + deviceId + "/" + serviceId + "): " + deviceValue, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setDimmerState");
    }

    /**
     * This method sets the thermostat cool set point to temp passed in
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param temperature the temperature to set
     */
    private void setHvacCoolSetPoint(String deviceId, String serviceId, int temperature) {
        // Save the command condition
        notifyCommandStart("setHvacCoolSetPoint");

        // Get the context and resources
        Context ctx = getContext();
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Get the new thermostat state
            String result = deviceRouter.setCoolSetpoint(deviceId, serviceId, temperature);
            // Set the device state
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.hvac_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set cool setpoint on thermostat (" + deviceId + "/" + serviceId + "): " + temperature, ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.generic_auth_fail), name,
                        String.valueOf(temperature)));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set cool setpoint (" + deviceId + "/" + serviceId + "): " + temperature, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setHvacCoolSetPoint");
    }

    /**
     * This method sets the thermostat fan mode (turned on/off)
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param value the value to set
     */
    private void setHvacFanMode(String deviceId, String serviceId, SwitchState value) {
        // Save the command condition
        notifyCommandStart("setHvacFanMode");

        // Get the context and resources
        Context ctx = getContext();
        // Fan and thermostat mode changes show the enum value in their success toast and do not
        // vibrate on success.
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Write out the message
            String result = deviceRouter.setFanMode(deviceId, serviceId, value);

            // Save the state
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.hvac_success), name, value));
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.hvac_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set fan mode on thermostat (" + deviceId + "/" + serviceId + "): " + value, ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.generic_auth_fail), name, value));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set fan mode (" + deviceId + "/" + serviceId + "): " + value, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setHvacFanMode");
    }

    /**
     * This method sets the thermostat heat point to temp passed in
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param temperature the temperature to set
     */
    private void setHvacHeatSetpoint(String deviceId, String serviceId, int temperature) {
        // Save the command condition
        notifyCommandStart("setHvacHeatSetpoint");

        // Get the context and resources
        Context ctx = getContext();
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Get the new thermostat state
            String result = deviceRouter.setHeatSetpoint(deviceId, serviceId, temperature);

            // Set the device state
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.hvac_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set heat setpoint on thermostat (" + deviceId + "/" + serviceId + "): " + temperature, ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.generic_auth_fail), name,
                        String.valueOf(temperature)));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set heat setpoint (" + deviceId + "/" + serviceId + "): " + temperature, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setHvacHeatSetpoint");
    }

    /**
     * This method sets the thermostat mode (cool/heat)
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param value the value to set
     */
    private void setHvacThermoMode(String deviceId, String serviceId, ThermostatMode value) {
        // Save the command condition
        notifyCommandStart("setHvacThermoMode");

        // Save the context and resources
        Context ctx = getContext();
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Write out the message
            String result = deviceRouter.setHvacMode(deviceId, serviceId, value);

            // Save the state
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.hvac_success), name, value));
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.hvac_fail), name));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set mode on thermostat (" + deviceId + "/" + serviceId + "): " + value, ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.generic_auth_fail), name, value));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set thermostat mode (" + deviceId + "/" + serviceId + "): " + value, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setHvacThermoMode");
    }

    /**
     * This method sets the door lock state to the lock boolean value passed in
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param lock the lock state
     */
    private void setLocked(String deviceId, String serviceId, boolean lock) {
        // Save the command condition
        notifyCommandStart("setLocked");

        // Get the resources and context
        Context ctx = getContext();
        // The lock state shows as "Locked" or "Unlocked" on success, but as true or false in
        // failure toasts.
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Get the new lock state
            String result = deviceRouter.setLocked(deviceId, serviceId, lock);

            // Set the device state
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Format the lock state as a string
                String state = lock ? "Locked" : "Unlocked";
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.lock_success), name, state));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnSuccess()) {
                // Vibrate twice
                vibrateTwice(ctx);
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.lock_failed), name,
                        String.valueOf(lock)));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set lock state (" + deviceId + "/" + serviceId + "): " + lock, ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.lock_auth_fail), name,
                        String.valueOf(lock)));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set lock state (" + deviceId + "/" + serviceId + "): " + lock, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setLocked");
    }

    /**
     * This method sets the mode ID to active for the Vera unit. This would essentially trigger
     * the mode.
     *
     * @param deviceId  the deviceAddress for the Vera unit
     * @param serviceId the device ID of the mode
     */
    private void setModeActive(String deviceId, String serviceId) {
        // Save the command condition
        notifyCommandStart("setModeActive");

        // Get the resources and context
        Context ctx = getContext();
        // A successful activation also moves forceUpdateTime forward, so the first timing check
        // after that moment forces a full update.
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Activate the mode
            String result = deviceRouter.setHouseMode(deviceId, serviceId);

            // Set the forced update to give vera time to perform the tasks
            this.forceUpdateTime = System.currentTimeMillis() + refreshIntervalSeconds + 3000L;

            // Save the state
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Write out the toast message
                String name = getModeName(deviceId, serviceId);
                // Show the alert
                showToast(ctx, String.format(res.getString(R.string.mode_success), name));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnSuccess()) {
                // Vibrate twice
                vibrateTwice(ctx);
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Write out the toast message
                String name = getModeName(deviceId, serviceId);
                // Show the alert
                showToast(ctx, String.format(res.getString(R.string.mode_fail), name));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to activate mode (" + deviceId + "/" + serviceId + ")", ex);
        } catch (SignInException | ConfigException | SessionException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Write out the toast message
                String name = getModeName(deviceId, serviceId);
                // Show the alert
                showToast(ctx, String.format(res.getString(R.string.mode_auth_fail), name));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to activate mode (" + deviceId + "/" + serviceId + ")", ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setModeActive");
    }

    /**
     * This method sets the security sensor device state
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param armed if true the sensor is arm, disarm if false.
     */
    private void setSensorState(String deviceId, String serviceId, boolean armed) {
        // Get the context and resources
        Context ctx = getContext();
        // Unlike the other commands, this one saves no start marker and no pending command. On
        // success it sets the hub's last update time to 0, which makes the next shouldUpdateVera
        // check for a hub with stored data a full update.
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Set the sensor state
        String sensorState = res.getString(armed ? R.string.sensor_armed : R.string.sensor_disarmed);
        // Catch general exceptions
        try {
            // Set the armed state
            deviceRouter.setArmed(deviceId, serviceId, armed);
            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.sensor_success), name,
                        sensorState));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnSuccess()) {
                // Vibrate twice
                vibrateTwice(ctx);
            }
            // Force the update
            lastUpdateTimes.put(deviceId, 0L);
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.sensor_fail), name, sensorState));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set sensor state (" + deviceId + "/" + serviceId + "): " + sensorState, ex);
        } catch (SignInException | ConfigException | SessionException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.generic_auth_fail), name,
                        sensorState));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set sensor state (" + deviceId + "/" + serviceId + "): " + sensorState, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }
    }

    /**
     * This method sets the switch state
     *
     * @param deviceId the deviceAddress for the Vera unit
     * @param serviceId the device ID to set the level
     * @param value the value to set
     */
    private void setSwitchState(String deviceId, String serviceId, boolean value) {
        // Save the command condition
        notifyCommandStart("setSwitchState");

        // Grab the state from the value
        String state = value ? "1" : "0";

        // Get the resources and context
        Context ctx = getContext();
        // "1" or "0" is what failure toasts and logs show; only the success toast switches to "On"
        // or "Off".
        Resources res = getResources();

        if ((ctx == null) || (res == null)) {
            return;
        }

        // Catch general exceptions
        try {
            // Set the switch
            String result = deviceRouter.setPower(deviceId, serviceId, value);
            // Update the state
            hubCacheRepository.savePendingCommand(new Tag(deviceId, serviceId, result));

            // Check for success message
            if (notificationSettings.isToastOnSuccess()) {
                // Format the state for the toast
                state = value ? "On" : "Off";
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.switch_success), name, state));
            }
            // Check for result message
            if (notificationSettings.isVibrateOnSuccess()) {
                // Vibrate twice
                vibrateTwice(ctx);
            }
        } catch (IOException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.switch_failed), name, state));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Unable to set switch state (" + deviceId + "/" + serviceId + "): " + state, ex);
        } catch (SignInException | ConfigException | SessionException | AuthException |
                DeviceUnavailableException ex) {
            // Check for failure message
            if (notificationSettings.isToastOnFail()) {
                // Get the device name
                String name = getDeviceLabel(deviceId, serviceId);
                // Write out the toast message
                showToast(ctx, String.format(res.getString(R.string.switch_auth_fail), name, state));
            }
            // Check for fail message
            if (notificationSettings.isVibrateOnFail()) {
                // Vibrate once
                vibrateOnce(ctx);
            }
            // Write out the error
            Log.e(LOG_TAG, "Authentication failure, unable to set switch state (" + deviceId + "/" + serviceId + "): " + state, ex);

            // Check for a connection exception
            if (ex instanceof SessionException) {
                // Clear out the refresh time
                hubCacheRepository.saveDeviceRefreshTime(deviceId, 0L);
            }
        }

        // Save the command condition
        notifyCommandFinished("setSwitchState");
    }

    /**
     * Adds a device to the update queue
     *
     * @param updateRequest the update request.
     */
    private void enqueueUpdate(UpdateRequest updateRequest) {
        // Make sure the queue is empty
        if (updateRequests.isEmpty()) {
            // Add the deviceAddress
            updateRequests.offer(updateRequest);
        }
    }

    /**
     * Adds an image request to the image queue
     *
     * @param imageRequest the image request to submit to the queue.
     */
    private void enqueueImageRequest(ImageRequest imageRequest) {
        // Initialize found
        boolean found = false;

        // Search to see if the image is already in the list
        for (ImageRequest queued : imageRequests) {
            // Check for a match
            if (imageRequest.equals(queued)) {
                // Set the flag
                found = true;
            }
        }
        // Make sure the request is not queued already
        if (!found) {
            // Add the request
            imageRequests.offer(imageRequest);
        }
    }

    /**
     * This method clears out all the device lookup caches
     */
    public void clearCaches() {
        // Clear the caches
        deviceUserData.clear();
        // deviceCache and the registries are left untouched. Clearing lastUpdateTimes makes
        // shouldUpdateVera and needsHomeseerUpdate report a full update for every hub on the next
        // pass.
        this.deviceData.clear();
        this.lastUpdateTimes.clear();
    }

    /**
     * This method requests a full update on the next refresh
     */
    public void requestFullUpdate() {
        // Set the full update flag
        this.fullUpdateRequested = true;
    }

    /**
     * This method queues up a run scene request
     *
     * @param deviceId the deviceAddress for the device
     * @param serviceId the device ID to search
     * @param updatePage update the page after the run is started
     */
    public void queueRunScene(String deviceId, String serviceId, boolean updatePage) {
        // Initialize the command payload
        DeviceValue payload = new BooleanValue(updatePage);
        // Create the request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.RUN_SCENE, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method creates a device from the deviceAddress information passed in.
     *
     * @param deviceId the deviceAddress that contains the device
     * @param input        the device deviceAddress passed in
     * @return the device created
     */
    protected DeviceDescriptor createVeraDevice(String deviceId, Device input) {
        // Initialize the result
        DeviceDescriptor result = null;

        // Check the deviceAddress
        if (input != null) {
            // Create the device
            DeviceDescriptor created = new DeviceDescriptor(deviceId, input.getId(), input.getName(), input.getRoom());

            // Resolve the device type
            DeviceType type = resolveDeviceType(input.getCapabilities(), input.getDeviceType(),
                    input.getCategory());
            // Check the result
            if (type != null) {
                // Update the device type
                created.setType(type);
                // Resolve the device state
                DeviceState newState = parseDeviceState(type, input.getVariables());
                // Make sure there is a state
                if (newState != null) {
                    // Set the device state
                    created.setState(newState);
                }
                // A device is produced only when a type resolved. A null state leaves the
                // descriptor's own default state in place.
                result = created;
            } else {
                // Write out the resolved type
                Log.v(LOG_TAG, "Unable to determine device type for device: " + input);
                // The verbose log lists the type and capabilities of each dropped device, to show
                // why resolveDeviceType found no match.
                Log.v(LOG_TAG, "Unable to determine device type for device: " + input + ", deviceType: " + input.getDeviceType() + ", capabilities: " + CapabilityParser.joinCapabilities(input.getCapabilities()));
            }
        }

        // Return the resolved device
        return result;
    }

    /**
     * The method used to update the main UI
     *
     * @param level the state update message
     */
    protected void sendUpdateState(UpdateLevel level) {
        // Make sure there is a context
        Context context = getContext();
        // Nothing is broadcast once the context has been collected.
        if (context == null) {
            return;
        }

        // Write out the intent
        Intent intent = new Intent();
        // Receivers match on the canonical name of UpdateLevel as the action and read the level
        // from the "UPDATE_STATE" extra as its enum name, for example "FULL_UPDATE".
        intent.setAction(UpdateLevel.class.getCanonicalName());
        intent.putExtra("UPDATE_STATE", level.name());

        // Send the intent
        context.sendBroadcast(intent);
    }

    /**
     * This method creates a device from the deviceAddress information passed in.
     *
     * @param deviceId the deviceAddress that contains the device
     * @param input        the device deviceAddress passed in
     * @return the device created
     */
    protected DeviceDescriptor createSceneDevice(String deviceId, Scene input) {
        // Initialize the result
        final DeviceDescriptor result;

        // Check the deviceAddress
        if (input != null) {
            // Create the device
            result = new DeviceDescriptor(deviceId, input.getId(), input.getName(), input.getRoom());
            // Set the main type
            result.setType(DeviceType.SCENE);
        } else {
            // A null scene yields null, which addVeraDevices skips.
            result = null;
        }

        // Return the device
        return result;
    }

    /**
     * This method adds a listener for the states changed
     *
     * @param hubCacheRepository the listener to set
     */
    public void setListener(HubCacheRepository hubCacheRepository) {
        // Initialize the listener
        this.hubCacheRepository = hubCacheRepository;
    }

    /**
     * This method creates a device from the deviceAddress information passed in.
     *
     * @param deviceId the deviceAddress that contains the device
     * @param choice the choice to create a device from
     * @return the device created
     */
    protected DeviceDescriptor createModeDevice(String deviceId, Choice choice) {
        // Initialize the result
        final DeviceDescriptor result;

        // Check the deviceAddress
        if (choice != null) {
            // Create the device
            result = new DeviceDescriptor(deviceId, String.valueOf(choice.getId()), choice.getName(), null);
            // Set the main type
            result.setType(DeviceType.MODE);
        } else {
            // A null choice yields null, which addVeraDevices skips.
            result = null;
        }

        // Return the device
        return result;
    }

    /**
     * This method submits a device value to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param setPoint the device level to alter
     */
    public void queueDeviceValue(String deviceId, String serviceId, String setPoint) {
        // Initialize the command payload
        DeviceValue payload = new StringValue(setPoint);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId,
                CommandRequest.CommandKind.DEVICE_VALUE, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method creates a room from the data structure passed in.
     *
     * @param deviceId the deviceAddress that contains the room
     * @param room the room to convert from
     * @return the room created
     */
    protected HubRoom createRoom(String deviceId, Room room) {
        // Initialize the result
        final HubRoom result;

        // Look up prior room
        HubRoom stored = hubCacheRepository.getOrFetchRoom(deviceId, room.getId());

        // Initialize the ID
        final Long id;

        // Check for instance
        if (stored == null) {
            // Indicate no instance
            id = null;
        } else {
            // Set prior ID
            id = stored.getId();
        }

        // Create the result
        result = new HubRoom(id, deviceId, room.getId(), room.getName());

        // Return the created room
        return result;
    }

    /**
     * This method sets the dimmer state of the switch dimmer
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param setPoint the device level to alter
     */
    public void queueDimmerState(String deviceId, String serviceId, int setPoint) {
        // Initialize the command payload
        DeviceValue payload = new IntValue(setPoint);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.DIMMER_STATE, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method forces an update immediately
     */
    public void scheduleImmediateUpdate() {
        // Set the next schedule to now
        this.forceUpdateTime = 1L;
    }

    /**
     * This method removes a device
     *
     * @param device the device to remove
     */
    public void removeDevice(DeviceRecord device) {
        // Check for device
        if (deviceRegistry.contains(device)) {
            // Remove the device
            deviceRegistry.remove(device);

            // Check for demo mode
            if (!device.getAccess().getUuid().equals("demo-device-info")) {
                // For a non-demo record, device.getDevice() and its hub type must be non-null
                // here. Each known hub type returns straight after unregistering, so
                // demoDeviceActive is cleared only when the demo record is removed or when the hub
                // type matches none of the three.
                if (device.getDevice().getHubType().equals("vera")) {
                    // Disconnect the deviceAddress
                    HubDevice hubDevice = device.getDevice();
                    this.veraRegistry.unregister(hubDevice.toVeraDeviceData());
                    return;
                } else if (device.getDevice().getHubType().equals("wink")) {
                    // Disconnect the deviceAddress
                    HubDevice hubDevice = device.getDevice();
                    this.winkRegistry.unregisterDevice(hubDevice);
                    return;
                } else if (device.getDevice().getHubType().equals("homeseer")) {
                    // Disconnect the deviceAddress
                    HubDevice hubDevice = device.getDevice();
                    this.homeSeerRegistry.removeConnection(hubDevice);
                    return;
                }
            }
            // Remove the demo reference
            demoDeviceActive = false;
        }
    }

    /**
     * This method submits a cool temperature to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param setPoint the device level to alter
     */
    public void queueHvacCoolTemp(String deviceId, String serviceId, int setPoint) {
        // Initialize the command payload
        DeviceValue payload = new IntValue(setPoint);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId,
                CommandRequest.CommandKind.HVAC_COOL_TEMP, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method connects a device to the device list
     *
     * @param device the device associated with the API
     * @throws AuthException       error occurred authenticating API connection
     * @throws RateLimitException error occurred accessing resource before retry time elapsed
     */
    public void addDevice(DeviceRecord device) throws AuthException, RateLimitException {
        // Make sure the master list contains the device
        synchronized (deviceRegistry) {
            // Check the device
            if (!deviceRegistry.contains(device)) {
                // Add the device
                deviceRegistry.add(device);
            }
        }
        // Check the device deviceAddress
        boolean localOnly = device.getAccess().isLocalOnly();
        // Check to see that there is a device that is not the demo device
        if ((device.getDevice() != null) && (device.getDevice().getHubType() != null)
                && !device.getAccess().getUuid().equals("demo-device-info")) {
            // Check the connection type
            if (device.getDevice().getHubType().equals("wink")) {
                // Add the deviceAddress
                this.winkRegistry.registerDevice(device.getAccess(), device.getDevice());
                // Every registered hub returns before the last statement. demoDeviceActive is
                // therefore set for the demo record, and also for any record whose hub or hub type
                // is missing or is not "wink", "vera" or "homeseer".
                return;
            } else if (device.getDevice().getHubType().equals("vera")) {
                // Add the device
                this.veraRegistry.register(ApiVersion.UI6, device.getAccess().getUsername(),
                        device.getAccess().getPassword(), device.getDevice().toVeraDeviceData(),
                        localOnly, device.getAccess().isManualDefined(),
                        notificationSettings.getLocalTimeoutSecs() * 1000,
                        notificationSettings.getRemoteTimeoutSecs() * 1000, device.getAccess().isActive());
                // ApiVersion.UI6 is used for every Vera hub. The timeout settings are in seconds
                // and are passed on in milliseconds, for example 10 becomes 10000. localOnly is
                // taken from the account as is here, whereas findVeraDevices also requires Wi-Fi.
                return;
            } else if (device.getDevice().getHubType().equals("homeseer")) {
                // Add the deviceAddress
                this.homeSeerRegistry.addConnection(device.getDevice().toHomeseerDevice(),
                        device.getAccess(), device.getDevice());
                return;
            }
        }
        // Set the flag to read the demo device data file.
        this.demoDeviceActive = true;
    }

    /**
     * This method submits a fan mode to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param setPoint the device level to alter
     */
    public void queueHvacFan(String deviceId, String serviceId, SwitchState setPoint) {
        // Initialize the command payload
        DeviceValue payload = new SwitchStateValue(setPoint);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.HVAC_FAN, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method forces an immediate update and updates all Vera connections
     */
    public void startVeraPolling() {
        // Set the next schedule to now
        this.forceUpdateTime = 1L;
        // Update all of the connections
        this.veraRegistry.updateAll(true);
    }

    /**
     * This method submits a heat temperature to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param setPoint the device level to alter
     */
    public void queueHvacHeatTemp(String deviceId, String serviceId, int setPoint) {
        // Initialize the command payload
        DeviceValue payload = new IntValue(setPoint);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.HVAC_HEAT_TEMP, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method updates the hubId device list from the Homeseer client passed in.
     *
     * @param client     the Homeseer client containing the devices
     * @param updatedDevices the list of updated devices to add to
     * @param newDevices the buffer to add the results to
     * @throws IOException         error occurred writing to IO
     */
    protected void addHomeseerDevices(DeviceConnection client, List<DeviceDescriptor> updatedDevices, DeviceBuffer newDevices)
            throws IOException {
        // Initialize the devices
        List<DeviceDescriptor> devices = new ArrayList<>();
        // Get the device group
        DeviceGroup result = client.fetchAllDevices();
        // Save the result
        if (result != null) {
            // Get the hubId deviceAddress
            HubDevice hubDevice = client.getDeviceInfo();
            // Check the deviceAddress
            if ((hubDevice != null) && (hubDevice.getDeviceId() != null)) {
                // Set the last update time
                this.lastUpdateTimes.put(hubDevice.getDeviceId(), System.currentTimeMillis());
            }
            // Check the fresh results
            if (result.getRooms() != null) {
                // Add the rooms
                for (HubRoom room : result.getRooms()) {
                    // Rooms go into the buffer unfiltered; updateDevices saves only those whose
                    // service ID belongs to a mapped hub.
                    newDevices.addRoom(room);
                }
            }

            // Check for devices
            List<DeviceDescriptor> items = result.getItems();
            // Make sure there are devices
            if (items != null) {
                // Add the devices
                devices.addAll(items);
            }

            // Write out the devices
            for (DeviceDescriptor dev : devices) {
                // Check the device
                if (dev != null) {
                    // Homeseer devices are taken without an isComplete check. Null entries are
                    // only logged.
                    Log.v(LOG_TAG, "Adding valid device descriptor: " + dev);
                    // Add the device
                    updatedDevices.add(dev);
                    // Add the device
                    deviceCache.put(dev.buildIdentifier(), dev);
                } else {
                    Log.d(LOG_TAG, "Device descriptor is NULL");
                }
            }
        }
    }

    /**
     * This method submits a thermostat mode to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param thermo the thermostat mode to alter
     */
    public void queueHvacThermoMode(String deviceId, String serviceId, ThermostatMode thermo) {
        // Initialize the command payload
        DeviceValue payload = new ThermostatModeValue(thermo);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.HVAC_THERMO, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method updates the hubId device list from the Wink client passed in.
     *
     * @param client     the Wink client containing the devices
     * @param updatedDevices the list of updated devices to add to
     * @throws AuthException error occurred authenticating API connection
     */
    protected void addWinkDevices(WinkApiClient client, List<DeviceDescriptor> updatedDevices) throws AuthException {
        // Initialize the devices
        List<DeviceDescriptor> devices = new ArrayList<>();

        // Get the devices and scenes
        Collection<DeviceDescriptor> result = client.getDevices();
        // Scenes are fetched even when the device list is null, and are then dropped. They take
        // the service ID of the first device that has one, from findDeviceId, so they sit under
        // that hub; with no such device it is null.
        Collection<DeviceDescriptor> scenes = client.getScenes();

        // Save the result
        if (result != null) {
            // Get all devices
            devices.addAll(result);
            // Find the deviceAddress
            String hubId = findDeviceId(result);
            // Add the devices
            if (scenes != null) {
                // Add scenes
                for (DeviceDescriptor scene : scenes) {
                    // Set the hub ID
                    scene.setServiceId(hubId);
                    // Add the device
                    devices.add(scene);
                }
            }
        }

        // Write out the devices
        for (DeviceDescriptor dev : devices) {
            // Check the device
            if ((dev != null) && (dev.isComplete())) {
                // Add the device
                updatedDevices.add(dev);
                // Add the device
                deviceCache.put(dev.buildIdentifier(), dev);
            }
        }
    }

    /**
     * This method submits a lock state to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param lock the switch state to alter
     */
    public void queueLockState(String deviceId, String serviceId, boolean lock) {
        // Initialize the command payload
        DeviceValue payload = new BooleanValue(lock);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.LOCK_STATE, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method updates the hubId device list from the Vera client passed in.
     *
     * @param deviceId the deviceAddress ID from the app database
     * @param client       the Vera client containing the devices
     * @param device       the deviceAddress to grab the name from
     * @param updatedDevices the list of updated devices to add to
     * @param newDevices   the buffer to add the results to
     * @throws SignInException             error occurred authenticating
     * @throws ConfigException              error occurred configuring session
     * @throws SessionException             error occurred with the session
     * @throws IOException                  error occurred writing to IO
     * @throws ParserConfigurationException error occurred parsing response
     * @throws SAXException                 error occurred parsing response
     */
    protected void updateVeraDevices(String deviceId, VeraClient client, DeviceRecord device,
                                     List<DeviceDescriptor> updatedDevices, DeviceBuffer newDevices)
            throws SignInException, ConfigException, SessionException, IOException, ParserConfigurationException,
            SAXException {
        // Initialize the config information
        HomeConfig config = client.getUserData();

        // Save the result
        if (config != null) {
            // Save the data
            this.setStoredValue(deviceId, config.getName(), "0");
            // Set the last update time
            long current = System.currentTimeMillis();
            // Set the last update time
            this.lastUpdateTimes.put(deviceId, current);
            // Add the Vera devices
            addVeraDevices(config, deviceId, device.getDevice().getDeviceId(), client.getHouseModes(),
                    updatedDevices, newDevices);
        }
    }

    /**
     * This method submits a mode activation to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the mode
     */
    public void queueActivateMode(String deviceId, String serviceId) {
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.ACTIVATE_MODE, null);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method is used to fetch the stored Wink auth token for the account passed in
     *
     * @param account the account to search
     * @return the auth token or null if not found
     */
    public AuthToken getStoredAuth(Account account) {
        // hubCacheRepository must be set before Wink discovery; there is no null check here.
        return hubCacheRepository.getAuthToken(account);
    }

    /**
     * This method submits a sensor state to the queue
     *
     * @param deviceId the deviceAddress ID of the Wink deviceAddress
     * @param serviceId the device ID to alter the level
     * @param state the security state to alter
     */
    public void queueSensorState(String deviceId, String serviceId, boolean state) {
        // Initialize the command payload
        DeviceValue payload = new BooleanValue(state);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.SENSOR_STATE, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method is used to look up the display name for the deviceAddress ID passed in
     *
     * @param deviceId the deviceAddress ID to search
     * @param serviceId the device ID to lookup
     * @return the cached name, otherwise the device ID
     */
    protected String getDisplayName(String deviceId, String serviceId) {
        // Look up the device
        DeviceDescriptor device = hubCacheRepository.getOrFetchCamera(deviceId, serviceId);
        // Initialize the String
        final String result;

        // Check for a device
        if (device != null) {
            // Set the name
            result = device.getName();
        } else {
            // Set the name to the ID
            result = serviceId;
        }
        // Return the result
        return result;
    }

    /**
     * This method submits a switch state to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID to alter the level
     * @param state the switch state to alter
     */
    public void queueSwitchState(String deviceId, String serviceId, boolean state) {
        // Initialize the command payload
        DeviceValue payload = new BooleanValue(state);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.SWITCH_STATE, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * Method that determined if vera needs a refresh
     *
     * @param connection the connection to parse
     * @return true is the timer duration has elapsed
     */
    protected boolean needsRefresh(HubDevice connection) {
        // Get the last refresh time
        Long lastRefresh = this.hubCacheRepository.getDeviceRefreshTime(connection.getDeviceId());
        // Indicate if a refresh is needed
        return (lastRefresh == null) || (lastRefresh == 0) ||
                ((System.currentTimeMillis() - lastRefresh) > TimeUnit.MINUTES.toMillis(DEVICE_REFRESH_MINUTES));
    }

    /**
     * This method is delivers a popup Toast on the UI thread
     *
     * @param context the context to use for the Toast
     * @param message the text to display in the popup
     */
    protected void showToast(Context context, String message) {
        // This is called from the command thread. The Toast is built and shown on the main looper,
        // which Toast requires. The posted lambda holds the context until it runs.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(() -> {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * This method gets a device by the ID passed in
     *
     * @param deviceId the deviceAddress ID to search
     * @param serviceId the device ID to search
     * @return the device associated or null if not found
     */
    public DeviceDescriptor getDevice(String deviceId, String serviceId) {
        // Return the deviceAddress
        return hubCacheRepository.getOrFetchDevice(deviceId, serviceId);
    }

    /**
     * This method updates the static command tag with this label, saves it and records the
     * command time
     *
     * @param label the label to use
     */
    protected void notifyCommandStart(String label) {
        // Update the monitor state
        Tag monitor = Tag.COMMAND;
        // Tag.COMMAND is one shared instance. Each command overwrites its source before saving, so
        // the repository only ever sees the latest label. lastCommandTime starts the 30-second
        // window used by isUpdateDue.
        monitor.setSource(label);
        // Set the content
        hubCacheRepository.savePendingCommand(monitor);
        // Record the command time
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * This method gets the device label for the deviceAddress ID
     *
     * @param deviceId the deviceAddress ID to search
     * @param serviceId the device ID to lookup
     * @return the cached name, otherwise the device ID
     */
    protected String getDeviceLabel(String deviceId, String serviceId) {
        // Look up the device
        DeviceDescriptor device = hubCacheRepository.getOrFetchDevice(deviceId, serviceId);
        // Initialize the String
        final String result;

        // Check for a device
        if (device != null) {
            // Set the name
            result = device.getName();
        } else {
            // Set the name to the ID
            result = serviceId;
        }
        // Return the result
        return result;
    }

    /**
     * This method updates the device state for the Homeseer update
     *
     * @param connection the connection information
     * @param updatedDevices the list of updated devices to add to
     * @throws IOException error occurred writing to IO
     */
    protected void updateHomeseerStates(DeviceConnection connection, List<DeviceDescriptor> updatedDevices) throws IOException {
        // Make sure there is a deviceAddress
        if (connection == null) {
            // A null connection adds nothing, and devices unknown to the repository are skipped.
            // For a cached device only the cached copy is updated in place, and it is not added to
            // updatedDevices. Only stored devices that are not cached yet reach the save loop in
            // this pass.
            return;
        }
        // Get the devices
        Collection<DeviceDescriptor> devices = connection.getDevices();

        // Write out the devices
        if (devices != null) {
            // Search the devices to get the state information.
            for (DeviceDescriptor device : devices) {
                // Look up the cached deviceAddress
                DeviceDescriptor oldRef = hubCacheRepository.getOrFetchDevice(device.getServiceId(), device.getNodeId());
                // Get the cached deviceAddress
                DeviceDescriptor cached = this.deviceCache.get(device.buildIdentifier());

                // Check for old reference
                if (oldRef != null) {
                    // Get the new state
                    DeviceState newState = device.getState();

                    // Check for state
                    if (newState != null) {
                        // Check for cache
                        if (cached != null) {
                            // Set the cached state
                            cached.setState(newState);
                            // Save the deviceAddress
                            this.deviceCache.put(device.buildIdentifier(), cached);
                        } else {
                            // Add the current deviceAddress
                            oldRef.setState(newState);
                            // Save the deviceAddress
                            this.deviceCache.put(device.buildIdentifier(), oldRef);
                            // Add the deviceAddress to the list
                            updatedDevices.add(oldRef);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method parses the device state variables passed in
     *
     * @param type the device type to resolve
     * @param data the data to parse
     * @return the device state model or null if unable to resolve
     */
    protected DeviceState parseDeviceState(DeviceType type, Collection<Variable> data) {
        // Initialize the state
        DeviceState state = null;
        // Check the device type
        if (type == DeviceType.SWITCH_ON_OFF) {
            // Loop through the variables to get the state
            for (Variable var : data) {
                // Check for the status value
                if (var.getVariable().equalsIgnoreCase("Status")) {
                    // Create the new level setting
                    LevelSetting lss = new LevelSetting();

                    // Make sure there is a value
                    if (var.getValue() != null) {
                        // Initialize on
                        boolean on = false;

                        // Catch the parsing
                        try {
                            // Resolve the state
                            on = Integer.parseInt(var.getValue()) == 1;
                        } catch (NumberFormatException nfex) {
                            // A non-numeric status leaves the switch off, and only an integer
                            // value of exactly 1 reads as on, so "2" reads as off too. With
                            // several Status variables the last one wins. A null value keeps the
                            // state null.
                            Log.w(LOG_TAG, "Unable to parse switch state from value: " + var.getValue());
                        }
                        // Set the stats state
                        lss.setStateOn(on);
                        // Save the switch setting
                        state = lss;
                    }
                }
            }
        } else if (type == DeviceType.DOOR_LOCK) {
            // Create the lock state
            LockDevice lsd = new LockDevice();
            // Save the result
            state = lsd;
            // Loop through the variables to get the state
            for (Variable var : data) {
                // Check for lock
                if (var.getService().contains("Lock") && var.getVariable().equalsIgnoreCase("Status")) {
                    // Check for value
                    if (var.getValue() != null) {
                        // Initialize the state
                        boolean locked = false;

                        // Catch parsing
                        try {
                            // Resolve the locked state (0 = unlocked, 1 = locked)
                            locked = Integer.parseInt(var.getValue()) == 1;
                        } catch (NumberFormatException nfex) {
                            // A lock state is always returned, even without any variables; fields
                            // that are not reported keep LockDevice's defaults. var.getService()
                            // must be non-null for every variable here.
                            Log.w(LOG_TAG, "Unable to parse lock state from value: " + var.getValue());
                        }
                        // Set the lock state
                        lsd.setLocked(locked);
                    }
                } else if (var.getVariable().equalsIgnoreCase("BatteryLevel")) {
                    // Capture the battery level
                    String temp = var.getValue();

                    // The battery level is parsed only when present. An unparseable value is
                    // logged, and the level is left unset.
                    if (temp != null) {
                        // Catch parsing for battery
                        try {
                            // Get the battery level
                            int bl = Integer.parseInt(temp);
                            // Save the battery level
                            lsd.setBatteryLevel(bl);
                        } catch (NumberFormatException nfe) {
                            Log.w(LOG_TAG, "Unable to parse battery level: " + temp, nfe);
                        }
                    }
                }
            }
        } else if (type == DeviceType.SWITCH_DIMMER) {
            // Loop through the variables to get the state
            for (Variable var : data) {
                // Check for the status value
                if (var.getVariable().equalsIgnoreCase("LoadLevelStatus")) {
                    // Create the new level setting
                    DimmerSetting dss = new DimmerSetting();

                    // Make sure there is a value
                    if (var.getValue() != null) {
                        // Initialize level
                        int level = 0;

                        // Catch the parsing
                        try {
                            // Resolve the level
                            level = Integer.parseInt(var.getValue());
                        } catch (NumberFormatException nfex) {
                            // An unparseable level is reported as 0.
                            Log.w(LOG_TAG, "Unable to parse switch state from value: " + var.getValue());
                        }
                        // Set the stats state
                        dss.setCurrentLevel(level);
                        // Save the switch setting
                        state = dss;
                    }
                }
            }
        } else if (type == DeviceType.CAMERA) {
            // Create the camera state
            CameraState css = new CameraState();
            // Save the result
            state = css;

            // Loop through the variables to get the state
            for (Variable var : data) {
                // Check the service
                if (var.getService().equalsIgnoreCase("urn:micasaverde-com:serviceId:HaDevice1")) {
                    // Check the comma delimited commands
                    if (var.getVariable().equalsIgnoreCase("Commands")) {
                        // Initialize the state
                        boolean panTilt = false;
                        // Both capabilities start as unsupported, and a camera without a Commands
                        // variable keeps CameraState's defaults.
                        boolean zoom = false;
                        boolean found = false;

                        // Parse the results
                        String[] buffer = var.getValue().split(",");
                        // Check the array
                        if (buffer.length > 0) {
                            // Look for the pan tilt and zoom support
                            for (String item : buffer) {
                                // Compare the item
                                if (item.equalsIgnoreCase("camera_up") ||
                                        item.equalsIgnoreCase("camera_down") ||
                                        item.equalsIgnoreCase("camera_left") ||
                                        item.equalsIgnoreCase("camera_right")) {
                                    // Set the pan / tilt
                                    panTilt = true;
                                    // Set found
                                    found = true;
                                } else if (item.equalsIgnoreCase("camera_zoom")) {
                                    // Set the zoom support
                                    zoom = true;
                                    // Set found
                                    found = true;
                                }
                            }
                            // Set the capaibilities
                            css.setPanTiltSupported(panTilt);
                            // Scanning stops at the first Commands variable that lists any known
                            // camera command. A list without any of them sets both flags to false,
                            // and scanning continues. The value must be non-null, since it is
                            // split. Example: "camera_up,camera_zoom" marks both pan/tilt and zoom
                            // as supported.
                            css.setZoomSupported(zoom);

                            // Check the found condition
                            if (found) {
                                // Stop the looping
                                break;
                            }
                        }
                    }
                }
            }
        } else if (type == DeviceType.THERMOSTAT) {
            // Create the thermostat state
            ThermostatState tss = new ThermostatState();
            // Save the result
            state = tss;
            // Loop through the variables to get the state
            for (Variable var : data) {
                // Grab the value
                String value = var.getValue();

                // Check for current temp
                if (var.getVariable().equalsIgnoreCase("CurrentTemperature")) {
                    // Catch possible conversion exception
                    try {
                        // Set current temperature
                        tss.setCurrentTemp(Math.round(Float.parseFloat(value)));
                    } catch (NumberFormatException nex) {
                        // Temperatures are rounded to the nearest whole degree, so "21.5" gives 22
                        // and "21.4" gives 21. The value must not be null, because only
                        // NumberFormatException is caught here.
                        Log.w(LOG_TAG, "Unable to parse current temperature state value: " + value, nex);
                    }
                    // Determine the fan mode
                } else if (var.getService().equals("urn:upnp-org:serviceId:HVAC_FanOperatingMode1") &&
                        var.getVariable().equals("Mode")) {
                    // Set the fan state
                    tss.setFanMode(SwitchState.fromString(value));
                    // Check thermostat mode
                } else if (var.getService().equals("urn:upnp-org:serviceId:HVAC_UserOperatingMode1") &&
                        var.getVariable().equals("ModeStatus")) {
                    // Parse the thermostat mode
                    ThermostatMode tsm = parseThermostatMode(value);
                    // Set the thermostat mode
                    tss.setThermoMode(tsm);
                    // Check heat setpoint
                } else if (var.getService().equals("urn:upnp-org:serviceId:TemperatureSetpoint1_Heat") &&
                        var.getVariable().equals("CurrentSetpoint")) {
                    // Catch possible conversion exception
                    try {
                        // Set heat setpoint
                        tss.setHeatSetTemp(Math.round(Float.parseFloat(value)));
                    } catch (NumberFormatException nex) {
                        // The heat setpoint is rounded the same way; an unparseable value leaves
                        // it at ThermostatState's default.
                        Log.w(LOG_TAG, "Unable to parse current heat setpoint value: " + value, nex);
                    }
                    // Check cool setpoint
                } else if (var.getService().equals("urn:upnp-org:serviceId:TemperatureSetpoint1_Cool") &&
                        var.getVariable().equals("CurrentSetpoint")) {
                    // Catch possible conversion exception
                    try {
                        // Set cool setpoint
                        tss.setCoolSetTemp(Math.round(Float.parseFloat(value)));
                    } catch (NumberFormatException nex) {
                        // The cool setpoint is rounded the same way; an unparseable value leaves
                        // it at ThermostatState's default.
                        Log.w(LOG_TAG, "Unable to parse current cool setpoint value: " + value, nex);
                    }
                }
            }
            // Check the device type
        } else if ((type == DeviceType.SENSOR_ALARM) || (type == DeviceType.SENSOR_OPEN_CLOSE) ||
                (type == DeviceType.SENSOR_MULTI_LEVEL) || (type == DeviceType.SENSOR_HUMIDITY) ||
                (type == DeviceType.SENSOR_LIGHT) || (type == DeviceType.SENSOR_POWER) ||
                (type == DeviceType.SENSOR_TEMPERATURE)) {
            // Initialize the values
            Boolean armed = null;
            // watts stays null unless a watts variable parsed. A power sensor then gets the text
            // "null" from String.valueOf.
            Float watts = null;
            Boolean tripped = null;
            Boolean armedTripped = null;
            String value = null;
            // found records whether any recognised variable was read; without it the method
            // returns null.
            boolean found = false;
            // -1 stands for "battery not reported" and is passed on as it is to either state type.
            int batteryLevel = -1;

            // Loop through the variables to get the state
            for (Variable var : data) {
                // Check the results
                if (var.getVariable().equalsIgnoreCase("Armed")) {
                    // Capture the value
                    String temp = var.getValue();

                    // Make sure there is a value
                    if (temp != null) {
                        // Catch the parsing
                        try {
                            // Resolve the value
                            armed = FlagParser.parseFlag(temp);
                            // Set the found condition
                            found = true;
                        } catch (NumberFormatException nfex) {
                            // Only a parsed Armed value decides between SecurityState and
                            // ValueSensorState below. A sensor whose Armed value fails to parse
                            // becomes a value sensor.
                            Log.w(LOG_TAG, "Unable to parse Armed state value: " + temp, nfex);
                        }
                    }
                } else if (var.getVariable().equalsIgnoreCase("Tripped")) {
                    // Capture the value
                    String temp = var.getValue();

                    // Make sure there is a value
                    if (temp != null) {
                        // Catch the parsing
                        try {
                            // Resolve the value
                            tripped = FlagParser.parseFlag(temp);
                            // Set the found condition
                            found = true;
                        } catch (NumberFormatException nfex) {
                            Log.w(LOG_TAG, "Unable to parse Tripped state value: " + temp, nfex);
                        }
                    }
                } else if (var.getVariable().equalsIgnoreCase("ArmedTripped")) {
                    // Capture the value
                    String temp = var.getValue();

                    // Make sure there is a value
                    if (temp != null) {
                        // Catch the parsing
                        try {
                            // Resolve the value
                            armedTripped = FlagParser.parseFlag(temp);
                            // Set the found condition
                            found = true;
                        } catch (NumberFormatException nfex) {
                            Log.w(LOG_TAG, "Unable to parse ArmedTripped state value: " + temp, nfex);
                        }
                    }
                } else if (var.getVariable().equalsIgnoreCase("BatteryLevel")) {
                    // Capture the battery level
                    String temp = var.getValue();

                    if (temp != null) {
                        // Catch parsing for battery
                        try {
                            // Get the battery level
                            batteryLevel = Integer.parseInt(temp);
                            // Set the found condition
                            found = true;
                        } catch (NumberFormatException nfe) {
                            Log.w(LOG_TAG, "Unable to parse battery level: " + temp, nfe);
                        }
                    }
                } else if (var.getVariable().equalsIgnoreCase("CurrentLevel") ||
                        var.getVariable().equalsIgnoreCase("CurrentTemperature")) {
                    // Capture the temperature level
                    value = var.getValue();
                    // Set the found condition
                    found = true;
                } else if (var.getVariable().equalsIgnoreCase("watts")) {
                    // Check the temperature state
                    if (var.getValue() != null) {
                        // Catch the parsing
                        try {
                            // Capture the reading
                            watts = Float.parseFloat(var.getValue());
                            // Set the found condition
                            found = true;
                        } catch (NumberFormatException nfex) {
                            Log.w(LOG_TAG, "Unable to parse watts from value: " + value);
                        }
                    }
                }
            }
            // Check for found indicating devices state data was parsed
            if (found) {
                // Create the state
                if (armed != null) {
                    // Create a sensor state
                    SecurityState ss = new SecurityState();
                    // Save the state
                    state = ss;
                    // Set the armed state
                    ss.setArmed(armed);
                    // Check for info
                    if (armedTripped != null) {
                        // Tripped flags are set only when they were reported; otherwise
                        // SecurityState's defaults remain.
                        ss.setArmedTripped(armedTripped);
                    }
                    // Check for info
                    if (tripped != null) {
                        ss.setTripped(tripped);
                    }
                    // Set the battery level
                    ss.setBatteryLevel(batteryLevel);
                } else {
                    // Create the value sensor state
                    ValueSensorState vss = new ValueSensorState();
                    // Set the battery level
                    vss.setBatteryLevel(batteryLevel);
                    // Check for power
                    if (type == DeviceType.SENSOR_POWER) {
                        // Set the watt usage
                        vss.setValue(String.valueOf(watts));
                    } else {
                        // Set the current value
                        vss.setValue(value);
                    }
                    // Save the state
                    state = vss;
                }
            }
        }

        // Return the result
        return state;
    }

    /**
     * This method is used to provide a hook after a command is finished
     *
     * @param label the label to use
     */
    protected void notifyCommandFinished(String label) {
        // No action by default
    }

    /**
     * This method gets an updated message state data structure from the API
     *
     * @return the status data structure from the API or null
     */
    protected DeviceBuffer updateVeraStatus() {
        // Initialize the result
        DeviceBuffer result = new DeviceBuffer();
        // Initialize the updated devices
        List<DeviceDescriptor> devices = new ArrayList<>();

        // Go through the device list
        List<DeviceRecord> registered = new ArrayList<>(deviceRegistry.size());
        // Add all the device
        registered.addAll(deviceRegistry);
        // Attempt to collect the status data
        for (DeviceRecord dr : registered) {
            // Initialize the name
            String name = dr.getDevice().getDeviceId();
            // Get the connection deviceAddress
            VeraClient conn = getVeraSession(name);
            // Make sure there is a connection
            if (conn == null) {
                // Bounce to next device
                continue;
            }
            // Catch general exceptions
            try {
                // Get the status
                SystemState status = conn.fetchStatus();
                // Check the results
                if (status != null) {
                    // Gateway and home IDs are kept per hub in deviceData, and shouldUpdateVera
                    // checks whether this entry exists.
                    this.storeDeviceData(name, status.getGatewayId(), status.getHomeId());
                    // Get the status
                    Collection<Task> deviceStatus = status.getDevices();
                    // Get the scene status (not used further)
                    status.getScenes();

                    // Go through the device list
                    for (Task task : deviceStatus) {
                        // Get the device
                        String key = "device/" + name + "/" + task.getId();
                        // The key is built by hand as "device/" + hub ID + "/" + task ID. A task
                        // updates a device only when buildIdentifier produced exactly this form
                        // when the device was cached; any other task is skipped.
                        DeviceDescriptor device = this.deviceCache.get(key);
                        // Check the device
                        if (device != null) {
                            // Parse the state
                            Collection<Variable> variables = task.getVariables();
                            // The cached device's type decides how the variables are read, so
                            // status updates follow whatever resolveDeviceType chose at the last
                            // full update. A null state, such as an on/off switch without a Status
                            // variable, leaves the cached state untouched and keeps the device out
                            // of the result.
                            DeviceState state = parseDeviceState(device.getType(), variables);
                            // Check for NULL on the device type -- thermostat will never be NULL
                            if (state != null) {
                                // Set the state
                                device.setState(state);
                                // Save the deviceAddress
                                this.deviceCache.put(key, device);
                                // Add the device to the updated list
                                devices.add(device);
                            }
                        }
                        // Check for full update
                        if (!isUpdateDue()) {
                            // Check the jobs
                            Collection<Job> jobs = task.getJobs();

                            // Check for jobs
                            if ((jobs != null) && (!jobs.isEmpty())) {
                                // Go through the list of jobs searching for completed tasks
                                for (Job job : jobs) {
                                    // Check the jobs for success or fail condition
                                    if ((job.getStatus() == Status.DONE) ||
                                            (job.getStatus() == Status.ABORTED) ||
                                            (job.getStatus() == Status.ERROR)) {
                                        // Remove the pending command
                                        hubCacheRepository.removePendingCommand(name, job.getId());
                                        // Set the refresh time
                                        this.fullUpdateRequested = true;
                                    }
                                }
                            } else {
                                // Get a list of the pending commands
                                List<Tag> pendingCommands = hubCacheRepository.getPendingCommands();
                                // Check the pending commands
                                if ((pendingCommands != null) && (!pendingCommands.isEmpty())) {
                                    // Set the reset condition
                                    this.fullUpdateRequested = true;
                                }
                            }
                        } else {
                            // Set the reset condition
                            this.fullUpdateRequested = true;
                        }
                    }
                }
            } catch (IOException ex) {
                // Write out the error
                Log.e(LOG_TAG, "Exception occurred getting devices from vera: " + dr.getDevice().getName(), ex);
            } catch (SAXException | ParserConfigurationException ex) {
                // Write out the error
                Log.e(LOG_TAG, "Exception occurred getting devices from vera: " + dr.getAccess().getUsername(), ex);
            } catch (SignInException | ConfigException | SessionException ex) {
                // Write out the error
                Log.e(LOG_TAG, "Authentication Exception occurred getting devices from vera: " + dr.getAccess().getUsername(), ex);

                // Check for a connection exception
                if (ex instanceof SessionException) {
                    // Clear out the refresh time
                    hubCacheRepository.saveDeviceRefreshTime(dr.getDevice().getDeviceId(), 0L);
                }
            }
        }

        // Add the devices to the result
        result.addDevices(devices);

        // Return the result
        return result;
    }

    /**
     * This method saves the Wink auth token.
     *
     * @param platform the account platform to save
     * @param user     the account user
     * @param token the Wink secure data
     */
    public void storeWinkAuth(String platform, String user, AuthToken token) {
        // Save the token
        hubCacheRepository.saveAuthToken(platform, user, token);
    }

    /**
     * This method enqueues a quick refresh on all devices in the device deviceAddress cache.
     */
    public void enqueueDeviceRefresh() {
        // Synchronize on the devices
        synchronized (deviceRegistry) {
            // Go through the device list
            for (DeviceRecord dr : deviceRegistry) {
                // Create the update request
                UpdateRequest update = new UpdateRequest();
                // Set the deviceAddress ID
                update.setHubId(dr.getDevice().getDeviceId());
                // Update the device
                enqueueUpdate(update);
            }
        }
    }

    /**
     * This method sets the notification and update settings
     *
     * @param appSettings the new settings
     */
    public void setNotificationSettings(AppSettings appSettings) {
        // The settings object is read on each use, so new timeouts apply to hubs registered
        // afterwards, while existing registrations keep the values they were given.
        this.notificationSettings = appSettings;
    }

    /**
     * This method parses through the list of devices and gets the first available deviceAddress ID
     *
     * @param devices the collection of devices to search through
     * @return the deviceAddress ID if found, otherwise null
     */
    protected String findDeviceId(Collection<DeviceDescriptor> devices) {
        // Initialize the result
        String result = null;

        // Search for the wink deviceAddress ID
        for (DeviceDescriptor device : devices) {
            // Check for the deviceAddress
            if (device.getServiceId() != null) {
                // Get the wink ID
                result = device.getServiceId();
                // The first device with a service ID decides, and devices later in the collection
                // are not considered.
                break;
            }
        }

        // Return the ID or NULL
        return result;
    }

    /**
     * This method sets the data stored for the Vera unit ID passed in
     *
     * @param deviceId  the device ID
     * @param userData the user data
     * @param uid the unique ID
     */
    protected void setStoredValue(String deviceId, String userData, String uid) {
        // Get the stored data
        DataStore dataStore = deviceUserData.get(deviceId);
        // Check for uninitialized
        if (dataStore == null) {
            // Create a new object
            dataStore = new DataStore();
            // Add the object
            this.deviceUserData.put(deviceId, dataStore);
        }
        // Add the data
        dataStore.setData(DataStore.DataKey.USER_DATA, userData);
        // USER_DATA holds the configuration name and DATA the given uid; updateVeraDevices always
        // passes "0".
        dataStore.setData(DataStore.DataKey.DATA, uid);
    }

    /**
     * This method queues an image fetch and returns the cached image
     *
     * @param deviceId  the device ID
     * @param serviceId  the image ID
     * @return the cached image bytes if they exist
     */
    public byte[] getCachedImage(String deviceId, String serviceId) {
        byte[] result = null;
        // Both IDs are required; otherwise no fetch is queued and null is returned.
        if (deviceId != null && serviceId != null) {
            // A request equal, by ImageRequest.equals, to one still queued is not added again. The
            // fetch happens later on the image thread, so this call returns whatever the
            // repository holds now, possibly null, and a fresh image appears only on a later call.
            enqueueImageRequest(new ImageRequest(deviceId, serviceId));
            result = hubCacheRepository.getImageBytes(deviceId, serviceId);
        }
        return result;
    }

    /**
     * This method gets the cached mode name
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID of the mode
     * @return the selected mode name
     */
    protected String getModeName(String deviceId, String serviceId) {
        // Look up the device
        DeviceDescriptor device = hubCacheRepository.getOrFetchMode(deviceId, serviceId);
        // Initialize the String
        final String result;

        // Check for a device
        if (device != null) {
            // Set the name
            result = device.getName();
        } else {
            // Set the name to the ID
            result = serviceId;
        }
        // Return the result
        return result;
    }

    /**
     * Stored data for the deviceAddress scoped to the device ID
     *
     * @param deviceId the device ID
     * @param data        the data
     * @param uuid        the data
     */
    protected void storeDeviceData(String deviceId, String data, String uuid) {
        // Get the stored data
        DataStore dataStore = deviceData.get(deviceId);
        // Check for uninitialized
        if (dataStore == null) {
            // Create a new object
            dataStore = new DataStore();
            // Add the object
            this.deviceData.put(deviceId, dataStore);
        }
        // Add the data
        dataStore.setData(DataStore.DataKey.USER_DATA, data);
        // This uses the same layout as setStoredValue but in deviceData. Here USER_DATA holds the
        // gateway ID and DATA the home ID reported by updateVeraStatus.
        dataStore.setData(DataStore.DataKey.DATA, uuid);
    }

    /**
     * This method gets the cached room for the IDs passed in.
     *
     * @param deviceId the device Access
     * @param roomId      the room ID to get
     * @return the room or NULL if not found
     */
    public HubRoom getRoom(String deviceId, String roomId) {
        // Initialize the result
        final HubRoom result;

        // The listener field is read once, so a concurrent setListener cannot change it between
        // the null check and the lookup.
        HubCacheRepository repository = hubCacheRepository;
        // Make sure the deviceAddress/ID is defined
        if ((deviceId == null) || (roomId == null) || (repository == null)) {
            result = null;
        } else {
            // Attempt to get the room
            result = repository.getOrFetchRoom(deviceId, roomId);
        }

        // Return the room
        return result;
    }

    /**
     * This method updates all the Vera connections with the flag passed in.
     *
     * @param flag the update flag for the connection
     */
    public void setVeraPollingEnabled(boolean flag) {
        // Update all connections
        this.veraRegistry.updateAll(flag);
    }

    /**
     * This method gets the cached scene name for the device access, if the device name is found.
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param serviceId the device ID of the scene
     * @return the cached scene name or the same device ID if not found
     */
    protected String getSceneName(String deviceId, String serviceId) {
        // Look up the device
        DeviceDescriptor device = hubCacheRepository.getOrFetchScene(deviceId, serviceId);
        // Initialize the String
        final String result;
        // Check for a device
        if (device != null) {
            // Set the name
            result = device.getName();
        } else {
            // Set the name to the ID
            result = serviceId;
        }
        // Return the result
        return result;
    }

    /**
     * This method looks up the Vera devices for the account passed in.
     *
     * @param account the account to search
     * @return the devices found or null
     * @throws SettingsException error occurred looking up the devices
     */
    public List<DeviceRecord> getVeraDevicesFor(Account account) throws SettingsException {
        // The account is appended on every call, even when it is already in the list.
        accounts.add(account);
        List<DeviceRecord> result;
        try {
            result = findVeraDevices(ApiVersion.UI6, account);
        } catch (SettingsException sex) {
            Log.e(LOG_TAG, "Caught exception while getting vera devices", sex);
            // A SettingsException is logged and passed on. Any other exception, runtime ones
            // included, is logged and turns into a null result, so callers must handle both a null
            // result and an exception.
            throw sex;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Some unknown problem occurred getting vera devices", ex);
            result = null;
        }
        return result;
    }

    /**
     * This method discovers the Vera devices for the account passed in.
     *
     * @param version the API version to use
     * @param account the account to search
     * @return the devices found, or null if none or no context
     * @throws SettingsException error occurred looking up the devices
     */
    protected List<DeviceRecord> findVeraDevices(ApiVersion version, Account account) throws SettingsException {
        try {
            Context context = getContext();
            List<DeviceRecord> result = null;
            if (context == null) {
                return null;
            }
            // Only use the local-only flag while connected to Wi-Fi
            boolean localOnly = account.isLocalOnly() && isWifiConnected(context);
            // The local-only flag reaches the registry only while a Wi-Fi network is connected.
            // Off Wi-Fi, false is passed even for a local-only account.
            Collection<VeraDevice> found = veraRegistry.fetchAndRegister(version, account.getUsername(),
                    account.getPassword(), localOnly, account.isManualDefined(),
                    notificationSettings.getLocalTimeoutSecs() * 1000,
                    notificationSettings.getRemoteTimeoutSecs() * 1000, account.isActive());
            // A null result from the registry is logged and returned as null, not as an empty
            // list.
            if (found != null) {
                result = new ArrayList<>();
                for (VeraDevice veraDevice : found) {
                    HubDevice hubDevice = new HubDevice(veraDevice);
                    result.add(new DeviceRecord(account, hubDevice));
                }
            } else {
                Log.w(LOG_TAG, "Unable to find any vera devices for user: " + account.getUsername());
            }
            return result;
        } catch (UnsupportedVersionException ex) {
            // Each checked failure from the registry becomes a SettingsException with its own
            // message, so callers deal with a single type. getVeraDevicesFor logs it and rethrows
            // it.
            throw new SettingsException("Requested VeraConnection API version is not supported", ex);
        } catch (SignInException ex) {
            throw new SettingsException("Unable to authenticate to vera device with user: " + account.getUsername(), ex);
        } catch (NetworkException ex) {
            throw new SettingsException("Can't initialize connection to VeraConnection Services", ex);
        } catch (SessionException ex) {
            throw new SettingsException("Unable to establish session with VeraConnection Services", ex);
        }
    }

    /**
     * This method looks up the Wink hubs for the account passed in.
     *
     * @param account the account to search
     * @return the hubs found or null
     * @throws SettingsException error occurred looking up the hubs
     */
    public List<DeviceRecord> getWinkHubsFor(Account account) throws SettingsException {
        // As with Vera discovery, the account is appended on every call.
        accounts.add(account);
        try {
            // Use the stored token, otherwise authenticate and store the new token
            AuthToken token = getStoredAuth(account);
            // A stored token is reused as it is. The account signs in again only when no token is
            // stored, and only a non-null token from that sign-in is saved.
            if (token == null) {
                token = WinkAuthenticator.authenticate(account.getUsername(), account.getPassword());
                if (token != null) {
                    storeWinkAuth(account.getPlatform(), account.getUsername(), token);
                }
            }
            List<DeviceRecord> result = null;
            Collection<WinkDevice> hubs = new WinkApiClient(this, null, account, token).getHubs();
            // isNotEmpty treats a null collection like an empty one, so both end in a null result.
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(hubs)) {
                result = new ArrayList<>();
                for (WinkDevice hub : hubs) {
                    HubDevice hubDevice = new HubDevice(hub);
                    result.add(new DeviceRecord(account, hubDevice));
                }
            } else {
                Log.w(LOG_TAG, "Unable to find any vera devices for user: " + account.getUsername());
            }
            return result;
        } catch (AuthException ex) {
            throw new SettingsException("Unable to get authentication token for user: " + account.getUsername(), ex);
        } catch (DeviceUnavailableException ex) {
            throw new SettingsException("Unable to receive wink hub list for user: " + account.getUsername(), ex);
        }
    }

    /**
     * This method determines if a Homeseer hub needs a full update
     *
     * @param deviceId the hub ID to check
     * @return true if a full update is due
     */
    protected boolean needsHomeseerUpdate(String deviceId) {
        Long lastUpdate = lastUpdateTimes.get(deviceId);
        updateCount++;
        // Check for a forced update
        if (forceUpdateTime > 0L && System.currentTimeMillis() > forceUpdateTime) {
            forceUpdateTime = -1L;
            return true;
        }
        // addHomeseerDevices records a time only when the hub info carries a device ID. A hub
        // without one never gets a stored time and is fully updated on every pass.
        if (lastUpdate == null) {
            return true;
        }
        // Example: getFullRefreshSecs of 300 and a last update at t = 50,000 ms give a full update
        // once the current time exceeds 350,000 ms.
        return System.currentTimeMillis() > lastUpdate + notificationSettings.getFullRefreshSecs() * 1000;
    }

    /**
     * This method gets the alarm mode state
     *
     * @return true if the alarm mode is on
     */
    public boolean isAlarmModeOn() {
        // addVeraDevices sets this flag to whether the last processed configuration reported a
        // mode other than 1. With several Vera hubs, the hub processed last decides.
        return alarmModeOn;
    }

    /**
     * This method determines if a Vera unit needs a full update
     *
     * @param deviceId the Vera ID to check
     * @return true if a full update is due
     */
    protected boolean shouldUpdateVera(String deviceId) {
        // All three maps are keyed by hub ID. lastUpdateTimes is written by full updates and by
        // setSensorState, deviceUserData by updateVeraDevices, and deviceData by updateVeraStatus.
        // clearCaches empties all three, after which the next check returns true.
        Long lastUpdate = lastUpdateTimes.get(deviceId);
        DataStore userData = deviceUserData.get(deviceId);
        DataStore statusData = deviceData.get(deviceId);
        boolean result = true;
        // updateCount only counts checks. It is shared with needsHomeseerUpdate and nothing in
        // this class reads it.
        updateCount++;
        // Check for a forced update
        if (forceUpdateTime > 0L && System.currentTimeMillis() > forceUpdateTime) {
            // forceUpdateTime is a one-shot shared by every hub. The first Vera or Homeseer check
            // that finds it past resets it to -1, so only that hub gets the forced full update.
            // The value 1L set by scheduleImmediateUpdate or startVeraPolling is already past, so
            // the very next check fires.
            forceUpdateTime = -1L;
            return true;
        }
        Context context = getContext();
        if (context == null) {
            // With the context collected the security preference cannot be read, so every pass
            // becomes a full update.
            return true;
        }
        // Always update while security is enabled and the alarm mode is on
        if (context.getSharedPreferences("com.dorsano.zcastle_preferences", Context.MODE_MULTI_PROCESS).getBoolean("SecurityEnabled", false)
                && alarmModeOn) {
            // While the security preference is on and the last Vera configuration reported a mode
            // other than 1, every pass is a full update. Any pending forced update is dropped as
            // already served.
            forceUpdateTime = -1L;
            return true;
        }
        // Without stored user data or a last update time the result stays true, so the first pass
        // for a hub is always a full update.
        if (userData != null && lastUpdate != null) {
            if (statusData != null && !userData.getData(DataStore.DataKey.USER_DATA)
                    .equals(userData.getData(DataStore.DataKey.USER_DATA))) {
                return true;
            }
            // Full refreshes are spaced getFullRefreshSecs seconds apart, converted to
            // milliseconds. Example: 600 seconds and a last update at t = 1,000,000 ms give
            // status-only passes until t = 1,600,000 ms and a full update after that.
            if (System.currentTimeMillis() <= lastUpdate + notificationSettings.getFullRefreshSecs() * 1000) {
                result = false;
            }
        }
        return result;
    }

    /**
     * This method checks for a connected Wi-Fi network
     *
     * @param context the context to use
     * @return true if a Wi-Fi network is connected
     */
    public boolean isWifiConnected(Context context) {
        // Any connected Wi-Fi network among all networks counts. Without a ConnectivityManager,
        // false is returned.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (manager != null) {
            for (Network network : manager.getAllNetworks()) {
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    /**
     * This method submits a camera move down to the queue
     *
     * @param deviceId the deviceAddress ID
     * @param serviceId the camera device ID
     */
    public void queueMoveCameraDown(String deviceId, String serviceId) {
        DeviceValue payload = new DirectionValue(DirectionValue.Direction.DOWN);
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.MOVE_CAMERA, payload);
        this.commandQueue.offer(request);
    }

    /**
     * This method submits a camera move left to the queue
     *
     * @param deviceId the deviceAddress ID
     * @param serviceId the camera device ID
     */
    public void queueMoveCameraLeft(String deviceId, String serviceId) {
        DeviceValue payload = new DirectionValue(DirectionValue.Direction.LEFT);
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.MOVE_CAMERA, payload);
        this.commandQueue.offer(request);
    }

    /**
     * This method submits a camera move right to the queue
     *
     * @param deviceId the deviceAddress ID
     * @param serviceId the camera device ID
     */
    public void queueMoveCameraRight(String deviceId, String serviceId) {
        DeviceValue payload = new DirectionValue(DirectionValue.Direction.RIGHT);
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.MOVE_CAMERA, payload);
        this.commandQueue.offer(request);
    }

    /**
     * This method submits a camera move up to the queue
     *
     * @param deviceId the deviceAddress ID
     * @param serviceId the camera device ID
     */
    public void queueMoveCameraUp(String deviceId, String serviceId) {
        DeviceValue payload = new DirectionValue(DirectionValue.Direction.UP);
        CommandRequest request = new CommandRequest(deviceId, serviceId, CommandRequest.CommandKind.MOVE_CAMERA, payload);
        this.commandQueue.offer(request);
    }

    /**
     * This method delivers a version of vibration based on the parameter passed in.
     *
     * @param context the context to use
     * @param count   the count to use
     * @param time    the duration of each vibration
     */
    protected void vibrateWithCount(Context context, int count, long time) {
        // Build an intent for the device service (not sent)
        new Intent(context, DeviceService.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Initialize the vibrator
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Create the runnable loop
        Runnable vibrateTask = () -> {
            // Make sure there is a vibrator
            if (vibrator != null) {
                // Write out the loop
                for (int i = 0; i < count; i++) {
                    // Write out the vibration
                    vibrator.vibrate(time);
                    // Catch possible exceptions
                    try {
                        // Pulses start 500 ms apart. This runs on its own thread so the command
                        // thread is not held up, and interruptions are ignored.
                        Thread.sleep(500);
                    } catch (Exception ignore) {
                    }
                }
            }
        };
        // Start the thread
        new Thread(vibrateTask).start();
    }

    /**
     * This method delivers a single long vibration.
     */
    protected void vibrateOnce(Context context) {
        // Failure gets one 1500 ms pulse. vibrateTwice gives two 300 ms pulses starting 500 ms
        // apart, and the thread ends about 1000 ms after it starts.
        vibrateWithCount(context, 1, 1500);
    }

    /**
     * This method delivers two short vibrations.
     */
    protected void vibrateTwice(Context context) {
        vibrateWithCount(context, 2, 300);
    }

    /**
     * This method submits a image code to the queue
     *
     * @param deviceId the deviceAddress ID of the Vera deviceAddress
     * @param imageId the image ID to cache
     */
    public void queueCacheIcon(String deviceId, String imageId) {
        // Initialize the command payload
        DeviceValue payload = new StringValue(imageId);
        // Create the command request
        CommandRequest request = new CommandRequest(deviceId, null, CommandRequest.CommandKind.CACHE_ICON, payload);
        // add the request to the queue
        this.commandQueue.offer(request);
    }

    /**
     * This method updates the hubId device list from the Vera client passed in.
     *
     * @param config the Vera configuration containing the devices
     * @param deviceId       the deviceAddress ID used for the rooms
     * @param serviceId       the deviceAddress ID used for the devices
     * @param houseModes      the list of house modes
     * @param updatedDevices the list of updated devices to add to
     * @param newDevices   the buffer to add the results to
     */
    protected void addVeraDevices(HomeConfig config, String deviceId, String serviceId, Collection<Choice> houseModes,
                                  List<DeviceDescriptor> updatedDevices, DeviceBuffer newDevices) {

        // Check the configuration
        if (config != null) {
            // Add the devices
            Collection<Device> devices = config.getDevices();
            // Write out the devices
            if (devices != null) {
                // Parse the devices
                for (Device device : devices) {
                    // Create the deviceAddress from the device
                    DeviceDescriptor dev = createVeraDevice(serviceId, device);
                    // Check the deviceAddress
                    if ((dev != null) && (dev.isComplete())) {
                        // Add the device
                        updatedDevices.add(dev);
                        // Add the device
                        this.deviceCache.put(dev.buildIdentifier(), dev);
                    }
                }
            }
            // Write out the scenes
            Collection<Scene> scenes = config.getScenes();
            // Write out the devices
            if (scenes != null) {
                // Parse the scenes
                for (Scene scene : scenes) {
                    // Create the deviceAddress from the scene
                    DeviceDescriptor dev = createSceneDevice(serviceId, scene);
                    // Check the deviceAddress
                    if ((dev != null) && (dev.isComplete())) {
                        // Add the device
                        updatedDevices.add(dev);
                        // Add the device
                        this.deviceCache.put(dev.buildIdentifier(), dev);
                    }
                }
            }
            // Write out the rooms
            for (Room room : config.getRooms()) {
                // Add the room
                newDevices.addRoom(createRoom(deviceId, room));
            }

            // Get the current mode
            int currentMode = config.getMode();

            // Set the alarm mode
            this.alarmModeOn = (currentMode != 1);
            // Set the current update time
            refreshIntervalSeconds = config.getVersion();

            // Write out the devices
            for (Choice houseMode : houseModes) {
                // Create the mode device
                DeviceDescriptor dev = createModeDevice(serviceId, houseMode);
                // Make sure there is a deviceAddress
                if (dev != null) {
                    // Create a setting
                    ChangeDelaySetting cds = new ChangeDelaySetting(currentMode == houseMode.getId());
                    // Set the current state
                    dev.setState(cds);
                    // Set the revert timer
                    cds.setDelaySeconds(refreshIntervalSeconds);

                    // Check for completeness
                    if (dev.isComplete()) {
                        // Add the device
                        updatedDevices.add(dev);
                        // Check the mode
                        if (cds.isStateOn()) {
                            // Add the device
                            this.deviceCache.put(dev.buildIdentifier(), dev);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method disconnects all the devices if not done explicitly
     */
    public void disconnectDevices() {
        // Synchronize on the device registry
        synchronized (deviceRegistry) {
            // Go through the device list
            for (DeviceRecord dr : deviceRegistry) {
                // Check for device
                if (dr.getAccess().getUuid().equals("demo-device-info")) {
                    // Bypass the demo device here
                } else if (dr.getDevice().getHubType() != null) {
                    // Check the hubId type
                    switch (dr.getDevice().getHubType()) {
                        // The demo record is skipped, and records with any other hub type are not
                        // unregistered anywhere but are still cleared from the list below. Holding
                        // the lock on deviceRegistry keeps addDevice and isUpdateDue waiting until
                        // the list has been cleared.
                        case "vera":
                            // Unregister the device
                            this.veraRegistry.unregister(dr.getDevice().toVeraDeviceData());
                            break;
                        case "wink":
                            // Unregister the device
                            this.winkRegistry.unregisterDevice(dr.getDevice());
                            break;
                        case "homeseer":
                            // Unregister the device
                            this.homeSeerRegistry.removeConnection(dr.getDevice());
                            break;
                    }
                }
            }
            // Clear the device
            deviceRegistry.clear();
        }
    }

    /**
     * This method refreshes the connection information of the device passed in and saves the
     * refresh time.
     *
     * @param device the device to refresh
     */
    protected void refreshDeviceConnection(DeviceRecord device) {
        // Only refresh when the refresh interval has elapsed
        if ((device == null) || (!needsRefresh(device.getDevice()))) {
            // Indicate that no update is needed
            return;
        }
        // Catch possible failure
        try {
            // Perform the update
            List<DeviceRecord> veraDevices = getVeraDevicesFor(device.getAccess());
            // Set the refresh time
            for (DeviceRecord veraDevice : veraDevices) {
                // Check for deviceAddress match
                if (veraDevice.getDevice().getDeviceId().equals(device.getDevice().getDeviceId())) {
                    // Refresh the reference
                    device = veraDevice;
                }
            }
            // Save the refresh time
            hubCacheRepository.saveDeviceRefreshTime(device.getDevice().getDeviceId(), System.currentTimeMillis());
        } catch (SettingsException sex) {
            // Write out the error
            Log.e(LOG_TAG, "Unable to update vera device connection info", sex);
        }
    }

    /**
     * This method determines if an update is needed based on last command time, removing the
     * Wink hubs' pending commands when no update is due
     */
    protected boolean isUpdateDue() {
        // Compare the time difference
        if (System.currentTimeMillis() > (lastCommandTime + 30000L) && hubCacheRepository.getPendingCommandCount() > 0) {
            // An update is due once more than 30 seconds (30,000 ms) have passed since the last
            // command started and the repository still holds pending commands. Example: a command
            // started at t = 100,000 ms makes this true from t = 130,001 ms on, for as long as
            // something is pending. While lastCommandTime is still at its initial -1, the window
            // is long past.
            return true;
        }
        // go through the deviceRegistry
        synchronized (deviceRegistry) {
            // Go through all the devices
            for (DeviceRecord dr : deviceRegistry) {
                // Check for a deviceAddress
                if (dr.getAccess().getUuid().equals("demo-device-info"))
                    continue;
                // Make sure there is a hub type
                if (dr.getDevice().getHubType() == null)
                    continue;
                // If this is a wink deviceAddress, remove its pending commands
                if (dr.getDevice().getHubType().equals("wink")) {
                    // This point is reached only when no update is due. Wink hubs then lose all
                    // their pending commands, because the job-based removal in updateVeraStatus
                    // runs only for Vera sessions.
                    this.hubCacheRepository.removePendingCommandsFor(dr.getDevice().getDeviceId());
                }
            }
            // false is returned whatever the loop found, including when no Wink hub is registered.
            // updateDevices also calls this method only for this clean-up and ignores the result.
            return false;
        }
    }

    /**
     * This method stops the update, command and image threads
     */
    public void shutdownDevices() {
        // Let each thread leave its loop
        updateThread.running = false;
        // The flags are read only at the top of each loop, so each thread finishes its current
        // request and its 250 ms sleep first. Queued requests stay in their queues.
        commandThread.running = false;
        imageThread.running = false;
    }

    /**
     * This method clears the caches and disconnects the devices
     */
    public void resetDevices() {
        // Clear the caches
        clearCaches();
        // Disconnect all the devices
        disconnectDevices();
    }

    /**
     * The thread performs the proper update in the background. This thread runs until disconnected
     */
    protected class UpdateThread extends Thread {

        /**
         * This boolean tells the thread to keep running or not
         */
        protected boolean running;

        /**
         * Main Constructor.
         */
        public UpdateThread() {
            // Set the running flag
            running = true;
        }

        /**
         * This call back is used to launch a loop that cycles through updating devices if needed.
         */
        @Override
        public void run() {
            // Keep going through processing loop while running
            while (running) {
                // Only the hub ID of an UpdateRequest matters, and it just triggers a timed pass
                // over every hub, not an update of that hub alone. enqueueUpdate adds a request
                // only to an empty queue, so enqueueDeviceRefresh over several hubs queues only
                // the first hub's request. One request is enough, since the pass covers all hubs.
                Request request = null;

                // Check the queue and see if it is not empty
                if (!updateRequests.isEmpty()) {
                    // Pull the request off the queue
                    request = updateRequests.poll();
                }

                // Make sure there is a command to process
                if (request != null) {
                    // Get the connection deviceAddress
                    VeraClient vc = getVeraSession(request.getHubId());
                    // A request is acted on only when some registry knows its hub. For the demo
                    // hub, getVeraSession returns the demo configuration only while the demo is
                    // active.
                    WinkApiClient wc = getWinkHub(request.getHubId());
                    DeviceConnection dc = getHomeSeerHub(request.getHubId());

                    // Make sure there is a client to process
                    if ((vc != null) || (wc != null) || (dc != null)) {
                        // Update the device list
                        updateDevices(false);
                    }
                }

                // Catch possible thread interrupt
                try {
                    // Keep thread from thrashing on busy tab clicks
                    Thread.sleep(250);
                } catch (InterruptedException iex) {
                    // Indicate thread wished to stop
                }
            }
        }
    }

    /**
     * The thread performs the proper command for the device ID in the background.
     * This thread runs until disconnected.
     */
    protected class CommandThread extends Thread {

        /**
         * This boolean tells the thread to keep running or not
         */
        protected boolean running;

        /**
         * Main Constructor.
         */
        public CommandThread() {
            // Set the running flag
            running = true;
        }

        /**
         * This call back is used to launch a loop that cycles through the queued command requests.
         */
        @Override
        public void run() {
            // Keep going through processing loop while running
            while (running) {
                // Requests run one at a time in queue order, each followed by a 250 ms sleep.
                CommandRequest request = null;

                // Check the queue and see if it is not empty
                if (!commandQueue.isEmpty()) {
                    // Pull the request off the queue
                    request = commandQueue.poll();
                }

                // Make sure there is a command to process
                if (request != null) {
                    // Get the connection deviceAddress
                    VeraClient vc = getVeraSession(request.getHubId());
                    // A command for a hub that no registry knows is dropped without a toast,
                    // vibration or log entry.
                    WinkApiClient wc = getWinkHub(request.getHubId());
                    DeviceConnection dc = getHomeSeerHub(request.getHubId());

                    // Make sure there is a client to process
                    if ((vc != null) || (wc != null) || (dc != null)) {
                        // Process the command request
                        dispatchCommand(request.getKind(), request.getValue(), request);
                    }
                }

                // Catch possible thread interrupt
                try {
                    // Keep thread from thrashing on busy tab clicks
                    Thread.sleep(250);
                } catch (InterruptedException iex) {
                    // Indicate thread wished to stop
                }
            }
        }

        /**
         * This method is used to dispatch the command passed in for the request passed in
         *
         * @param kind    the kind of command to invoke
         * @param value   the command payload
         * @param request the request the command came in
         */
        private void dispatchCommand(CommandRequest.CommandKind kind, DeviceValue value, CommandRequest request) {
            // Depending on the state, pass the command off
            switch (kind) {
                // Each payload cast relies on the class stored by the matching queue method.
                // RUN_SCENE, SWITCH_STATE, SENSOR_STATE and LOCK_STATE carry a BooleanValue.
                // DIMMER_STATE and both setpoints carry an IntValue, and DEVICE_VALUE and
                // CACHE_ICON a StringValue. HVAC_THERMO, HVAC_FAN and MOVE_CAMERA carry their own
                // value types. A mismatch throws ClassCastException out of run and ends the
                // command thread.
                case RUN_SCENE:
                    // For RUN_SCENE the boolean is the updatePage flag, not a device state.
                    runScene(request.getHubId(), request.getDeviceId(), ((BooleanValue) value).getValue());
                    break;
                case SWITCH_STATE:
                    setSwitchState(request.getHubId(), request.getDeviceId(), ((BooleanValue) value).getValue());
                    break;
                case SENSOR_STATE:
                    setSensorState(request.getHubId(), request.getDeviceId(), ((BooleanValue) value).getValue());
                    break;
                case LOCK_STATE:
                    setLocked(request.getHubId(), request.getDeviceId(), ((BooleanValue) value).getValue());
                    break;
                case HVAC_THERMO:
                    setHvacThermoMode(request.getHubId(), request.getDeviceId(), ((ThermostatModeValue) value).getValue());
                    break;
                case HVAC_FAN:
                    setHvacFanMode(request.getHubId(), request.getDeviceId(), ((SwitchStateValue) value).getValue());
                    break;
                case DIMMER_STATE:
                    setDimmerState(request.getHubId(), request.getDeviceId(), ((IntValue) value).getValue());
                    break;
                // ACTIVATE_MODE is queued with a null payload, so its value must not be cast.
                case ACTIVATE_MODE:
                    setModeActive(request.getHubId(), request.getDeviceId());
                    break;
                // All four camera moves share one kind; the direction carried in the payload picks
                // the call.
                case MOVE_CAMERA:
                    // Send the command
                    switch (((DirectionValue) value).getDirection()) {
                        case DOWN:
                            moveCameraDown(request.getHubId(), request.getDeviceId());
                            break;
                        case LEFT:
                            moveCameraLeft(request.getHubId(), request.getDeviceId());
                            break;
                        case RIGHT:
                            moveCameraRight(request.getHubId(), request.getDeviceId());
                            break;
                        case UP:
                            moveCameraUp(request.getHubId(), request.getDeviceId());
                            break;
                        default:
                            break;
                    }
                    break;
                case HVAC_HEAT_TEMP:
                    // Set the heat setpoint
                    setHvacHeatSetpoint(request.getHubId(), request.getDeviceId(), ((IntValue) value).getValue());
                    break;
                case HVAC_COOL_TEMP:
                    // Set the cool setpoint
                    setHvacCoolSetPoint(request.getHubId(), request.getDeviceId(), ((IntValue) value).getValue());
                    break;
                case DEVICE_VALUE:
                    // Set the device value
                    setDeviceValue(request.getHubId(), request.getDeviceId(), ((StringValue) value).getValue());
                    break;
                // CACHE_ICON requests are queued with a null device ID, and the image ID travels
                // in the payload.
                case CACHE_ICON:
                    // Cache the icon
                    cacheDeviceIcon(request.getHubId(), ((StringValue) value).getValue());
                    break;
                // An unknown kind sends nothing but still counts for the update check below.
                default:
                    break;
            }

            // Check for empty queue and schedule update after a short wait period to catch changes
            if (commandQueue.isEmpty()) {
                // Attempt a quick update to reflect the changes
                new Thread() {
                    // Only a command that leaves the queue empty starts this follow-up thread. It
                    // waits 250 ms and then forces a full update of every hub, so commands queued
                    // in a quick burst lead to one update unless the queue drains between them.
                    // updateDevices is synchronized, so these updates run one after another with
                    // the update thread's own passes.
                    @Override
                    public void run() {
                        // Catch wait error
                        try {
                            // The interrupt status is restored, and the update still runs.
                            Thread.sleep(250);
                        } catch (InterruptedException iex) {
                            // Set the thread to interrupted
                            Thread.currentThread().interrupt();
                        }
                        // Schedule an update
                        updateDevices(true);
                    }
                }.start();
            }
        }
    }

    /**
     * The thread performs the proper get image call in the background. This thread runs until
     * disconnected.
     */
    protected class ImageFetchThread extends Thread {

        /**
         * This boolean tells the thread to keep running or not
         */
        protected boolean running;

        /**
         * Main Constructor.
         */
        public ImageFetchThread() {
            // Set the running flag
            running = true;
        }

        /**
         * This call back is used to launch a loop that cycles through the queued image requests.
         */
        @Override
        public void run() {
            // Keep going through processing loop while running
            while (running) {
                // Pull the next image request
                ImageRequest request = imageRequests.poll();

                // Make sure there is a command to process
                if (request != null) {
                    // Get the connection deviceAddress
                    VeraClient vc = getVeraSession(request.getHubId());
                    // poll returns null on an empty queue. A request for a hub no registry knows
                    // is dropped, and because it has left the queue, the same image can be queued
                    // again by a later getCachedImage call.
                    WinkApiClient wc = getWinkHub(request.getHubId());
                    DeviceConnection dc = getHomeSeerHub(request.getHubId());

                    // Make sure there is a client to process
                    if ((vc != null) || (wc != null) || (dc != null)) {
                        // Fetch the image
                        fetchImage(request.getHubId(), request.getImageId());
                    }
                }

                // Catch possible thread interrupt
                try {
                    // Keep thread from thrashing on busy tab clicks
                    Thread.sleep(250);
                } catch (InterruptedException iex) {
                    // Indicate thread wished to stop
                }
            }
        }
    }
}
