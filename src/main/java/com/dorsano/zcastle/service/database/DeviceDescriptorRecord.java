package com.dorsano.zcastle.service.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistent device descriptor.
 */
public class DeviceDescriptorRecord {

    /**
     * Name, service id, group and additional data have no default and stay null until set.
     */
    protected String name;
    protected String serviceId;
    protected String group;
    protected String additionalData;
    private String id;
    private String roomId;
    protected boolean composable;
    protected app.core.model.DeviceRole relationship;
    protected app.core.model.DeviceType deviceType;
    protected app.core.model.SensorType deviceSubType;
    protected List<String> associatedDeviceIds;

    /**
     * Instantiates a new device descriptor record.
     */
    public DeviceDescriptorRecord() {
        id = "UNKNOWN";
        roomId = "UNKNOWN";
        composable = false;
        relationship = app.core.model.DeviceRole.ROOT;
        deviceType = app.core.model.DeviceType.UNKNOWN;
        deviceSubType = app.core.model.SensorType.UNKNOWN;
        // Never null: the setter copies into this list and never replaces it.
        associatedDeviceIds = new ArrayList<>();
    }

    /**
     * Instantiates a new device descriptor record.
     *
     * @param descriptor the descriptor
     */
    public DeviceDescriptorRecord(app.core.model.DeviceDescriptor descriptor) {
        // Runs the defaults first, so the list exists before setAssociatedDeviceIds clears it;
        // without it, that call would fail on a null list.
        this();
        // The record's id holds the descriptor's node id.
        this.setId(descriptor.getNodeId());
        this.setRoomId(descriptor.getRoomId());
        this.setName(descriptor.getName());
        this.setServiceId(descriptor.getServiceId());
        this.setGroup(descriptor.getGroup());
        // composable holds the descriptor's ready flag, and toDto writes it back to ready.
        this.setComposable(descriptor.isReady());
        this.setDeviceType(descriptor.getType());
        // The subtype holds the category and additional data holds the key; toDto maps both back
        // the same way.
        this.setDeviceSubType(descriptor.getCategory());
        this.setAdditionalData(descriptor.getKey());
        this.setRelationship(descriptor.getRole());
        this.setAssociatedDeviceIds(descriptor.getAssociatedDeviceIds());
    }

    /**
     * Gets additional data.
     *
     * @return the additional data
     */
    public String getAdditionalData() {
        return additionalData;
    }

    /**
     * Gets associated device ids.
     *
     * @return the associated device ids
     */
    public List<String> getAssociatedDeviceIds() {
        // Returns the record's own list, so changes to it show in the record.
        return associatedDeviceIds;
    }

    /**
     * To dto device descriptor.
     *
     * @return the device descriptor
     */
    public app.core.model.DeviceDescriptor toDto() {
        // Service id, id, name and room id go through the constructor; the rest are set
        // afterwards, mirroring the record constructor.
        app.core.model.DeviceDescriptor dto = new app.core.model.DeviceDescriptor(
                this.getServiceId(), this.getId(), this.getName(), this.getRoomId());
        dto.setReady(this.isComposable());
        dto.setType(this.getDeviceType());
        dto.setCategory(this.getDeviceSubType());
        dto.setKey(this.getAdditionalData());
        dto.setRole(this.getRelationship());
        dto.setAssociatedDeviceIds(this.getAssociatedDeviceIds());
        dto.setGroup(this.getGroup());

        return dto;
    }

    /**
     * Gets device sub type.
     *
     * @return the device sub type
     */
    public app.core.model.SensorType getDeviceSubType() {
        return deviceSubType;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public app.core.model.DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Gets group.
     *
     * @return the group
     */
    public String getGroup() {
        return group;
    }

    /**
     * Gets room id.
     *
     * @return the room id
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets relationship.
     *
     * @return the relationship
     */
    public app.core.model.DeviceRole getRelationship() {
        return relationship;
    }

    /**
     * Gets service id.
     *
     * @return the service id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Is composable boolean.
     *
     * @return the boolean
     */
    public boolean isComposable() {
        return composable;
    }

    /**
     * Sets additional data.
     *
     * @param additionalData the additional data
     */
    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * Sets associated device ids.
     *
     * @param associatedDeviceIds the associated device ids
     */
    public void setAssociatedDeviceIds(List<String> associatedDeviceIds) {
        // Clears, then copies, so the record never shares the caller's list and a null argument
        // leaves it empty. Passing this record's own list clears it first and leaves it empty.
        this.associatedDeviceIds.clear();
        if (associatedDeviceIds != null) {
            this.associatedDeviceIds.addAll(associatedDeviceIds);
        }
    }

    /**
     * Sets composable.
     *
     * @param composable the composable
     */
    public void setComposable(boolean composable) {
        this.composable = composable;
    }

    /**
     * Sets device sub type.
     *
     * @param deviceSubType the device sub type
     */
    public void setDeviceSubType(app.core.model.SensorType deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    /**
     * Sets device type.
     *
     * @param deviceType the device type
     */
    public void setDeviceType(app.core.model.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Sets group.
     *
     * @param group the group
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Sets room id.
     *
     * @param roomId the room id
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * Sets relationship.
     *
     * @param relationship the relationship
     */
    public void setRelationship(app.core.model.DeviceRole relationship) {
        this.relationship = relationship;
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
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

}
