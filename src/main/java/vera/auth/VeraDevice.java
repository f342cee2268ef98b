/*
 * Plain data holder for one Vera unit: each setter stores its value as given with no checks, and
 * each getter returns it unchanged. No field is set on construction, so object fields read null
 * and localPort reads 0 until a setter runs; whoever builds it must fill every field it later
 * reads.
 */
package vera.auth;

import app.license.ApiVersion;

/**
 * A Vera unit as the account servers list it: its identity, its addresses on the local network and
 * the account servers that serve it.
 */
public class VeraDevice {

    protected String name;
    /**
     * No equals or hashCode is defined here, so two instances with the same deviceID still compare
     * by identity.
     */
    protected String deviceID;
    protected ApiVersion type;
    protected String veraServer;
    protected String veraAltServer;
    /**
     * internalIP and externalIP are independent strings; neither is derived from the other or
     * checked as an address.
     */
    protected String internalIP;
    protected String externalIP;
    /**
     * A primitive int, so an unset port cannot be told apart from a port explicitly set to 0.
     */
    protected int localPort;
    /**
     * The five server host fields are set and read separately; none falls back to another, so each
     * needs its own setter call.
     */
    protected String serverDeviceHost;
    protected String serverEventHost;
    protected String serverRelayHost;
    protected String serverSupportHost;
    protected String serverStorageHost;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public ApiVersion getType() {
        return type;
    }

    public void setType(ApiVersion type) {
        this.type = type;
    }

    public String getVeraServer() {
        return veraServer;
    }

    public void setVeraServer(String veraServer) {
        this.veraServer = veraServer;
    }

    public String getVeraAltServer() {
        return veraAltServer;
    }

    public void setVeraAltServer(String veraAltServer) {
        this.veraAltServer = veraAltServer;
    }

    public String getInternalIP() {
        return internalIP;
    }

    public void setInternalIP(String internalIP) {
        this.internalIP = internalIP;
    }

    public String getExternalIP() {
        return externalIP;
    }

    public void setExternalIP(String externalIP) {
        this.externalIP = externalIP;
    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * Any int is accepted, including negatives or values above 65535.
     */
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getServerDeviceHost() {
        return serverDeviceHost;
    }

    public void setServerDeviceHost(String serverDeviceHost) {
        this.serverDeviceHost = serverDeviceHost;
    }

    public String getServerEventHost() {
        return serverEventHost;
    }

    public void setServerEventHost(String serverEventHost) {
        this.serverEventHost = serverEventHost;
    }

    public String getServerRelayHost() {
        return serverRelayHost;
    }

    public void setServerRelayHost(String serverRelayHost) {
        this.serverRelayHost = serverRelayHost;
    }

    public String getServerSupportHost() {
        return serverSupportHost;
    }

    public void setServerSupportHost(String serverSupportHost) {
        this.serverSupportHost = serverSupportHost;
    }

    public String getServerStorageHost() {
        return serverStorageHost;
    }

    public void setServerStorageHost(String serverStorageHost) {
        this.serverStorageHost = serverStorageHost;
    }
}
