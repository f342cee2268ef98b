package app.core.model;

import java.util.Objects;

public class HostPort {
    protected String host;
    protected String port;

    public HostPort(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public String getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HostPort.class != o.getClass()) return false;
        HostPort hostPort = (HostPort) o;
        return Objects.equals(host, hostPort.host) &&
                Objects.equals(port, hostPort.port);
    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + (port != null ? port.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
