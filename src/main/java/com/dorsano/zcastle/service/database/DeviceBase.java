package com.dorsano.zcastle.service.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistent base device class.
 */
public class DeviceBase {

    protected String instanceId;
    protected String name1;
    protected String name2;
    protected String address;
    private String name;
    private String category2;
    protected boolean ready;
    protected app.core.model.DeviceRole rootLevel;
    protected app.core.model.DeviceType kind;
    protected app.core.model.SensorType status;
    protected List<String> tags;

    /**
     * Instantiates a new Device base.
     */
    public DeviceBase() {
        name = "UNKNOWN";
        category2 = "UNKNOWN";
        ready = false;
        rootLevel = app.core.model.DeviceRole.ROOT;
        kind = app.core.model.DeviceType.UNKNOWN;
        status = app.core.model.SensorType.UNKNOWN;
        tags = new ArrayList<>();
    }

    /**
     * Instantiates a new Device base.
     *
     * @param descriptor the descriptor
     */
    public DeviceBase(app.core.model.DeviceDescriptor descriptor) {
        this();
        this.setDisplayName(descriptor.getNodeId());
        this.setCategory(descriptor.getVendor());
        this.setLocation(descriptor.getInstanceId());
        this.setUniqueName(descriptor.getServiceId());
        this.setSubtitle(descriptor.getName());
        this.setEnabled(descriptor.isReady());
        this.setKind(descriptor.getType());
        this.setStatus(descriptor.getCategory());
        this.setAddress(descriptor.getKey());
        this.setRootLevel(descriptor.getRole());
        this.setTags(descriptor.getLabels());
    }

    /**
     * Gets address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Gets tags.
     *
     * @return the tags
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * To dto device descriptor.
     *
     * @return the device descriptor
     */
    public app.core.model.DeviceDescriptor toDto() {
        app.core.model.DeviceDescriptor dto = new app.core.model.DeviceDescriptor(
                this.getUniqueName(), this.getDisplayName(), this.getLocation(), this.getCategory());
        dto.setReady(this.isEnabled());
        dto.setType(this.getKind());
        dto.setCategory(this.getStatus());
        dto.setKey(this.getAddress());
        dto.setRole(this.getRootLevel());
        dto.setLabels(this.getTags());
        dto.setName(this.getSubtitle());

        return dto;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public app.core.model.SensorType getStatus() {
        return status;
    }

    /**
     * Gets kind.
     *
     * @return the kind
     */
    public app.core.model.DeviceType getKind() {
        return kind;
    }

    /**
     * Gets display name.
     *
     * @return the display name
     */
    public String getSubtitle() {
        return name2;
    }

    /**
     * Gets category.
     *
     * @return the category
     */
    public String getCategory() {
        return category2;
    }

    /**
     * Gets instance id.
     *
     * @return the instance id
     */
    public String getLocation() {
        return instanceId;
    }

    /**
     * Gets root level.
     *
     * @return the root level
     */
    public app.core.model.DeviceRole getRootLevel() {
        return rootLevel;
    }

    /**
     * Gets name 1.
     *
     * @return the name 1
     */
    public String getUniqueName() {
        return name1;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getDisplayName() {
        return name;
    }

    /**
     * Is ready boolean.
     *
     * @return the boolean
     */
    public boolean isEnabled() {
        return ready;
    }

    /**
     * Sets address.
     *
     * @param address the address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Sets tags.
     *
     * @param tags the tags
     */
    public void setTags(List<String> tags) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    /**
     * Sets ready.
     *
     * @param ready the ready
     */
    public void setEnabled(boolean ready) {
        this.ready = ready;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(app.core.model.SensorType status) {
        this.status = status;
    }

    /**
     * Sets kind.
     *
     * @param kind the kind
     */
    public void setKind(app.core.model.DeviceType kind) {
        this.kind = kind;
    }

    /**
     * Sets display name.
     *
     * @param name2 the display name
     */
    public void setSubtitle(String name2) {
        this.name2 = name2;
    }

    /**
     * Sets category.
     *
     * @param category2 the category
     */
    public void setCategory(String category2) {
        this.category2 = category2;
    }

    /**
     * Sets instance id.
     *
     * @param instanceId the instance id
     */
    public void setLocation(String instanceId){
        this.instanceId = instanceId;
    }

    /**
     * Sets root level.
     *
     * @param rootLevel the root level
     */
    public void setRootLevel(app.core.model.DeviceRole rootLevel) {
        this.rootLevel = rootLevel;
    }

    /**
     * Sets name 1.
     *
     * @param name1 the name 1
     */
    public void setUniqueName(String name1) {
        this.name1 = name1;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setDisplayName(String name) {
        this.name = name;
    }

}
