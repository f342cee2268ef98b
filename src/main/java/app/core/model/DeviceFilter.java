package app.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceFilter {

    private Long        id = null;
    protected String    name = "";
    protected List<String>      deviceIds = new ArrayList<String>();
    protected List<String>      roomNames = new ArrayList<String>();
    protected List<String>      deviceNames = new ArrayList<String>();
    protected String        serverHost = null;
    protected String        server = null;
    protected DeviceType    type = null;
    protected boolean    enabled = true;
    protected boolean   hidden = false;
    protected String    scope;

    public DeviceFilter(DeviceScope scope) {
        this.scope = scope.name();
    }

    public DeviceFilter(com.dorsano.zcastle.service.database.DeviceFilter filter) {
        setId(filter.getFilterId());
        this.scope = filter.getFilterType();
        this.name = filter.getName();
        setEnabled(filter.isEnabled());
        setHidden(filter.isSystemFilter());

        setDeviceIds(filter.getDeviceTypes());
        setRoomNames(filter.getDeviceIds());
        setDeviceNames(filter.getRoomIds());

        setServerHost(filter.getServiceId());
        setServer(filter.getDeviceId());

        if (filter.getDeviceType() != null) {
            setType(DeviceType.valueOf(filter.getDeviceType()));
        }
    }

    public String	getServer() {
        return server;
    }

    public List<String> getRoomNames() {
        return roomNames;
    }

    public DeviceType getType() {
        return type;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public String getName() {
        return name;
    }

    public DeviceScope getScopeType() {
        return DeviceScope.valueOf(scope);
    }

    public String getScope() {
        return scope;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DeviceFilter.class != o.getClass()) return false;
        DeviceFilter that = (DeviceFilter) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public List<String> getDeviceNames() {
        return deviceNames;
    }

    public String getServerHost() {
        return serverHost;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setRoomNames(List<String> roomNames) {
        this.roomNames = new ArrayList<String>();

        if (roomNames != null) {
            this.roomNames = roomNames;
        }
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = new ArrayList<String>();

        if (deviceIds != null) {
            this.deviceIds = deviceIds;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDeviceNames(List<String> deviceNames) {
        this.deviceNames = new ArrayList<String>();

        if (deviceNames != null) {
            this.deviceNames = deviceNames;
        }
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    @Override
    public String toString() {
        return "Filter: " + id  +	" name: " + name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
