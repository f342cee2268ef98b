/*
 * Keeps at most one DeviceConnection per hub device ID: it creates one on the first add, stops it
 * on removal, and returns null from lookups for unknown IDs.
 */
package app.camera.client;

import app.core.model.Account;
import app.core.model.HubDevice;
import app.device.HomeseerDevice;
import app.device.control.DeviceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConnectionRegistry {
    /**
     * Keyed by hub device ID; the HashMap is not synchronized.
     */
    protected Map<String, DeviceConnection> connections = new HashMap<>();
    protected DeviceManager deviceStore;
    protected File cacheDir;

    public ConnectionRegistry(DeviceManager deviceStore, File cacheDir) {
        this.deviceStore = deviceStore;
        this.cacheDir = cacheDir;
    }

    public void addConnection(HomeseerDevice settings, Account credentials, HubDevice hub) {
        // A second add for the same hub keeps the first connection, so its new settings or
        // credentials are ignored until the hub is removed.
        DeviceConnection existing = connections.get(hub.getDeviceId());

        if (existing != null) //Already exists, nothing to do
            return;

        DeviceConnection conn = new DeviceConnection(settings, deviceStore, credentials, cacheDir);

        connections.put(hub.getDeviceId(), conn);
    }

    public void removeConnection(HubDevice hub) {
        DeviceConnection conn = connections.remove(hub.getDeviceId());

        if (conn != null) {
            // stop() lets the connection's background image thread leave its loop.
            conn.stop();
        }
    }

    public DeviceConnection getConnection(String hubId) {
        return connections.get(hubId);
    }
}
