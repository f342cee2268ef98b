package app.core.model;

import com.dorsano.zcastle.service.database.RoomRecord;

import java.util.Objects;

public class DeviceAddress {

    protected HostPort address;
    protected String label;
    protected Long  id;

    public DeviceAddress(RoomRecord key) {
        this.address = new HostPort(key.getServiceId(), key.getRoomId());
        this.label = key.getName();
    }
    public DeviceAddress(Long id, String host, String port, String label) {
        this.id = id;
        this.address = new HostPort(host, port);
        this.label = label;
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getPort() {
        return address.getPort();
    }

    public HostPort getAddress() {
        return address;
    }

    public String getHost() {
        return address.getHost();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DeviceAddress.class != o.getClass()) return false;
        DeviceAddress that = (DeviceAddress) o;
        return Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return address != null ? address.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getHost() + ":" +
                getId() + ":" +
                label;
    }
}
