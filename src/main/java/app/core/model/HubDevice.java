/*
 * Holds one hub's identity and network details: device id, name, hub type, internal and external
 * IPs, local port, API version, primary and alternate servers and five server host names. It is
 * filled from a VeraDevice, copying every field that type offers, or from a WinkDevice, copying
 * only the name, id and internal IP. It can be turned into a VeraDevice or a HomeseerDevice.
 * Equality and hashing use deviceId alone, so DeviceRecord, which compares devices, treats two
 * objects with the same id as one device whatever their other fields.
 */
package app.core.model;

import app.device.HomeseerDevice;
import app.license.ApiVersion;
import vera.auth.VeraDevice;
import app.wink.api.WinkDevice;
import java.io.Serializable;
import java.util.Objects;

public class HubDevice implements Serializable {

    protected String hubType;
    protected String deviceId;
    protected String name;
    protected String internalIp;
    protected String externalIp;
    protected int localPort;

    /**
     * Neither constructor sets this, so it stays false until setActive is called; toHomeseerDevice
     * passes it on as the enabled flag.
     */
    protected boolean active;

    /**
     * Taken from the source's type field in the VeraDevice constructor and written back to that
     * field by toVeraDeviceData.
     */
    protected ApiVersion apiVersion;
    protected String veraServer;
    protected String veraAltServer;

    protected String serverDeviceHost;
    protected String serverEventHost;
    protected String serverRelayHost;
    protected String serverSupportHost;
    protected String serverStorageHost;

    public HubDevice() {
    }

    /**
     * Sets a fixed hub type string, then copies the name, the id, the API version (from the
     * source's type), both servers, both IPs, the five server hosts and the local port.
     */
    public HubDevice(VeraDevice veraDevice) {
        setHubType("vera");

        setName(veraDevice.getName());
        setDeviceId(veraDevice.getDeviceID());
        setApiVersion(veraDevice.getType());
        setVeraServer(veraDevice.getVeraServer());
        setVeraAltServer(veraDevice.getVeraAltServer());

        setInternalIp(veraDevice.getInternalIP());
        setExternalIp(veraDevice.getExternalIP());

        setServerDeviceHost(veraDevice.getServerDeviceHost());
        setServerEventHost(veraDevice.getServerEventHost());
        setServerRelayHost(veraDevice.getServerRelayHost());
        setServerSupportHost(veraDevice.getServerSupportHost());
        setServerStorageHost(veraDevice.getServerStorageHost());

        setLocalPort(veraDevice.getLocalPort());
    }

    /**
     * Sets a different fixed hub type string and copies only the name, id and internal IP; API
     * version, servers, external IP and hosts stay null and localPort stays 0.
     */
    public HubDevice(WinkDevice device) {
        setHubType("wink");
        setName(device.getName());
        setDeviceId(device.getDeviceId());
        setInternalIp(device.getInternalIp());
    }

    public void setServerStorageHost(String serverStorageHost) {
        this.serverStorageHost = serverStorageHost;
    }

    public void setServerSupportHost(String serverSupportHost) {
        this.serverSupportHost = serverSupportHost;
    }

    public void setVeraAltServer(String veraAltServer) {
        this.veraAltServer = veraAltServer;
    }

    public void setVeraServer(String veraServer) {
        this.veraServer = veraServer;
    }

    /**
     * Maps the internal IP to the internal server, the local port to the index and the device host
     * to the proxy server, and carries active over as enabled; external IP, API version, hub type
     * and the other hosts are not passed on.
     */
    public HomeseerDevice toHomeseerDevice() {
        HomeseerDevice homeseerDevice = new HomeseerDevice();

        homeseerDevice.setDeviceId(getDeviceId());
        homeseerDevice.setName(getName());
        homeseerDevice.setInternalServer(getInternalIp());
        homeseerDevice.setIndex(getLocalPort());
        homeseerDevice.setHomeseerProxyServer(getServerDeviceHost());
        homeseerDevice.setEnabled(isActive());

        return homeseerDevice;
    }

    /**
     * Mirrors the VeraDevice constructor field for field, so a device built from a VeraDevice
     * converts back with the same values; hubType and active have no place in the result and are
     * dropped.
     */
    public VeraDevice toVeraDeviceData() {
        VeraDevice veraData = new VeraDevice();

        veraData.setName(getName());
        veraData.setDeviceID(getDeviceId());
        veraData.setType(getApiVersion());

        veraData.setVeraServer(getVeraServer());
        veraData.setVeraAltServer(getVeraAltServer());

        veraData.setInternalIP(getInternalIp());
        veraData.setExternalIP(getExternalIp());

        veraData.setServerDeviceHost(getServerDeviceHost());
        veraData.setServerEventHost(getServerEventHost());
        veraData.setServerRelayHost(getServerRelayHost());
        veraData.setServerSupportHost(getServerSupportHost());
        veraData.setServerStorageHost(getServerStorageHost());

        veraData.setLocalPort(getLocalPort());

        return veraData;
    }

    public ApiVersion getApiVersion() {
        return apiVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHubType() {
        return hubType;
    }

    public String getExternalIp() {
        return externalIp;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getName() {
        return name;
    }

    public String getServerDeviceHost() {
        return serverDeviceHost;
    }

    public String getServerEventHost() {
        return serverEventHost;
    }

    public String getServerRelayHost() {
        return serverRelayHost;
    }

    public String getServerStorageHost() {
        return serverStorageHost;
    }

    public String getServerSupportHost() {
        return serverSupportHost;
    }

    public String getVeraAltServer() {
        return veraAltServer;
    }

    public String getVeraServer() {
        return veraServer;
    }

    public boolean isActive() {
        return active;
    }

    public void setApiVersion(ApiVersion apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHubType(String hubType) {
        this.hubType = hubType;
    }

    public void setExternalIp(String externalIp) {
        this.externalIp = externalIp;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setInternalIp(String internalIp) {
        this.internalIp = internalIp;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerDeviceHost(String deviceHost) {
        this.serverDeviceHost = deviceHost;
    }

    public void setServerEventHost(String eventHost) {
        this.serverEventHost = eventHost;
    }

    public void setServerRelayHost(String relayHost) {
        this.serverRelayHost = relayHost;
    }

    /**
     * Only deviceId is compared, and hashCode hashes the same field, using 0 for a null id; two
     * devices whose ids are both null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HubDevice.class != o.getClass()) return false;
        HubDevice that = (HubDevice) o;
        return Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    /**
     * Lists the name, id, both servers, both IPs, the five hosts and the local port; hubType,
     * active and apiVersion are left out.
     */
    @Override
    public String toString() {
        return "VeraDevice{" +
                "name='" + name + '\'' +
                ", deviceID='" + deviceId + '\'' +
                ", veraServer='" + veraServer + '\'' +
                ", veraAltServer='" + veraAltServer + '\'' +
                ", internalIP='" + internalIp + '\'' +
                ", externalIP='" + externalIp + '\'' +
                ", serverDeviceHost='" + serverDeviceHost + '\'' +
                ", serverEventHost='" + serverEventHost + '\'' +
                ", serverRelayHost='" + serverRelayHost + '\'' +
                ", serverSupportHost='" + serverSupportHost + '\'' +
                ", serverStorageHost='" + serverStorageHost + '\'' +
                ", localPort=" + localPort +
                '}';
    }
}
