package app.dashboard.service;

import android.content.Context;
import android.util.Log;

import app.core.model.Account;
import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRecord;
import app.core.model.DeviceType;
import app.core.model.DeviceTypeHolder;
import app.core.model.SwitchState;
import app.core.model.Tag;
import app.core.model.ThermostatMode;
import app.core.model.UserSession;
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
    protected static final String TAG = "c.a.a.b.a.c";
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
        new Thread(() -> {
            service = DeviceService.getInstance(app);
            refresh();
            // Notify the listener about this
            if (callback != null) {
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
        if (instance == null) instance = new DeviceController(listener, app);
        return instance;
    }

    public static synchronized DeviceController create(ConnectionListener listener, Context app) {
        return new DeviceController(listener, app);
    }
    /**
     * Method to get the list of pending commands
     *
     * @return The result of looking up the pending commands
     */
    public List<Tag> getTags() {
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
     * @param key   The primary source to look up the information for
     * @param value The primary key to look up for the information
     * @return The result of looking up the item
     */
    public DeviceAddress findRoom(String key, String value) {
        if (!isConnected()) {
            return null;
        }
        return service.getRoom(key, value);
    }
    /**
     * Method to get all the rooms that have been cached
     *
     * @return The result of looking up all the rooms
     */
    public List<DeviceAddress> getRooms() {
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
    public List<UserSession> getSecurityCodes() {
        List<UserSession> out = new ArrayList<>();
        if (!isConnected()) {
            return out;
        }
        List<UserSession> temp;
        out.addAll((temp = service.getSecurityCodes()) != null ? temp : new ArrayList<>());
        return out;
    }
    /**
     * Method to get the vera devices for a particular account
     *
     * @param client The account for which to get the devices
     * @return The list of the devices
     */
    public List<DeviceRecord> getVeraDevices(Context app, Account client) {
        if (!isConnected()) {
            return null;
        }
        List<DeviceRecord> out = service.getVeraDevices(app, client);
        Log.i(TAG, "Successfully called get vera devices from the service");
        return out;
    }
    /**
     * Method to get the list of hubs for a particular Wink account
     *
     * @param client The account to get the hubs for
     * @param app    The application context we are using
     * @return The list of hubs for the account
     */
    public List<DeviceRecord> getWinkHubs(Context app, Account client) {
        if (!isConnected()) {
            return null;
        }
        List<DeviceRecord> out = service.getWinkHubs(app, client);
        Log.i(TAG, "Successfully called get wink hubs from the service");
        return out;
    }
    /**
     * Method to check if the connection is established
     *
     * @return Whether the connection is established
     */
    public boolean isConnected() {
        return service != null;
    }
    /**
     * Method to move a camera down
     *
     * @param key   The primary source of the item to update
     * @param value The primary value for looking up the particular item
     */
    public void moveDown(String key, String value) {
        if (!isConnected()) {
            return;
        }
        service.sendCommand(key, value);
    }
    /**
     * Method to move a camera left
     *
     * @param key   The name of the variable to set
     * @param value The id of the device to set the variable for
     */
    public void moveLeft(String key, String value) {
        if (!isConnected()) {
            return;
        }
        service.sendStatus(key, value);
    }
    /**
     * Method to move a camera right
     *
     * @param propertyName The key used to identify the property to change
     * @param value        The property to be changed
     */
    public void moveRight(String propertyName, String value) {
        if (!isConnected()) {
            return;
        }
        service.sendUpdate(propertyName, value);
    }
    /**
     * Method to move a camera up
     *
     * @param key   The primary access identifying value
     * @param value The value used with the key to identify the item
     */
    public void moveUp(String key, String value) {
        if (!isConnected()) {
            return;
        }
        service.sendRequest(key, value);
    }
    /**
     * Method to reload the information
     */
    public void refresh() {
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
     * @param key   The primary lookup of the item to change the status for
     * @param value The primary key to use in looking up the item
     * @param state The state to set for the particular flag
     */
    public void runScene(String key, String value, boolean state) {
        if (!isConnected()) {
            return;
        }
        service.sendBoolean(key, value, state);
    }
    /**
     * Method to run a scene from a widget
     *
     * @param key   The key to use to identify the item
     * @param value The value of the identification for the item
     */
    public void runScene(String key, String value) {
        if (!isConnected()) {
            return;
        }
        service.runScene(key, value);
    }
    /**
     * Method to send a value to a HomeSeer device control
     *
     * @param key    The identification of the item to add an entry for
     * @param value  The value to use in identifying the item
     * @param extras The sub extras to identify the item
     */
    public void sendValue(String key, String value, String extras) {
        if (!isConnected()) {
            return;
        }
        service.sendText(key, value, extras);
    }
    /**
     * Method to set the level of a dimmer
     *
     * @param key   The key to use to identify the item
     * @param value The value used with the key to identify the item
     * @param spot  The integer value to send
     */
    public void setValue(String key, String value, int spot) {
        if (!isConnected()) {
            return;
        }
        service.sendDimmerState(key, value, spot);
    }
    /**
     * Method to change the cool setpoint of a thermostat
     *
     * @param key   The primary key value of the item to change the level of
     * @param value The primary value of the item to change the level of
     * @param level The level to set for the particular item
     */
    public void setCoolSetpoint(String key, String value, int level) {
        if (!isConnected()) {
            return;
        }
        service.sendLevel(key, value, level);
    }
    /**
     * Method to change the fan mode of a thermostat
     *
     * @param key   The key of the identifier for the particular mode
     * @param value The value of the key identifier
     * @param mode  The mode to set
     */
    public void setFanMode(String key, String value, SwitchState mode) {
        if (!isConnected()) {
            return;
        }
        service.sendEnumValue(key, value, mode);
    }
    /**
     * Method to change the heat setpoint of a thermostat
     *
     * @param key      The key used to identify the particular item
     * @param value    The value for the key used to identify the particular item
     * @param priority The priority to set for the item
     */
    public void setHeatSetpoint(String key, String value, int priority) {
        if (!isConnected()) {
            return;
        }
        service.sendColor(key, value, priority);
    }
    /**
     * Method to change the mode of a thermostat
     *
     * @param key    The key to look up the item to update the option
     * @param value  The value of the key to look up the item to update the option
     * @param option The option to set for the item to update
     */
    public void setThermostatMode(String key, String value, ThermostatMode option) {
        if (!isConnected()) {
            return;
        }
        service.sendTyped(key, value, option);
    }
    /**
     * Method to lock or unlock a door lock
     *
     * @param key   The primary key or identifier for the item
     * @param value The value to use with the key as the identifier for the item
     * @param state The state of the item to set
     */
    public void setLocked(String key, String value, boolean state) {
        if (!isConnected()) {
            return;
        }
        service.sendBooleanState(key, value, state);
    }
    /**
     * Method to set the house mode
     *
     * @param key     The key of the item to remove
     * @param subItem The sub item to remove
     */
    public void setMode(String key, String subItem) {
        if (!isConnected()) {
            return;
        }
        service.setMode(key, subItem);
    }
    /**
     * Method to set the house mode from a widget
     *
     * @param key   The key used to identify the particular item
     * @param value The value used in combination with the key to identify the particular item
     */
    public void runMode(String key, String value) {
        if (!isConnected()) {
            return;
        }
        service.runMode(key, value);
    }
    /**
     * Method to arm or disarm a sensor
     *
     * @param key     The identifier of the item to update
     * @param subItem The sub identification
     * @param state   The state of the flag to be set
     */
    public void setArmed(String key, String subItem, boolean state) {
        if (!isConnected()) {
            return;
        }
        service.setFlag(key, subItem, state);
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
     * @param type    The type of the item to update
     * @param id      The id of the device to be changed
     * @param visible The visible flag to set for the item
     */
    public void setSwitchState(String type, String id, boolean visible) {
        if (!isConnected()) {
            return;
        }
        service.sendEnabled(type, id, visible);
    }
    /**
     * Method to add a security code
     *
     * @param code The security code to add
     */
    public void addSecurityCode(UserSession code) {
        if (!isConnected()) {
            return;
        }
        service.addSecurityCode(code);
    }
    /**
     * Enable all the notifications
     *
     * @param app The application context
     */
    public void enableNotifications(Context app) {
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
        if (!isConnected()) {
            return;
        }
        service.stopUpdates();
    }
    /**
     * Method to remove a particular item
     *
     * @param currentDevice The current item
     */
    public void removeDevice(DeviceRecord currentDevice) {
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
     * Method to remove a particular account
     *
     * @param currentClient The current account
     */
    public void removeHub(Account currentClient) {
        if (!isConnected()) {
            return;
        }
        service.addWinkAccount(currentClient);
    }
    /**
     * Method to restart the service
     *
     * @param app The application context used for accessing the application data
     */
    public void start2(Context app) {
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
     * @param mainCommand The main command to be sent
     * @param subCommand  The sub command
     */
    public void requestImage(String mainCommand, String subCommand) {
        if (!isConnected()) {
            return;
        }
        service.sendRaw(mainCommand, subCommand);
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
        if (service == null) {
            // Mark the connection as pending
            if (!pending) {
                pending = true;
            }
        } else {
            // Notify the listener
            if (!pending) {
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
     * @param deviceId The id of the device to delete
     */
    public void removeAccount(String deviceId) {
        if (!isConnected()) {
            return;
        }
        service.deleteVeraDevice(deviceId);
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
     * Method to execute a particular action to a particular item
     *
     * @param client The particular action to be executed
     */
    public void executeAction(String client) {
        if (!isConnected()) {
            return;
        }
        service.deleteWinkDevice(client);
    }
    /**
     * Method to send a request to update devices
     *
     * @param accountId The account id to update devices for
     */
    public void requestUpdate(String accountId) {
        if (!isConnected()) {
            return;
        }
        service.deleteHomeseerDevice(accountId);
    }
    /**
     * Dispose of any used resources or references so that this class can be easily released
     */
    public void disconnect() {
        // Stop the updates
        if (service != null) {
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
        if (!isConnected()) {
            return null;
        }
        return service.getDataByType(new DeviceTypeHolder(toGet));
    }
    /**
     * Method to retrieve the list of vera devices for
     * a particular account
     *
     * @param account The account to get the devices for
     * @return The list of devices for the given account
     */
    public List<DeviceRecord> getDevices(Account account) {
        if (!isConnected()) {
            return null;
        }
        List<DeviceRecord> out = service.getVeraDevicesFromData(account);
        Log.i(TAG, "Successfully called get vera devices from the service");
        return out;
    }
    /**
     * Method to get the list of filters
     *
     * @return The result of looking up the filters
     */
    public List<DeviceFilter> getFilters() {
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
     * @param spot         The spot to get the information for
     * @param accessOption The option for reading out the information
     * @return All of the bytes that were read
     */
    public byte[] getCameraImage(String spot, String accessOption) {
        if (!isConnected()) {
            return null;
        }
        return service.getBytes(spot, accessOption);
    }
}
