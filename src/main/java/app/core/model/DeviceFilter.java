/*
 * Holds one device filter: a scope name, a display name, enabled and hidden flags, lists of device
 * types, device ids and room ids, and single service, device and type values. It is built either
 * from a DeviceScope alone or from the database DeviceFilter record, whose fields it copies mostly
 * through the setters. Identity rests on the id alone, which equals, hashCode and FilterComparator
 * all use.
 */
package app.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceFilter {

    /**
     * Stays null for a filter built from a DeviceScope until setId is called; under equals, two
     * filters whose ids are both null are equal.
     */
    private Long        id = null;
    protected String    name = "";
    protected List<String>      deviceTypes = new ArrayList<String>();
    protected List<String>      deviceIds = new ArrayList<String>();
    protected List<String>      roomIds = new ArrayList<String>();
    protected String        serviceId = null;
    protected String        deviceId = null;
    protected DeviceType    type = null;
    protected boolean    enabled = true;
    protected boolean   hidden = false;
    /**
     * Kept as the raw string; getScopeType parses it with DeviceScope.valueOf, which throws
     * IllegalArgumentException if the text names no constant and NullPointerException if it is
     * null.
     */
    protected String    scope;

    public DeviceFilter(DeviceScope scope) {
        this.scope = scope.name();
    }

    public DeviceFilter(com.dorsano.zcastle.service.database.DeviceFilter filter) {
        setId(filter.getFilterId());
        this.scope = filter.getFilterType();
        this.name = filter.getName();
        setEnabled(filter.isEnabled());
        // A system filter in the record becomes a hidden filter here, and FilterComparator sorts
        // hidden filters ahead of visible ones.
        setHidden(filter.isSystemFilter());

        setDeviceTypes(filter.getDeviceTypes());
        setDeviceIds(filter.getDeviceIds());
        setRoomIds(filter.getRoomIds());

        setServiceId(filter.getServiceId());
        setDeviceId(filter.getDeviceId());

        // DeviceType.valueOf is only reached for a non-null type name; otherwise type stays null.
        if (filter.getDeviceType() != null) {
            setType(DeviceType.valueOf(filter.getDeviceType()));
        }
    }

    public String	getDeviceId() {
        return deviceId;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public DeviceType getType() {
        return type;
    }

    public List<String> getDeviceTypes() {
        return deviceTypes;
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

    public List<String> getRoomIds() {
        return roomIds;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A null list is replaced by a fresh empty list, so the getter does not return null after this
     * call; a non-null list is stored as given, not copied, so later changes made by the caller
     * show through.
     */
    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = new ArrayList<String>();

        if (deviceIds != null) {
            this.deviceIds = deviceIds;
        }
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public void setDeviceTypes(List<String> deviceTypes) {
        this.deviceTypes = new ArrayList<String>();

        if (deviceTypes != null) {
            this.deviceTypes = deviceTypes;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null name is ignored and the previous name, initially the empty string, is kept.
     */
    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRoomIds(List<String> roomIds) {
        this.roomIds = new ArrayList<String>();

        if (roomIds != null) {
            this.roomIds = roomIds;
        }
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        return "Filter: " + id  +	" name: " + name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
