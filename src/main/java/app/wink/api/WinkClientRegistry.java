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
    protected Map<String, WinkApiClient> devices = new HashMap<>();
    protected DeviceManager store;

    public WinkClientRegistry(DeviceManager store)
    {
        this.store = store;
    }

    public void registerDevice(Account platformDevice, HubDevice toRegister)
            throws AuthException, RateLimitException
    {
        WinkApiClient d = devices.get(toRegister.getDeviceId());
        if (d == null)
        {
            AuthToken auth = store.getStoredAuth(platformDevice);

            if (auth == null)
            {
                auth = WinkAuthenticator.authenticate(platformDevice.getDisplayName(), platformDevice.getNickname());
                store.storeWinkAuth(platformDevice.getPlatform(), platformDevice.getDisplayName(), auth);
            }

            d = new WinkApiClient(store, toRegister.getDeviceId(), platformDevice, auth);

            devices.put(toRegister.getDeviceId(), d);
        }
    }

    public void unregisterDevice(HubDevice toRemove)
    {
        WinkApiClient d = devices.remove(toRemove.getDeviceId());
        if (d != null)
        {
            d.release();
        }
    }

    public WinkApiClient getDevice(String deviceId)
    {
        return devices.get(deviceId);
    }
}
