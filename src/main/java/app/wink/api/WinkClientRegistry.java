/*
 * Maps hub device IDs to WinkApiClient instances that share one DeviceManager, creating each
 * client with a stored token or, when none is stored, one obtained by logging in and then stored.
 */
package app.wink.api;

import app.core.model.Account;
import app.core.model.HubDevice;
import app.device.control.DeviceManager;

import java.util.HashMap;
import java.util.Map;

/*
 * Keeps one WinkApiClient instance per registered hub device.
 */
public class WinkClientRegistry
{
    protected Map<String, WinkApiClient> clients = new HashMap<>();
    protected DeviceManager store;

    public WinkClientRegistry(DeviceManager store)
    {
        this.store = store;
    }

    public void registerDevice(Account account, HubDevice toRegister)
            throws AuthException, RateLimitException
    {
        // Registering an ID again keeps the existing client with its original account and token.
        WinkApiClient client = clients.get(toRegister.getDeviceId());
        if (client == null)
        {
            // A stored token is preferred; logging in with username and password happens only when
            // none exists.
            AuthToken auth = store.getStoredAuth(account);

            if (auth == null)
            {
                auth = WinkAuthenticator.authenticate(account.getUsername(), account.getPassword());
                store.storeWinkAuth(account.getPlatform(), account.getUsername(), auth);
            }

            client = new WinkApiClient(store, toRegister.getDeviceId(), account, auth);

            clients.put(toRegister.getDeviceId(), client);
        }
    }

    public void unregisterDevice(HubDevice toRemove)
    {
        // Removing an unknown ID does nothing; a removed client is released.
        WinkApiClient client = clients.remove(toRemove.getDeviceId());
        if (client != null)
        {
            client.release();
        }
    }

    /**
     * Returns null for IDs that were never registered or have been removed.
     */
    public WinkApiClient getClient(String deviceId)
    {
        return clients.get(deviceId);
    }
}
