package app.dashboard.service;

import android.content.Context;
import android.util.Log;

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
import app.hub.cache.DeviceService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing the Manager used to hold the cache
 */
public class DeviceController {
    /** The tag for logging status according to this class */
    protected static final String TAG = DeviceController.class.getCanonicalName();
    /**
     * Singleton instance
     */
    static DeviceController instance;
    /**
     * The listener used for notifying of the connection change events
     */
    protected static WeakReference<ConnectionListener> listener;
    /**
     * The service used for the cached data
     */
    protected DeviceService service = null;
    /**
     * Whether the connection is pending or not
     */
    protected boolean pending = false;
    /**
     * Prevent instantiation from other classes
     *
     * @param callback The callback to notify us of the status of the connection
     * @param app      The application that we are being used from
     */
    protected DeviceController(ConnectionListener callback, Context app) {
        // Make this the current listener
        if (callback != null) listener = new WeakReference<>(callback);
        // The service is obtained on a new thread, so the constructor returns before it is set.
        // Until this thread assigns it, isConnected() is false and every method below returns
        // early with null, an empty list, false or no effect.
        new Thread(() -> {
            service = DeviceService.getInstance(app);
            refresh();
            // Notify the listener about this
            if (callback != null) {
                // The callback runs on this background thread, not the thread that created the
                // controller, so a listener that touches views must hand off to the main thread
                // itself. It is held strongly by the lambda here, unlike the weak reference kept
                // in the static field. It is called after refresh() but before pending is cleared
                // and initialize(app) resets the connection.
                callback.onControllerReady();
            }
            // Log that the connection is established
            Log.i(TAG, "Service connected");
            // Set the flag for whether the connection is pending to false
            pending = false;
            // Reset the connection
            initialize(app);
        }).start();
    }
    /**
     * Get the current singleton instance of this class
     *
     * @param app      The application context form which to start the service
     * @param listener The listener to notify of the connection changed
     * @return The current instance of this class
     */
    public static synchronized DeviceController getInstance(ConnectionListener listener, Context app) {
        // The listener and context only matter on the first call. Later calls return the existing
        // controller and neither replace the listener nor notify the new one; use connect() for
        // that.
        if (instance == null) instance = new DeviceController(listener, app);
        return instance;
    }

    /**
     * Unlike getInstance, this always builds a new controller and starts another connection thread
     * without touching the singleton. It still overwrites the shared static listener when a
     * callback is given. Calling disconnect on such a controller leaves the singleton in place.
     */
    public static synchronized DeviceController create(ConnectionListener listener, Context app) {
        return new DeviceController(listener, app);
    }
    /**
     * Method to get the list of pending commands
     *
     * @return The result of looking up the pending commands
     */
    public List<Tag> getTags() {
        // A new list is always returned, so callers may modify it without touching the service's
        // data. It is empty both when not connected and when the service returns null.
        List<Tag> out = new ArrayList<>();
        if (!isConnected()) {
            return out;
        }
        List<Tag> temp;
        out.addAll((temp = service.getPendingCommands()) != null ? temp : new ArrayList<>());
        return out;
    }
    /**
     * Method to get a particular item given the primary key and the primary
     * value for searching the entry
     *
     * @param serviceId The ID of the hub of the room
     * @param roomId    The ID of the room on the hub
     * @return The result of looking up the room
     */
    public HubRoom findRoom(String serviceId, String roomId) {
        // Null is returned both when not connected and for whatever the service returns for an
        // unknown room.
        if (!isConnected()) {
            return null;
        }
        return service.getRoom(serviceId, roomId);
    }
    /**
     * Method to get all the rooms that have been cached
     *
     * @return The result of looking up all the rooms
     */
    public List<HubRoom> getRooms() {
        // Unlike the tag, code and filter lists, this returns null rather than an empty list when
        // not connected, so callers must check for null.
        if (!isConnected()) {
            return null;
        }
        return service.getRooms();
    }
    /**
     * Method to get the list of security codes
     *
     * @return The result of looking up the security codes
     */
    public List<SecurityCode> getSecurityCodes() {
        // Same copy rule as getTags(): never null, empty when not connected or when the service
        // has no list.
        List<SecurityCode> out = new ArrayList<>();
        if (!isConnected()) {
            return out;
        }
        List<SecurityCode> temp;
        out.addAll((temp = service.getSecurityCodes()) != null ? temp : new ArrayList<>());
        return out;
    }
    /**
     * Method to get the vera devices for a particular account
     *
     * @param account The account for which to get the devices
     * @return The list of the devices
     */
    public List<DeviceRecord> getVeraDevices(Context app, Account account) {
        if (!isConnected()) {
            return null;
        }
        List<DeviceRecord> out = service.getVeraDevices(app, account);
        Log.i(TAG, "Successfully called get vera devices from the service");
        return out;
    }
    /**
     * Method to get the list of hubs for a particular Wink account
     *
     * @param account The account to get the hubs for
     * @param app     The application context we are using
     * @return The list of hubs for the account
     */
    public List<DeviceRecord> getWinkHubs(Context app, Account account) {
        if (!isConnected()) {
            return null;
        }
        List<DeviceRecord> out = service.getWinkHubs(app, account);
        Log.i(TAG, "Successfully called get wink hubs from the service");
        return out;
    }
    /**
     * Method to check if the connection is established
     *
     * @return Whether the connection is established
     */
    public boolean isConnected() {
        // Connected only means the service reference has been assigned by the constructor thread
        // and not yet cleared by disconnect(). It says nothing about the hubs being reachable.
        return service != null;
    }
    /**
     * Method to move a camera down
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     */
    public void moveDown(String serviceId, String nodeId) {
        if (!isConnected()) {
            return;
        }
        service.moveCameraDown(serviceId, nodeId);
    }
    /**
     * Method to move a camera left
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     */
    public void moveLeft(String serviceId, String nodeId) {
        if (!isConnected()) {
            return;
        }
        service.moveCameraLeft(serviceId, nodeId);
    }
    /**
     * Method to move a camera right
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     */
    public void moveRight(String serviceId, String nodeId) {
        if (!isConnected()) {
            return;
        }
        service.moveCameraRight(serviceId, nodeId);
    }
    /**
     * Method to move a camera up
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     */
    public void moveUp(String serviceId, String nodeId) {
        if (!isConnected()) {
            return;
        }
        service.moveCameraUp(serviceId, nodeId);
    }
    /**
     * Method to reload the information
     */
    public void refresh() {
        // This delegates to resumeIfDisconnected, while requestRefresh() asks the service for an
        // immediate refresh. The constructor thread calls this one right after the service is
        // assigned.
        if (!isConnected()) {
            return;
        }
        service.resumeIfDisconnected();
    }
    /**
     * Method to ask for an immediate refresh of the hubs
     */
    public void requestRefresh() {
        if (!isConnected()) {
            return;
        }
        service.refresh();
    }
    /**
     * Method to run a scene
     *
     * @param serviceId  The ID of the hub of the device
     * @param nodeId     The ID of the device on the hub
     * @param updatePage Whether the page is updated after the run is started
     */
    public void runScene(String serviceId, String nodeId, boolean updatePage) {
        // The page-update flag is passed through unchanged. The two-argument overload below is the
        // widget path and calls a separate service method.
        if (!isConnected()) {
            return;
        }
        service.runScene(serviceId, nodeId, updatePage);
    }
    /**
     * Method to run a scene from a widget
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     */
    public void runScene(String serviceId, String nodeId) {
        if (!isConnected()) {
            return;
        }
        service.runScene(serviceId, nodeId);
    }
    /**
     * Method to send a value to a HomeSeer device control
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     * @param value     The value to send
     */
    public void sendValue(String serviceId, String nodeId, String value) {
        if (!isConnected()) {
            return;
        }
        service.sendValue(serviceId, nodeId, value);
    }
    /**
     * Method to set the level of a dimmer
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     * @param level     The level to set
     */
    public void setDimmerLevel(String serviceId, String nodeId, int level) {
        if (!isConnected()) {
            return;
        }
        service.setDimmerLevel(serviceId, nodeId, level);
    }
    /**
     * Method to change the cool setpoint of a thermostat
     *
     * @param serviceId   The ID of the hub of the device
     * @param nodeId      The ID of the device on the hub
     * @param temperature The cool setpoint to set
     */
    public void setCoolSetpoint(String serviceId, String nodeId, int temperature) {
        if (!isConnected()) {
            return;
        }
        service.setCoolSetpoint(serviceId, nodeId, temperature);
    }
    /**
     * Method to change the fan mode of a thermostat
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     * @param mode      The fan mode to set
     */
    public void setFanMode(String serviceId, String nodeId, SwitchState mode) {
        if (!isConnected()) {
            return;
        }
        service.setFanMode(serviceId, nodeId, mode);
    }
    /**
     * Method to change the heat setpoint of a thermostat
     *
     * @param serviceId   The ID of the hub of the device
     * @param nodeId      The ID of the device on the hub
     * @param temperature The heat setpoint to set
     */
    public void setHeatSetpoint(String serviceId, String nodeId, int temperature) {
        if (!isConnected()) {
            return;
        }
        service.setHeatSetpoint(serviceId, nodeId, temperature);
    }
    /**
     * Method to change the mode of a thermostat
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     * @param mode      The thermostat mode to set
     */
    public void setThermostatMode(String serviceId, String nodeId, ThermostatMode mode) {
        if (!isConnected()) {
            return;
        }
        service.setThermostatMode(serviceId, nodeId, mode);
    }
    /**
     * Method to lock or unlock a door lock
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     * @param locked    Whether to lock the door lock
     */
    public void setLocked(String serviceId, String nodeId, boolean locked) {
        if (!isConnected()) {
            return;
        }
        service.setLocked(serviceId, nodeId, locked);
    }
    /**
     * Method to set the house mode
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     */
    public void setMode(String serviceId, String nodeId) {
        if (!isConnected()) {
            return;
        }
        service.setMode(serviceId, nodeId);
    }
    /**
     * Method to set the house mode from a widget
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     */
    public void runMode(String serviceId, String nodeId) {
        if (!isConnected()) {
            return;
        }
        service.runMode(serviceId, nodeId);
    }
    /**
     * Method to arm or disarm a sensor
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     * @param armed     Whether to arm the sensor
     */
    public void setArmed(String serviceId, String nodeId, boolean armed) {
        if (!isConnected()) {
            return;
        }
        service.setArmed(serviceId, nodeId, armed);
    }
    /**
     * Method to add a particular item
     *
     * @param current The current item to be added
     */
    public void addDevice(DeviceRecord current) {
        if (!isConnected()) {
            return;
        }
        service.addVeraDevice(current);
    }
    /**
     * Method to switch a device on or off
     *
     * @param serviceId The ID of the hub of the device
     * @param nodeId    The ID of the device on the hub
     * @param on        Whether to switch the device on
     */
    public void setSwitchState(String serviceId, String nodeId, boolean on) {
        if (!isConnected()) {
            return;
        }
        service.setSwitchState(serviceId, nodeId, on);
    }
    /**
     * Method to add a security code
     *
     * @param code The security code to add
     */
    public void addSecurityCode(SecurityCode code) {
        if (!isConnected()) {
            return;
        }
        service.addSecurityCode(code);
    }
    /**
     * Method to start the devices and request a full update
     *
     * @param app The application context
     */
    public void startSync(Context app) {
        if (!isConnected()) {
            return;
        }
        service.startSync(app);
    }
    /**
     * Add a particular account
     *
     * @param account The account to add
     */
    public void addAccount(Account account) {
        if (!isConnected()) {
            return;
        }
        service.addVeraAccount(account);
    }
    /**
     * Method to stop the updates of the service
     */
    public void close() {
        // Only stops updates; the service reference stays set, so isConnected() remains true,
        // unlike after disconnect().
        if (!isConnected()) {
            return;
        }
        service.stopUpdates();
    }
    /**
     * Method to add a Wink hub device
     *
     * @param currentDevice The current device
     */
    public void addWinkDevice(DeviceRecord currentDevice) {
        if (!isConnected()) {
            return;
        }
        service.addWinkDevice(currentDevice);
    }
    /**
     * Method to save a dashboard filter
     *
     * @param newFilter The new filter to be added
     */
    public void saveFilter(DeviceFilter newFilter) {
        if (!isConnected()) {
            return;
        }
        service.saveFilter(newFilter);
    }
    /**
     * Method to add a Wink account
     *
     * @param account The account to add
     */
    public void addWinkAccount(Account account) {
        if (!isConnected()) {
            return;
        }
        service.addWinkAccount(account);
    }
    /**
     * Method to restart the service
     *
     * @param app The application context used for accessing the application data
     */
    public void restart(Context app) {
        if (!isConnected()) {
            return;
        }
        service.restart(app);
    }
    /**
     * Method to add a HomeSeer hub device
     *
     * @param current The current device
     */
    public void addHub(DeviceRecord current) {
        if (!isConnected()) {
            return;
        }
        service.addHomeseerDevice(current);
    }
    /**
     * Method to request the icon of a device
     *
     * @param serviceId The ID of the hub of the device
     * @param imageId   The ID of the image to cache
     */
    public void requestImage(String serviceId, String imageId) {
        if (!isConnected()) {
            return;
        }
        service.cacheIcon(serviceId, imageId);
    }
    /**
     * Method to clear the cached hub data and images
     *
     * @param cacheDir The cache directory of the images
     */
    public void clearCache(File cacheDir) {
        if (!isConnected()) {
            return;
        }
        service.clearCache(cacheDir);
    }
    /**
     * Method to notify the listener if the service is connected, or else mark the connection as pending
     *
     * @param app The application context used as the parent for the service
     */
    public void connect(Context app) {
        // This only records that a connection was asked for; nothing here notifies later when the
        // service arrives. The constructor thread notifies only the callback it was given, then
        // clears pending. While pending is true, a call with the service already set does nothing,
        // so a listener registered during that window gets no notification from here.
        if (service == null) {
            // Mark the connection as pending
            if (!pending) {
                pending = true;
            }
        } else {
            // Notify the listener
            if (!pending) {
                // The listener is held weakly so the controller does not keep it (for example an
                // Activity) alive. It can be null if no callback was ever given, or cleared once
                // the listener has been collected. In both cases nobody is notified.
                ConnectionListener callback = listener != null ? listener.get() : null;
                if (callback != null) callback.onControllerReady();
            }
        }
    }
    /**
     * Method to remove a dashboard filter
     *
     * @param toRemove The filter to be removed
     */
    public void removeFilter(DeviceFilter toRemove) {
        if (!isConnected()) {
            return;
        }
        service.removeFilter(toRemove);
    }
    /**
     * Method to remove an account and its devices
     *
     * @param accountId The id of the account to delete
     */
    public void removeAccount(String accountId) {
        if (!isConnected()) {
            return;
        }
        service.deleteVeraAccount(accountId);
    }
    /**
     * Method to remove a security code
     *
     * @param name The name of the security code to remove
     */
    public void removeSecurityCode(String name) {
        if (!isConnected()) {
            return;
        }
        service.removeSecurityCode(name);
    }
    /**
     * Method to remove a Wink account and its devices
     *
     * @param accountId The id of the account to delete
     */
    public void removeWinkAccount(String accountId) {
        if (!isConnected()) {
            return;
        }
        service.deleteWinkAccount(accountId);
    }
    /**
     * Method to remove a HomeSeer account and its devices
     *
     * @param accountId The id of the account to delete
     */
    public void removeHomeseerAccount(String accountId) {
        if (!isConnected()) {
            return;
        }
        service.deleteHomeseerAccount(accountId);
    }
    /**
     * Dispose of any used resources or references so that this class can be easily released
     */
    public void disconnect() {
        // Stop the updates
        if (service != null) {
            // Updates are stopped before the reference is dropped; once it is null, stopUpdates
            // can no longer be reached through this controller. Afterwards every method behaves as
            // if never connected, and the next getInstance call builds a fresh controller when
            // this was the singleton.
            service.stopUpdates();
        }
        // Null out the service
        service = null;
        // Set the flag for whether the connection is pending to false
        pending = false;
        // Null out the instance, when it is this one
        if (instance == this) instance = null;
    }
    /**
     * Method to reset the connection of the service
     *
     * @param app The application context used to init the data
     */
    public void initialize(Context app) {
        // The constructor thread calls this last, after the listener has been notified. Calling it
        // before the service is set does nothing.
        if (!isConnected()) {
            return;
        }
        service.resetConnection(app);
    }
    /**
     * Method to check whether any device matches the filter
     *
     * @param toCheck The filter to be checked
     * @return Whether or not the callback is allowed
     */
    public boolean matches(DeviceFilter toCheck) {
        // Not connected reads as "no match", so callers see false until the service is set.
        if (!isConnected()) {
            return false;
        }
        return service.matchesFilter(toCheck);
    }
    /**
     * Method to get all of the hubs we have registered
     *
     * @return The list of hubs
     */
    public List<Account> getAccounts() {
        // Returns null rather than an empty list when not connected.
        if (!isConnected()) {
            return null;
        }
        return service.getAccounts();
    }
    /**
     * Get the device types for all the types of devices we have cached
     *
     * @return The device types that we have Cached
     */
    public List<DeviceType> getDeviceTypes() {
        // Never null, but each cached name goes through DeviceType.valueOf, so a name it does not
        // accept fails here instead of being skipped.
        List<DeviceType> out = new ArrayList<>();
        if (!isConnected()) {
            return out;
        }
        // Go through each name, and look up the corresponding device type, adding it to the list
        for (String current : service.getDeviceTypeNames()) out.add(DeviceType.valueOf(current));
        return out;
    }
    /**
     * Method to get the items filtered by a particular filter
     *
     * @param toGet The filtering mechanism
     * @return The list of filtered data
     */
    public List<DeviceDescriptor> getDevices(DeviceFilter toGet) {
        // Returns null rather than an empty list when not connected.
        if (!isConnected()) {
            return null;
        }
        return service.getDataByFilter(toGet);
    }
    /**
     * Get all the items that are of a particular device type
     *
     * @param toGet The device type to get all the data objects for
     * @return The result of looking up all the devices with that type
     */
    public List<DeviceDescriptor> getDevicesOfType(DeviceType toGet) {
        // Returns null when not connected. The type is wrapped in a DeviceTypeHolder because the
        // service looks data up by that holder, not by the type itself.
        if (!isConnected()) {
            return null;
        }
        return service.getDataByType(new DeviceTypeHolder(toGet));
    }
    /**
     * Method to retrieve the list of stored hub devices for
     * a particular account
     *
     * @param account The account to get the devices for
     * @return The list of devices for the given account
     */
    public List<DeviceRecord> getDevices(Account account) {
        if (!isConnected()) {
            return null;
        }
        List<DeviceRecord> out = service.getStoredDevices(account);
        Log.i(TAG, "Successfully called get vera devices from the service");
        return out;
    }
    /**
     * Method to get the list of filters
     *
     * @return The result of looking up the filters
     */
    public List<DeviceFilter> getFilters() {
        // Same copy rule as getTags(): never null, empty when not connected or when the service
        // has no list.
        List<DeviceFilter> out = new ArrayList<>();
        if (!isConnected()) {
            return out;
        }
        List<DeviceFilter> temp;
        out.addAll((temp = service.getFilters()) != null ? temp : new ArrayList<>());
        return out;
    }
    /**
     * Method to get the image of a camera
     *
     * @param serviceId The ID of the hub of the camera
     * @param nodeId    The ID of the camera on the hub
     * @return All of the bytes that were read
     */
    public byte[] getCameraImage(String serviceId, String nodeId) {
        // Returns null when not connected, so callers cannot tell that apart from a null result of
        // the service.
        if (!isConnected()) {
            return null;
        }
        return service.getCameraImage(serviceId, nodeId);
    }
}
