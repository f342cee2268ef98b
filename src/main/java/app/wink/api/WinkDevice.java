/*
 * Holds one Wink hub as parseHubs builds it: its name, hub ID and LAN address, the last being null
 * when the hub reports no ip_address.
 */
package app.wink.api;

/**
 * A Wink hub of the signed-in user.
 */
public class WinkDevice
{

    protected String name;

    protected String deviceId;

    protected String internalIp;

    public WinkDevice(String name, String deviceId, String internalIp)
    {
        this.name = name;
        this.deviceId = deviceId;
        this.internalIp = internalIp;
    }

    public String getName()
    {
        return name;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getInternalIp()
    {
        return internalIp;
    }
}
