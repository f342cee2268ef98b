package app.device;

import java.io.Serializable;
import java.util.Objects;

/** Device identified by its device ID. */
public class HomeseerDevice implements Serializable {

    /** Device ID. */
    protected String deviceId;

    /** User-friendly device label. */
    protected String name;

    /** Internal server. */
    protected String internalServer;

    /** Homeseer proxy server address. */
    protected String homeseerProxyServer;

    /** Device index. */
    protected int index = -1;

    /** Enable state. */
    protected boolean enabled = false;


    /** Creates an empty device. */
    public HomeseerDevice() {
    }


    /** Obtains the device ID. */
    public String getDeviceId() {
        return this.deviceId;
    }


    /** Obtains the index. */
    public int getIndex() {
        return index;
    }


    /** Obtains the internal server. */
    public String getInternalServer() {
        return internalServer;
    }


    /** Obtains the Homeseer proxy server. */
    public String getHomeseerProxyServer() {
        return this.homeseerProxyServer;
    }


    /** Obtains the enabled state. */
    public boolean isEnabled() {
        return this.enabled;
    }


    @Override
    public boolean equals(final Object instance) {
        if (this == instance) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a HomeseerDevice even with
        // the same ID; this keeps equals symmetric.
        if ((instance == null) || (HomeseerDevice.class!= instance.getClass())) {
            return false;
        }

        HomeseerDevice device = (HomeseerDevice) instance;
        // Only the device ID decides equality; name, servers, index and enabled state are ignored,
        // and two devices with null IDs are equal.
        return Objects.equals(deviceId, device.deviceId);
    }


    /** Sets the device ID. */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    /** Sets the enabled state. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /** Sets the index. */
    public void setIndex(int index) {
        this.index = index;
    }


    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal devices share a hash; a null
        // ID hashes to 0.
        return deviceId != null ? deviceId.hashCode() : 0;
    }


    /** Sets the internal server. */
    public void setInternalServer(String server) {
        internalServer = server;
    }


    /** Sets the label. */
    public void setName(String name) {
        this.name = name;
    }


    /** Sets the Homeseer proxy server. */
    public void setHomeseerProxyServer(String server) {
        this.homeseerProxyServer = server;
    }


    @Override
    public String toString() {
        // Index and enabled state are not part of this text.
        return "HomeseerDevice{" +
                "name='" + name + '\'' +
                ", deviceID='" + deviceId + '\'' +
                ", homeseerProxyServer='" +
                homeseerProxyServer + '\'' +
                ", internalServer='" +
                internalServer +
                '\'' +
                '}';
    }

}
