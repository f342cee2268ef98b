package com.dorsano.zcastle.service.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Persistent Device Filter class.
 */
@Entity(tableName = "device_filter")
public class DeviceFilter {

    /**
     * A null id is bound as NULL on insert, so the database assigns a new key. equals and hashCode
     * depend only on this id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long filterId;

    /**
     * Holds the name of a DeviceScope constant. The column name differs from the field name, so
     * queries must use filterTypeStr.
     */
    @Nullable
    @ColumnInfo(name = "filterTypeStr")
    protected String filterType;

    @ColumnInfo(name = "filterName")
    @NonNull
    protected String name;

    @NonNull
    @ColumnInfo(name = "enabled")
    protected boolean enabled;

    @NonNull
    @ColumnInfo(name = "systemFilter")
    protected boolean systemFilter;

    /**
     * The three lists are stored as JSON text through JsonListConverter. A setter keeps the list
     * it is given by reference, so later changes by the caller show up here.
     */
    @NonNull
    @TypeConverters(JsonListConverter.class)
    @ColumnInfo(name = "deviceTypes")
    protected List<String> deviceTypes;

    @NonNull
    @TypeConverters(JsonListConverter.class)
    @ColumnInfo(name = "deviceIds")
    protected List<String> deviceIds;

    @NonNull
    @TypeConverters(JsonListConverter.class)
    @ColumnInfo(name = "roomIds")
    protected List<String> roomIds;

    @Nullable
    @ColumnInfo(name = "serviceId")
    protected String serviceId;

    @Nullable
    @ColumnInfo(name = "deviceId")
    protected String deviceId;

    @Nullable
    @ColumnInfo(name = "deviceType")
    protected String deviceType;

    /**
     * Instantiates a new Device filter.
     */
    public DeviceFilter() {
        // A new filter starts enabled, marked as a system filter, with empty lists rather than
        // null ones, so readers can iterate without null checks.
        this.name = "";
        this.enabled = true;
        this.systemFilter = true;
        this.deviceTypes = new ArrayList<>();
        this.deviceIds = new ArrayList<>();
        this.roomIds = new ArrayList<>();
        this.serviceId = null;
        this.deviceId = null;
        this.deviceType = null;
    }

    /**
     * Instantiates a new Device filter.
     *
     * @param filter the filter
     */
    public DeviceFilter(app.core.model.DeviceFilter filter) {
        // Runs the defaults first, so fields the DTO leaves null keep empty lists or null values.
        this();
        this.filterId = filter.getId();
        this.filterType = filter.getScope();
        this.name = filter.getName();
        this.enabled = filter.isEnabled();
        // The DTO's hidden flag is stored as systemFilter.
        this.systemFilter = filter.isHidden();
        this.setDeviceTypes(filter.getDeviceTypes());
        this.setDeviceIds(filter.getDeviceIds());
        this.setRoomIds(filter.getRoomIds());
        this.setServiceId(filter.getServiceId());
        this.setDeviceId(filter.getDeviceId());
        // The type is optional. When it is absent, deviceType stays null. When present, the enum
        // constant name is stored, so renaming a constant orphans existing rows.
        if (filter.getType() != null) {
            this.setDeviceType(filter.getType().name());
        }
    }

    /**
     * Instantiates a new Device filter.
     *
     * @param key the key
     */
    public DeviceFilter(app.core.model.DeviceScope key) {
        // Only the scope is taken from the key. Everything else keeps the constructor defaults.
        this();
        this.filterType = key.name();
    }

    /**
     * Add device type.
     *
     * @param kind the kind
     */
    public void addDeviceType(app.core.model.DeviceType kind){
        // Stores the constant name, for example NAME for DeviceType.NAME. Duplicates are not
        // checked.
        this.deviceTypes.add(kind.name());
    }

    /**
     * To dto device filter.
     *
     * @return the device filter
     */
    public app.core.model.DeviceFilter toDto() {
        return new app.core.model.DeviceFilter(this);
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    @Nullable
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets device ids.
     *
     * @return the device ids
     */
    @NonNull
    public List<String> getDeviceIds() {
        return deviceIds;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    @Nullable
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Gets device types.
     *
     * @return the device types
     */
    @NonNull
    public List<String> getDeviceTypes() {
        return deviceTypes;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Gets filter type.
     *
     * @return the filter type
     */
    @Nullable
    public String getFilterType() {
        return filterType;
    }

    /**
     * Gets filter id.
     *
     * @return the filter id
     */
    @Nullable
    public Long getFilterId() {
        return filterId;
    }

    /**
     * Gets room ids.
     *
     * @return the room ids
     */
    public List<String> getRoomIds() {
        return roomIds;
    }

    /**
     * Gets service id.
     *
     * @return the service id
     */
    @Nullable
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Is enabled boolean.
     *
     * @return the boolean
     */
    @NonNull
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Is system filter boolean.
     *
     * @return the boolean
     */
    @NonNull
    public boolean isSystemFilter() {
        return systemFilter;
    }

    /**
     * Sets device id.
     *
     * @param deviceId the device id
     */
    public void setDeviceId(@Nullable String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets device ids.
     *
     * @param deviceIds the device ids
     */
    public void setDeviceIds(@NonNull List<String> deviceIds) {
        // A null argument leaves an empty list. A non-null list is kept as is.
        this.deviceIds = new ArrayList<>();
        if(deviceIds != null){
            this.deviceIds = deviceIds;
        }
    }

    /**
     * Sets device type.
     *
     * @param deviceType the device type
     */
    public void setDeviceType(@Nullable String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Sets device types.
     *
     * @param deviceTypes the device types
     */
    public void setDeviceTypes(@NonNull List<String> deviceTypes) {
        this.deviceTypes = new ArrayList<>();
        if(deviceTypes != null){
            this.deviceTypes = deviceTypes;
        }
    }

    /**
     * Sets enabled.
     *
     * @param enabled the enabled
     */
    public void setEnabled(@NonNull boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(@NonNull String name) {
        // A null name is ignored, and the previous value stays, which is "" by default. Rows read
        // with a NULL filterName rely on this.
        if(name != null) {
            this.name = name;
        }
    }

    /**
     * Sets filter type.
     *
     * @param type the type
     */
    public void setFilterType(@Nullable String type) {
        this.filterType = type;
    }

    @Override
    public String toString() {
        return "Filter: " + this.filterId + " name: " + this.name + " eanbled: " + this.enabled;
    }

    /**
     * Sets filter id.
     *
     * @param filterId the filter id
     */
    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    /**
     * Sets room ids.
     *
     * @param roomIds the room ids
     */
    public void setRoomIds(List<String> roomIds) {
        this.roomIds = new ArrayList<>();
        if(roomIds != null){
            this.roomIds = roomIds;
        }

    }

    /**
     * Sets service id.
     *
     * @param serviceId the service id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Two filters are equal when their ids are equal. Two unsaved filters, both with a null id,
     * compare equal. Only the exact class matches, so subclasses are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DeviceFilter.class != o.getClass()) return false;
        DeviceFilter filter = (DeviceFilter) o;
        return Objects.equals(this.filterId, filter.filterId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals. A null id hashes to 0.
        return filterId != null ? filterId.hashCode() : 0;
    }
}
