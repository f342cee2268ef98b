/*
 * Describes one device: its service and node ids, name, room, type, category, role, state and
 * control channels, plus a map of child descriptors. Identity comes from buildIdentifier, which
 * maps the type to a kind prefix and joins it with the service and node ids. Both equals and
 * hashCode go through it, so changing type or serviceId or nodeId changes identity; for GENERIC
 * devices the state's class does too. Children are keyed separately by service id, node id and
 * type. clone gives the copy its own lists, map and cloned state, while the elements inside them
 * stay shared.
 */
package app.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DeviceDescriptor implements Cloneable {
    protected String key = null;

    protected String roomId = null;

    protected String serviceId = null;

    protected String name = null;

    protected String nodeId = null;

    /**
     * Starts as ROOT; addChild refuses to add children once the role is CHILD.
     */
    protected DeviceRole role = DeviceRole.ROOT;

    /**
     * The getter returns this live list directly, and the setter refills it in place instead of
     * replacing it.
     */
    protected List<String> associatedDeviceIds = new ArrayList<>();

    protected String group = null;

    protected List<DeviceInfo> channels = new ArrayList<>();

    protected DeviceType type = DeviceType.UNKNOWN;

    protected SensorType category = SensorType.UNKNOWN;

    /**
     * Starts as a plain DeviceState; buildIdentifier checks its class for GENERIC devices, and
     * clone dereferences it.
     */
    protected DeviceState state = new DeviceState();

    /**
     * False until setReady is called; nothing else here sets it.
     */
    protected boolean ready = false;

    /**
     * Wrapped with Collections.synchronizedMap so each get and put locks the map; keys are
     * DescriptorId values built from the child's service id, node id and type.
     */
    protected Map<DescriptorId,DeviceDescriptor> children = Collections.synchronizedMap(new HashMap<DescriptorId,DeviceDescriptor>());

    public DeviceDescriptor(String serviceId, String nodeId, String name, String roomId) {
        // Leaves key null.
        this(serviceId, nodeId, name, roomId, null);
    }

    public DeviceDescriptor(String serviceId, String nodeId, String name, String roomId, String key) {
        this.serviceId = serviceId;
        this.nodeId = nodeId;
        this.name = name;
        this.roomId = roomId;
        this.key = key;
    }

    public void setCategory(SensorType category) {
        this.category = category;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setRole(DeviceRole role) {
        this.role = role;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * A null child is skipped silently, and so is any child while this descriptor's role is CHILD.
     * A second child with the same service id, node id and type replaces the first, since put
     * overwrites the entry under an equal DescriptorId.
     */
    public synchronized void addChild(DeviceDescriptor child){
        if ( child != null && this.role!=DeviceRole.CHILD ){
            DescriptorId id = new DescriptorId(child.getServiceId(), child.getNodeId(), child.getType());
            this.children.put(id, child);
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DeviceDescriptor copy = (DeviceDescriptor) super.clone();

        // A null state throws NullPointerException here, so clone needs a state to be set.
        copy.state = (DeviceState) this.state.clone();
        // The new containers keep list and map edits on the copy apart from the original, but the
        // DeviceInfo entries and child descriptors are the same objects in both.
        copy.channels = new ArrayList<>(this.channels);
        copy.associatedDeviceIds = new ArrayList<>(this.associatedDeviceIds);
        copy.children = Collections.synchronizedMap(new HashMap<>(this.children));

        return copy;
    }

    public List<String> getAssociatedDeviceIds() {
        return associatedDeviceIds;
    }

    /**
     * Returns a new list of the current children, so callers can change it without touching the
     * map; the order is HashMap iteration order.
     */
    public List<DeviceDescriptor> getChildren(){
        return new ArrayList<>(this.children.values());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DeviceDescriptor other = (DeviceDescriptor) obj;

        // Only the built identifier is compared; name, room, key, channels and readiness play no
        // part.
        if ( !this.buildIdentifier().equals(other.buildIdentifier())) return false;

        return true;
    }

    public List<DeviceInfo> getChannels() {
        return channels;
    }

    public DeviceState getState() {
        return state;
    }

    public SensorType getCategory() {
        return category;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // With prime 31 and result starting at 1 this equals 31 plus the identifier's hash, which
        // stays consistent with equals because both use buildIdentifier.
        result = prime * result + this.buildIdentifier().hashCode();

        return result;
    }

    public DeviceType getType() {
        return type;
    }

    public String getGroup() {
        return group;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public DeviceRole getRole() {
        return role;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Builds kind/serviceId/nodeId; for example type SWITCH_DIMMER, service "s1" and node "12"
     * give "device/s1/12". MODE puts the literal modegroup in place of the node id, so every MODE
     * descriptor of one service shares an identifier. The switch is on type, so a null type throws
     * NullPointerException.
     */
    public String buildIdentifier(){
        String kind = "sensor";

        switch (type){
            case SENSOR_TEMPERATURE:
            case SENSOR_HUMIDITY:
            case SENSOR_POWER:
            case SENSOR_LIGHT:
            case SENSOR_ALARM:
            case SENSOR_OPEN_CLOSE:
            case SENSOR_MULTI_LEVEL:
                kind = "sensor";
                break;
            case SWITCH_ON_OFF:
            case SWITCH_DIMMER:
                kind = "device";
                break;
            case THERMOSTAT:
                kind = "thermostat";
                break;
            case DOOR_LOCK:
                kind = "lock";
                break;
            case MODE:
                kind = "mode";
                break;
            case SCENE:
                kind = "scene";
                break;
            case CAMERA:
                kind = "camera";
                break;
            case GENERIC:
                // A GENERIC device counts as a sensor only when its state is a ValueSensorState or
                // a subclass of it; otherwise it counts as a device.
                if ( this.state instanceof ValueSensorState ) {
                    kind = "sensor";
                }
                else {
                    kind = "device";
                }
                break;
            default:
                // Any type not listed above, such as the default UNKNOWN, gets this prefix.
                kind = "UNK";
        }

        if ( type==DeviceType.MODE ){
            return kind + "/" + this.serviceId + "/" + "modegroup";
        }

        return kind + "/" + this.serviceId +"/"+ this.nodeId;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only node id, service id and name are required; room, key and type are not checked.
     */
    public boolean isComplete(){
        return nodeId!=null && serviceId!=null && name!=null;
    }

    @Override
    public String toString() {
        String implementation = "unknown state";

        // Covers a null state passed to setState, which would otherwise fail on getClass.
        if ( this.state!=null ) {
            implementation = this.state.getClass().getName();
        }

        return "DeviceDescriptor "
                + this.type + ":" + this.serviceId + "/" + this.nodeId + " " +this.name + "/"
                + "(" + implementation + ")"
                + this.state;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Clears and refills the existing list, so references obtained earlier from the getter see the
     * new contents; null just empties it.
     */
    public void setAssociatedDeviceIds(List<String> associatedDeviceIds) {
        this.associatedDeviceIds.clear();
        if ( associatedDeviceIds!=null ) {
            this.associatedDeviceIds.addAll(associatedDeviceIds);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Same in-place refill as setAssociatedDeviceIds; null leaves the list empty.
     */
    public void setChannels(List<DeviceInfo> channels) {
        this.channels.clear();
        if ( channels!=null ) {
            this.channels.addAll(channels);
        }
    }

    public void setState(DeviceState state) {
        this.state = state;
    }

    /**
     * Key for the children map; two keys are equal when service id, device id and type all match,
     * with nulls compared through Objects.equals.
     */
    private static class DescriptorId {
        private DeviceType deviceType;

        private String serviceId;

        private String deviceId;

        public DescriptorId(String serviceId, String deviceId, DeviceType type) {
            this.serviceId = serviceId;

            this.deviceId = deviceId;

            this.deviceType = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DescriptorId that = (DescriptorId) o;
            return
                    Objects.equals(this.serviceId, that.serviceId) &&
                            Objects.equals(this.deviceId, that.deviceId) &&
                            deviceType == that.deviceType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(serviceId, deviceId, deviceType);
        }

        @Override
        public String toString() {
            return "DeviceDescriptorId{" +
                    "serviceId='" + serviceId + '\'' +
                    ", id='" + deviceId + '\'' +
                    ", deviceType=" + deviceType +
                    '}';
        }
    }
}
