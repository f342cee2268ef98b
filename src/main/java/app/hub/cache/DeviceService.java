package app.hub.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import app.core.ConnectionState;
import app.core.model.Account;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRecord;
import app.core.model.DeviceType;
import app.core.model.DeviceTypeHolder;
import app.core.model.SwitchState;
import app.core.model.Tag;
import app.core.model.ThermostatMode;
import app.core.model.SecurityCode;
import app.device.control.AppSettings;
import app.device.control.DeviceManager;
import app.device.control.SettingsException;
import app.wink.api.AuthException;
import app.wink.api.DeviceUnavailableException;

import com.dorsano.zcastle.R;

import org.apache.commons.collections4.CollectionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Controls the hubs and their devices from the application. Uses a separate background thread to poll hubs. */
public class DeviceService implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Log tag. */
    protected static final String TAG = DeviceService.class.getCanonicalName();

    /** Singleton for achieving a global service facility. */
    protected static DeviceService instance = null;

    /** Communicates with the hubs. */
    protected DeviceManager connectionManager;

    /** Application resources. */
    protected WeakReference<Resources> resourcesRef;

    /** Specifies whether the devices have been started. */
    protected boolean initialized = false;

    /** Current connection state. */
    protected ConnectionState state = ConnectionState.UNINITIALIZED;

    /** Stores hub data. */
    protected HubCacheRepository dataManager = null;

    /** Polls the hubs in the background. */
    protected UpdateThread updateThread = new UpdateThread(this);

    /** Holds polling settings. */
    protected AppSettings settings = AppSettings.getInstance();

    /** Suspends device refreshes while set. */
    protected boolean paused = false;

    /** Guards the update thread. */
    protected final Object lock = new Object();


    /**
     * Private so that getInstance is the only way to create the service.
     */
    private DeviceService() {

    }


    /** Produces the single global instance of this entity. */
    public static synchronized DeviceService getInstance(final Context context) {
        // The class lock makes concurrent callers share one instance; only the first caller's
        // context initializes it, and later contexts are ignored here.
        if (instance == null) {
            instance = new DeviceService();
            instance.initialize(context);
        }
        return instance;
    }


    /** Obtains the stored security codes. */
    public List<SecurityCode> getSecurityCodes() {
        // Empty when there is no data manager; this empty list is immutable, so callers must not
        // add to it.
        List<SecurityCode> codes = Collections.emptyList();
        if (dataManager != null) {
            codes = dataManager.getSecurityCodes();
        }
        return codes;
    }


    /** Retrieves Vera devices from the connection manager. */
    public List<DeviceRecord> getVeraDevices(final Context context, final Account account) {
        Log.i(TAG, "Service getting vera devices from connection manager");
        try {
            // Returns null, not an empty list, when settings fail, so callers must check for null.
            return connectionManager.getVeraDevicesFor(account);
        } catch (SettingsException e) {
            // Toast and vibration are each governed by their own setting, while the warning is
            // always logged.
            if (settings.isToastOnFail()) {
                final String message = String.format(
                        context.getString(R.string.get_veras_fail_for_user), account);
                showToast(context, message);
            }
            if (settings.isVibrateOnFail()) {
                vibrateAlert(context);
            }
            Log.w(TAG, "Unable to get list of vera devices for user: " + account, e);
        }
        return null;
    }


    /** Retrieves Wink hubs from the connection manager. */
    public List<DeviceRecord> getWinkHubs(final Context context, final Account account) {
        Log.i(TAG, "Service getting wink hubs from connection manager");
        try {
            return connectionManager.getWinkHubsFor(account);
        } catch (SettingsException e) {
            if (settings.isToastOnFail()) {
                final String message = String.format(
                        context.getString(R.string.get_wink_hubs_fail_for_user), account);
                showToast(context, message);
            }
            if (settings.isVibrateOnFail()) {
                vibrateAlert(context);
            }
            Log.w(TAG, "Unable to get list of wink hubs for user: " + account, e);
        }
        return null;
    }


    /** Sets up settings, the data manager and the connection manager. */
    protected synchronized void initialize(final Context context) {
        // Same preference file and mode as in restart; change both together.
        final String PREFS_NAME = "com.dorsano.zcastle_preferences";
        final int PREFS_MODE = Context.MODE_MULTI_PROCESS;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
        settings.loadPreferences(preferences);

        // Held weakly, so get() can return null once the resources are collected, and
        // DeviceManager then receives null.
        this.resourcesRef = new WeakReference<Resources>(context.getResources());
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
        loadPreferences(preferences);

        // An already initialized data manager is closed and replaced, so a repeated initialize
        // reopens storage instead of reusing it.
        if (dataManager != null && dataManager.isInitialized()) {
            dataManager.close();
            dataManager = null;
        }
        if (dataManager == null) {
            dataManager = new HubCacheRepository();
            dataManager.initialize(context);
        }
        // A new connection manager is built only when none exists; an existing one is kept and
        // only rewired to the current data manager as its listener.
        if (connectionManager == null && dataManager != null) {
            final File cacheDir = context.getCacheDir();
            connectionManager = new DeviceManager(context, dataManager,
                    resourcesRef.get(), settings, cacheDir);
        }
        else if (connectionManager != null) {
            connectionManager.setListener(dataManager);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     */
    public void moveCameraDown(final String serviceId,
                            final String nodeId) {
        if (connectionManager != null) {
            connectionManager.queueMoveCameraDown(serviceId, nodeId);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     */
    public void moveCameraLeft(final String serviceId,
                             final String nodeId) {
        if (connectionManager != null) {
            connectionManager.queueMoveCameraLeft(serviceId, nodeId);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     */
    public void moveCameraRight(final String serviceId,
                            final String nodeId) {
        if (connectionManager != null) {
            connectionManager.queueMoveCameraRight(serviceId, nodeId);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     */
    public void moveCameraUp(final String serviceId,
                            final String nodeId) {
        if (connectionManager != null) {
            connectionManager.queueMoveCameraUp(serviceId, nodeId);
        }
    }


    /** Signals a number of vibrations for a specified length of time. */
    protected void vibrate(final Context context, final int count, final long duration) {
        Intent intent = new Intent(context, DeviceService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Runs on its own thread because the loop sleeps between pulses and must not block the
        // caller.
        Runnable vibrateTask = new Runnable() {
            @Override
            public void run() {
                if (vibrator != null) {
                    for (int i=0; i<count; ++i) {
                        vibrator.vibrate(duration);
                        try {
                            // Pause after each pulse, e.g. count 3 sleeps 3 × 500 = 1500 ms in
                            // total; interruptions are swallowed.
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        Thread vibrateThread = new Thread(vibrateTask);
        vibrateThread.start();
    }


    /** Vibrates once to signal a failure. */
    protected void vibrateAlert(Context context) {
        // One pulse of 1500 ms.
        vibrate(context, 1, 1500);
    }


    /** Reconnects when the state is disconnected. */
    public void resumeIfDisconnected() {
        // Reconnects only from DISCONNECTED; every other state, including UNINITIALIZED, is left
        // alone.
        if (state == ConnectionState.DISCONNECTED) {
            connect();
        }
    }


    /** Refreshes the connection environment. */
    public synchronized void connect() {
        // Expects both managers to exist. Devices are reset and the memory cache cleared before
        // startDevices re-enables the stored mappings, and startDevices does nothing while
        // initialized is still set.
        connectionManager.resetDevices();
        dataManager.clearMemoryCache();
        startDevices();
    }


    /** Starts Vera polling. */
    public void refresh() {
        if (connectionManager != null) {
            connectionManager.startVeraPolling();
        }
    }


    /**
     * Queues a scene run.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param updatePage Whether the page is updated after the run is started.
     *
     */
    public void runScene(final String serviceId,
                            final String nodeId,
                            final boolean updatePage) {
        if (connectionManager != null) {
            connectionManager.queueRunScene(serviceId, nodeId, updatePage);
        }
    }


    /**
     * Runs a scene on a stored device.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     */
    public void runScene(final String serviceId,
                            final String nodeId) {
        try {
            // Uses the first stored mapping whose device ID equals serviceId; failures are logged,
            // never thrown.
            final List<DeviceRecord> mappings = dataManager.getDeviceMappings();
            boolean found = false;
            if (mappings != null) {
                for (DeviceRecord mapping : mappings) {
                    if (mapping.getDevice().getDeviceId().equals(serviceId)) {
                        if (connectionManager != null) {
                            // Registers the hub mapping with the connection manager first, then
                            // queues the scene with a page update.
                            connectionManager.addDevice(mapping);
                            connectionManager.queueRunScene(serviceId, nodeId, true);
                            found = true;
                            break;
                        }
                    }
                }
            }
            // Also reached when a mapping matched but there was no connection manager.
            if (!found) {
                Log.e(TAG, "Couldn't run scene on device: " + serviceId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to run lightweight scene", e);
        }
    }


    /** Reverses the process of {@code initialize} for object deletions.*/
    protected synchronized void shutdown() {
        // Polling stops before the manager is torn down, so the loop no longer enqueues refreshes
        // on it.
        stopUpdates();

        if (connectionManager != null) {
            connectionManager.shutdownDevices();
            connectionManager.disconnectDevices();
            // Cleared so that the next initialize or startSync builds a fresh manager.
            connectionManager = null;
        }
        // Cleared so that the next startDevices enables all stored mappings again.
        initialized = false;
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param value User-entered alphanumeric data.
     *
     */
    public void sendValue(final String serviceId,
                            final String nodeId,
                            final String value) {
        if (connectionManager != null) {
            connectionManager.queueDeviceValue(serviceId, nodeId, value);
        }
    }
    

    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param level Dimmer level.
     *
     */
    public void setDimmerLevel(final String serviceId,
                            final String nodeId,
                            final int level) {
        if (connectionManager != null) {
            connectionManager.queueDimmerState(serviceId, nodeId, level);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param temperature Cool setpoint.
     *
     */
    public void setCoolSetpoint(final String serviceId,
                            final String nodeId,
                            final int temperature) {
        if (connectionManager != null) {
            connectionManager.queueHvacCoolTemp(serviceId, nodeId, temperature);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param state Fan on/off state.
     *
     */
    public void setFanMode(final String serviceId,
                            final String nodeId,
                            final SwitchState state) {
        if (connectionManager != null) {
            connectionManager.queueHvacFan(serviceId, nodeId, state);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param temperature Heat setpoint.
     *
     */
    public void setHeatSetpoint(final String serviceId,
                            final String nodeId,
                            final int temperature) {
        if (connectionManager != null) {
            connectionManager.queueHvacHeatTemp(serviceId, nodeId, temperature);
        }
    }


    /**
     * Mode setting.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param mode Thermostat mode.
     *
     */
    public void setThermostatMode(final String serviceId,
                            final String nodeId,
                            final ThermostatMode mode) {
        if (connectionManager != null) {
            connectionManager.queueHvacThermoMode(serviceId, nodeId, mode);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param locked Locked-state flag.
     *
     */
    public void setLocked(final String serviceId,
                            final String nodeId,
                            final boolean locked) {
        if (connectionManager != null) {
            connectionManager.queueLockState(serviceId, nodeId, locked);
        }
    }


    /**
     * Mode setting.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     */
    public void setMode(final String serviceId,
                            final String nodeId) {
        if (connectionManager != null) {
            connectionManager.queueActivateMode(serviceId, nodeId);
        }
    }


    /**
     * Activates a mode on a stored device.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     */
    public void runMode(final String serviceId,
                            final String nodeId) {
        try {
            // Same lookup as runScene: the first mapping whose device ID equals serviceId is
            // registered, then the mode is queued.
            List<DeviceRecord> mappings = dataManager.getDeviceMappings();
            boolean found = false;
            if (mappings != null) {
                for (DeviceRecord mapping : mappings) {
                    if (mapping.getDevice().getDeviceId().equals(serviceId)) {
                        if (connectionManager != null) {
                            connectionManager.addDevice(mapping);
                            connectionManager.queueActivateMode(serviceId, nodeId);
                            found = true;
                            break;
                        }
                    }
                }
            }
            // Also reached when a mapping matched but there was no connection manager.
            if (!found) {
                Log.e(TAG, "Couldn't set mode on device: " + serviceId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to run lightweight mode", e);
        }
    }


    /**
     * Issues device commands.
     *
     * @param serviceId ID of the hub used to communicate with the device.
     *
     * @param nodeId ID of the device on the hub.
     *
     * @param armed Armed state.
     *
     */
    public void setArmed(final String serviceId,
                            final String nodeId,
                            final boolean armed) {
        if (connectionManager != null) {
            connectionManager.queueSensorState(serviceId, nodeId, armed);
        }
    }


    /** Adds a device for data refreshes. */
    public void addVeraDevice(DeviceRecord mapping) {
        if (dataManager != null) {
            // The account is saved only if it isn't stored yet, and always before the mapping that
            // refers to it.
            if (dataManager.findAccount(mapping.getAccess().getUuid()) == null) {
                dataManager.saveLocation(mapping.getAccess());
            }
            dataManager.saveMapping(mapping);
            // The thread enables this device and makes sure the update thread is running.
            DeviceEnableThread task = new DeviceEnableThread(this, mapping);
            task.start();
        }
    }


    /** Switches a device on or off. */
    public void setSwitchState(final String serviceId,
                            final String nodeId,
                            final boolean on) {
        if (connectionManager != null) {
            connectionManager.queueSwitchState(serviceId, nodeId, on);
        }
    }


    /** Stores a security code. */
    public void addSecurityCode(SecurityCode code) {
        if (dataManager != null) {
            dataManager.saveSecurityCode(code);
        }
    }


    /** Displays a toast on the main thread. */
    protected void showToast(final Context context, final String message) {
        // Posting to the main looper lets this be called from background threads, since a toast
        // needs a looper thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /** Adds a user account. */
    public void addVeraAccount(final Account account) {
        if (dataManager != null) {
            try {
                dataManager.saveLocationRecord(account);
            } catch (Exception e) {
                Log.e(TAG, "Unable to add vera account: " + account, e);
            }
        }
    }


    /** Starts the devices and requests a full update. */
    public void startSync(final Context context) {
        // Rebuilds the manager if shutdown cleared it; startDevices itself runs only once per
        // start.
        if (connectionManager == null && dataManager != null) {
            connectionManager = new DeviceManager(context, dataManager,
                    resourcesRef.get(), settings, context.getCacheDir());
        }
        startDevices();
        if (connectionManager != null) {
            // A full update is requested even when startDevices did nothing because it was already
            // initialized.
            connectionManager.requestFullUpdate();
        }
    }


    /** Adds a WiNK device for data refreshes. */
    public void addWinkDevice(DeviceRecord mapping) {
        if (dataManager != null) {
            if (dataManager.findLocation(mapping.getAccess().getUuid()) == null) {
                dataManager.saveLocationRecord(mapping.getAccess());
            }
            dataManager.saveMapping(mapping);
            DeviceEnableThread task = new DeviceEnableThread(this, mapping);
            task.start();
        }
    }


    /** Starts the update thread after setup is complete. */
    protected void startDevices() {
        // Ensures each start enables the stored mappings once. The flag is set once the threads
        // are launched, not when they finish. Requires a data manager.
        if (!initialized) {
            List<DeviceRecord> mappings = dataManager.getDeviceMappings();
            if (mappings != null) {
                for (DeviceRecord mapping : mappings) {
                    // One thread per mapping; each also starts the update thread if it isn't
                    // running.
                    DeviceEnableThread task = new DeviceEnableThread(this, mapping);
                    task.start();
                }
            }
            initialized = true;
            Log.i(TAG, "Service initialized");
        }
    }


    /** Adds a WiNK user account. */
    public void addWinkAccount(Account account) {
        if (dataManager != null) {
            try {
                dataManager.saveLocationState(account);
            } catch (Exception e) {
                Log.e(TAG, "Unable to add Wink account: " + account, e);
            }
        }
    }


    /** Terminates the thread responsible for polling devices. */
    public void stopUpdates() {
        // Shares the lock with DeviceEnableThread, which creates the update thread. Setting the
        // field to null makes the next enable build a new thread, because a Thread can't be
        // started twice.
        synchronized (lock) {
            if (updateThread!= null) {
                updateThread.stopLoop();
                // Interrupting cuts the 100 ms sleep short, so the loop sees the cleared flag
                // sooner.
                updateThread.interrupt();
            }
            updateThread = null;
        }
        // Cleared so that the next startDevices runs again.
        initialized = false;
    }


    /** Adds a Homeseer device for data refreshes. */
    public void addHomeseerDevice(DeviceRecord mapping) {
        if (dataManager != null) {
            if (dataManager.getLocation(mapping.getAccess().getUuid()) == null) {
                dataManager.saveLocationState(mapping.getAccess());
            }
            dataManager.saveMapping(mapping);
            DeviceEnableThread task = new DeviceEnableThread(this, mapping);
            task.start();
        }
    }


    /** Stores a device filter. */
    public void saveFilter(final DeviceFilter filter) {
        if (dataManager != null) {
            dataManager.saveDeviceFilter(filter);
        }
    }


    /** Queues caching of a device icon. */
    public void cacheIcon(final String serviceId, final String imageId) {
        connectionManager.queueCacheIcon(serviceId, imageId);
    }


    /** Stops and starts the entire service. */
    public void restart(Context context) {
        // Shutdown sets connectionManager to null, so initialize builds a new one; the data
        // manager is closed and recreated there if it was initialized.
        shutdown();
        final String PREFS_NAME = "com.dorsano.zcastle_preferences";
        final int PREFS_MODE = Context.MODE_MULTI_PROCESS;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
        settings.loadPreferences(preferences);
        initialize(context);
    }


    /** Clears the cached hub data and images and schedules an update. */
    public void clearCache(File cacheDir) {
        // Requires both managers; otherwise nothing is cleared and no update is scheduled.
        if (dataManager != null && connectionManager != null) {
            dataManager.clearCache(cacheDir);
            connectionManager.scheduleImmediateUpdate();
        }
    }


    /** Loads settings. */
    protected void loadPreferences(SharedPreferences preferences) {
        settings.loadPreferences(preferences);
    }


    /** Removes the stored device filter. */
    public void removeFilter(final DeviceFilter filter) {
        if (dataManager != null) {
            dataManager.deleteDeviceFilter(filter);
        }
    }


    /** Removes a stored account and its hub devices. */
    public void deleteVeraAccount(String accountId) {
        if (dataManager != null && connectionManager != null) {
            // Devices are removed from the connection manager while their mappings can still be
            // read, before the location is deleted. Without both managers, nothing is deleted and
            // the problem is only logged.
            List<DeviceRecord> data = dataManager.getMappingsForAccount(accountId);
            if (data != null) {
                for (DeviceRecord device : data) {
                    connectionManager.removeDevice(device);
                }
            }
            dataManager.deleteLocation(accountId);
        }
        else {
            Log.e(TAG, "Data Manager or Connection Manager are null when deleting device");
        }
    }


    /** Removes a stored security code. */
    public void removeSecurityCode(final String name) {
        if (dataManager != null) {
            dataManager.deleteSecurityCode(name);
        }
    }


    /** Removes a stored account and its hub devices. */
    public void deleteWinkAccount(final String accountId) {
        if (dataManager != null && connectionManager != null) {
            // Same order as deleteVeraAccount: remove live devices first, then delete the stored
            // location.
            List<DeviceRecord> data = dataManager.getMappingsForLocation(accountId);
            if (data != null) {
                for (final DeviceRecord device : data) {
                    connectionManager.removeDevice(device);
                }
            }
            dataManager.deleteLocation(accountId);
        }
        else {
            Log.e(TAG, "Data Manager or Connection Manager are null when deleting device");
        }
    }


    /** Removes a stored account and its hub devices. */
    public void deleteHomeseerAccount(final String accountId) {
        if (dataManager != null && connectionManager != null) {
            // Same order as deleteVeraAccount: remove live devices first, then delete the stored
            // location.
            List<DeviceRecord> data = dataManager.getAccountMappings(accountId);
            if (data != null) {
                for (final DeviceRecord mapping: data) {
                    connectionManager.removeDevice(mapping);
                }
            }
            dataManager.deleteLocation(accountId);
        }
        else {
            Log.e(TAG, "Data Manager or Connection Manager are null when deleting device");
        }
    }


    /** Connects if needed and enables Vera polling depending on the connection. */
    public void resetConnection(final Context context) {
        // Connects only before initialization; Vera polling is then switched on or off to match
        // the Wi-Fi check result.
        if (!initialized) {
            connect();
        }
        connectionManager.setVeraPollingEnabled(connectionManager.isWifiConnected(context));
    }


    /** Specifies whether any data matches the given filter. */
    public boolean matchesFilter(DeviceFilter filter) {
        boolean matches = true;
        // Filters that are not hidden always match. For hidden ones the data manager answers; a
        // null answer falls back to running the whole filter, which matches when it yields at
        // least one device.
        if (filter.isHidden()) {
            Boolean result = dataManager.evaluateFilter(filter);
            if (result == null) {
                Log.d(TAG, "Data Manager didn't find data for filter, doing long check");
                List<DeviceDescriptor> devices = getDataByFilter(filter);
                matches = (devices != null) && !devices.isEmpty();
            }
            else {
                matches = result;
            }
        }
        return matches;
    }


    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        // Any key change reloads all settings, pushes them to the connection manager and
        // reconnects.
        loadPreferences(preferences);
        connectionManager.setNotificationSettings(settings);
        connect();
    }


    /** Obtains the stored accounts. */
    public List<Account> getAccounts() {
        // Always a new mutable list, empty when there is no data manager or reading fails; the
        // capacity of 5 is only an initial size.
        List<Account> accounts = new ArrayList<Account>(5);
        if (dataManager != null) {
            try {
                List<Account> storedAccounts = dataManager.getAccounts();
                if (storedAccounts != null) {
                    accounts.addAll(storedAccounts);
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to get account list from DB storage", e);
            }
        }
        return accounts;
    }


    /** Obtains the names of all stored device types. */
    public List<String> getDeviceTypeNames() {

        if (dataManager != null) {
            return dataManager.getDeviceTypeNames();
        }
        return Collections.emptyList();
    }


    /** Obtains a list of devices associated with a given family type. */
    public List<DeviceDescriptor> getDataByType(final DeviceTypeHolder typeProvider) {
        List<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
        if (dataManager != null) {
            try {
                DeviceType type = typeProvider.getType();
                List<DeviceDescriptor> storedData = dataManager.getAllDevices();
                if (storedData != null) {
                    for (DeviceDescriptor item : storedData) {
                        if (item.getType() == type) {
                            // Drops entries already present by DeviceDescriptor.equals; the linear
                            // contains check makes the work grow with the square of the list size.
                            if (!devices.contains(item)) {
                                devices.add(item);
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Unable to get data", e);
            }
        }
        return devices;
    }


    /** Retrieves the data matching the given filter. */
    public List<DeviceDescriptor> getDataByFilter(DeviceFilter filter) {
        Log.v(TAG, "Calling getDataByFilter with filter: " + filter);
        // A null filter yields an immutable empty list; every other path returns a new mutable
        // list.
        if (filter == null) {
            return Collections.emptyList();
        }
        List<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
        if (dataManager != null) {
            try {
                List<DeviceDescriptor> storedData = this.dataManager.getAllDevices();
                if (storedData != null) {
                    // When getAllDevices returns null, nothing is added for any scope, even
                    // ON_DEVICES and SINGLE_DEVICE, which don't read storedData.
                    switch (filter.getScopeType()) {
                        case ALL:
                            devices.addAll(storedData);
                            break;
                        case ON_DEVICES:
                            // ALL, ON_DEVICES and DEVICE_TYPE add without removing duplicates;
                            // ROOM and DEVICE_IDS skip items already present.
                            List<DeviceDescriptor> filterData = dataManager.getActiveDevices();
                            devices.addAll(filterData);
                            break;
                        case SINGLE_DEVICE:
                            String serviceId = filter.getServiceId();
                            String nodeId = filter.getDeviceId();
                            // May fetch a device that is not in storedData.
                            DeviceDescriptor device = dataManager.getOrFetchDevice(serviceId, nodeId);
                            if (device != null) {
                                devices.add(device);
                            }
                            break;
                        case DEVICE_TYPE:
                            List<String> typeNames = filter.getDeviceTypes();
                            for (DeviceDescriptor item : storedData) {
                                String typeName = item.getType().name();
                                if (typeNames.contains(typeName)) {
                                    devices.add(item);
                                }
                            }
                            break;
                        case ROOM:
                            List<String> roomIds = filter.getRoomIds();
                            for (DeviceDescriptor item : storedData) {
                                String roomId = item.getRoomId();
                                if (roomIds.contains(roomId)) {
                                    if (!devices.contains(item)) {
                                        devices.add(item);
                                    }
                                }
                            }
                            break;
                        case DEVICE_IDS:
                            List<String> deviceIds = filter.getDeviceIds();
                            for (DeviceDescriptor item : storedData) {
                                // Matches against buildIdentifier, not the plain device ID.
                                String deviceId = item.buildIdentifier();
                                if (deviceIds.contains(deviceId)) {
                                    if (!devices.contains(item)) {
                                        devices.add(item);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (RuntimeException e) {
                // Entries added before the exception stay in the returned list.
                Log.e(TAG, "Unable to get data", e);
            }
        }
        Log.v(TAG, "Get Data by filter is returning data");
        return devices;
    }


    /** Obtains the stored hub devices of the given account. */
    public List<DeviceRecord> getStoredDevices(final Account account) {
        Log.i(TAG, "Service getting vera devices from data manager");
        List<DeviceRecord> devices = new ArrayList<DeviceRecord>();
        List<DeviceRecord> mappings = dataManager.getDeviceMappings();
        for (DeviceRecord mapping : mappings) {
            // Keeps the mappings whose access UUID equals the account's UUID.
            if (mapping.getAccess().getUuid().equals(account.getUuid())) {
                devices.add(mapping);
            }
        }
        return devices;
    }


    /** Obtains a collection of filters. */
    public List<DeviceFilter> getFilters() {
        List<DeviceFilter> filters = Collections.emptyList();
        if (dataManager != null) {
            filters = dataManager.getDeviceFilters();
        }
        return filters;
    }


    /** Obtains a cached image of a device. */
    public byte[] getCameraImage(final String serviceId,
                                       final String nodeId) {
        if (connectionManager != null) {
            return connectionManager.getCachedImage(serviceId, nodeId);
        }
        return null;
    }


    /** Obtains the pending commands. */
    public List<Tag> getPendingCommands() {
        if (dataManager != null) {
            return dataManager.getPendingCommands();
        }
        return Collections.emptyList();
    }


    /** Obtains the room of the given hub. */
    public HubRoom getRoom(final String serviceId,
                                            final String roomId) {
        if (connectionManager != null) {
            return connectionManager.getRoom(serviceId, roomId);
        }
        return null;
    }


    /** Obtains all stored rooms. */
    public List<HubRoom> getRooms() {

        if (dataManager != null) {
            return dataManager.getAllRooms();
        }
        return Collections.emptyList();
    }


    /** Periodically refreshes the devices in the background. */
    protected static class UpdateThread extends Thread {

        /** Provides a memory-safe state for updates. */
        protected WeakReference<DeviceService> serviceRef;

        /** Specifies whether the thread has been started. */
        boolean running = false;

        /** Indicates whether the thread is active. */
        boolean active = false;

        /** Time of the last refresh. */
        long lastUpdate = 0;


        public UpdateThread(final DeviceService service) {
            // Held weakly so this thread doesn't keep the service alive; the loop ends once it is
            // collected.
            serviceRef = new WeakReference<DeviceService>(service);
        }


        /** Returns the polling interval, five seconds while security and alarm mode are on and security codes exist. */
        protected long getInterval() {
            final DeviceService service = serviceRef.get();
            final AppSettings settings = service.settings;
            // The 1000L literal makes the product a long.
            long result = settings.getPollSecs() * 1000L;
            if (settings.isSecurityEnabled()) {
                if (service.connectionManager.isAlarmModeOn()) {
                    List<SecurityCode> codes = service.getSecurityCodes();
                    if (CollectionUtils.isNotEmpty(codes)) {
                        result = 5000;
                    }
                }
            }
            return result;
        }


        /** Indicates whether the thread is operational. */
        public synchronized boolean isRunning() {
            return this.running;
        }


        /** Stops the thread if it is active. */
        public synchronized void stopLoop() {
            // Only clears the flag; the loop exits at its next check, after at most one 100 ms
            // sleep.
            active = false;
        }


        @Override
        public void run() {
            running = true;
            // Wakes every 100 ms and refreshes only after the interval has passed, e.g. about 300
            // wake-ups per refresh at 30000 ms. With lastUpdate starting at 0, the first pass
            // refreshes at once.
            while (active) {
                final DeviceService service = serviceRef.get();
                if (service == null) {
                    break;
                }
                else {
                    final long interval = getInterval();
                    if (System.currentTimeMillis() > lastUpdate + interval) {
                        // While paused, lastUpdate still advances, so a skipped refresh waits a
                        // full interval instead of firing as soon as the pause ends.
                        if (!service.paused) {
                            if (service.connectionManager != null) {
                                service.connectionManager.enqueueDeviceRefresh();
                            }
                        }
                        lastUpdate = System.currentTimeMillis();
                    }
                    // Interruption is swallowed; the loop goes on until active is cleared.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }


        /** Initiates the thread effort. */
        @Override
        public synchronized void start() {
            // Guards against a second start, which Thread rejects with
            // IllegalThreadStateException. running is never reset, so a stopped thread is never
            // started again and a new UpdateThread is needed.
            if (!running && !active) {
                // Set before super.start so that run sees active as true and isRunning is true at
                // once for concurrent callers.
                active = true;
                running = true;
                super.start();
            }
        }

    }


    /** Enables a device and makes sure the update thread runs. */
    protected static class DeviceEnableThread extends Thread {

        /** Device to enable. */
        DeviceRecord device;

        /** Maintains a weak reference for accessing the service. */
        protected WeakReference<DeviceService> serviceRef;


        /** Creates a thread that enables the given device. */
        public DeviceEnableThread(final DeviceService service, final DeviceRecord device) {
            serviceRef = new WeakReference<DeviceService>(service);
            this.device = device;
        }


        @Override
        public void run() {
            final DeviceService service = serviceRef.get();
            // While paused the device is not added, but the update thread is still ensured below.
            if (!service.paused) {
                try {
                    if (service.connectionManager != null) {
                        service.connectionManager.addDevice(device);
                    }
                    if (service.connectionManager != null) {
                        service.connectionManager.requestFullUpdate();
                    }
                }
                catch (AuthException e) {
                    Log.e(TAG, "Unable to enable device: " + device, e);
                }
                catch (DeviceUnavailableException e) {
                    Log.e(TAG, "Unable to enable device: " + device, e);
                }
            }
            // Under the service lock, so that concurrent enable threads create and start only one
            // update thread.
            synchronized (service.lock) {
                if (service.updateThread== null) {
                    service.updateThread = new UpdateThread(service);
                }
                if (!service.updateThread.isRunning()) {
                    service.updateThread.start();
                }
            }
            Log.i(TAG, "Data Update Thread completed");
        }

    }

}
