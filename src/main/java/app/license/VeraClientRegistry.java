/*
 * Keeps one VeraClient per device ID, so callers can look clients up by ID and switch all of them
 * between local and remote mode together. Clients are added one at a time through register, or in
 * bulk through fetchAndRegister, which first loads the account's devices.
 */
package app.license;

import vera.auth.VeraDevice;
import vera.auth.VeraDeviceLoader;
import app.license.error.SignInException;
import app.license.error.NetworkException;
import app.license.error.SessionException;
import app.license.error.UnsupportedVersionException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VeraClientRegistry {

    /**
     * Keyed by VeraDevice.getDeviceID() and shared by every method here.
     */
    protected Map<String, VeraClient> entries = new HashMap<>();

    public void register(ApiVersion apiVersion, String user, String password,
                         VeraDevice device, boolean localEnabled, boolean offline,
                         int localTimeoutMillis, int remoteTimeoutMillis, boolean forceLocal) {
        // don't re-register
        VeraClient client = entries.get(device.getDeviceID());
        // A client already stored under this ID is kept unchanged, even if the credentials or
        // timeouts differ.
        if (client == null) {
            client = new VeraClient(device, user, password, localEnabled, offline, localTimeoutMillis, remoteTimeoutMillis, forceLocal);
            entries.put(device.getDeviceID(), client);
        }
    }

    public void unregister(VeraDevice device) {
        entries.remove(device.getDeviceID());
    }

    public Collection<VeraDevice> fetchAndRegister(ApiVersion apiVersion, String user, String password,
                                                   boolean localEnabled, boolean offline, int localTimeoutMillis,
                                                   int remoteTimeoutMillis, boolean forceLocal)
            throws UnsupportedVersionException, SignInException, NetworkException, SessionException {
        // Only UI6 passes; UI5 is rejected before any device loading is attempted.
        if (apiVersion != ApiVersion.UI6) {
            throw new UnsupportedVersionException("API Version: " + apiVersion + " is not supported");
        }

        Collection<VeraDevice> devices = VeraDeviceLoader.loadDevices(user, password);

        if (devices != null) {
            for (VeraDevice device : devices) {
                // Unlike register, this replaces any client already stored under the same ID.
                VeraClient client = new VeraClient(device, user, password,
                        localEnabled, offline, localTimeoutMillis, remoteTimeoutMillis, forceLocal);
                entries.put(device.getDeviceID(), client);
            }
        }
        // This is null when the loader returns null, and in that case the map is left untouched.
        return devices;
    }

    public VeraClient find(String id) {
        return entries.get(id);
    }

    /**
     * Applies to every stored client, whether it came from register or fetchAndRegister.
     */
    public void updateAll(boolean localMode) {
        for (VeraClient client : entries.values()) {
            client.setLocalMode(localMode);
        }
    }
}
