package com.dorsano.zcastle.service.database;

import java.util.Objects;

/**
 * Persistent room row.
 */
public class RoomRecord {

    protected String serviceId;

    protected String roomId;

    protected String name;

    /**
     * Instantiates a new room record.
     */
    public RoomRecord() {
        // The name has no default and stays null.
        serviceId = "UNKNOWN";
        roomId = "UNKNOWN";
    }

    /**
     * Instantiates a new room record.
     *
     * @param room the hub room
     */
    public RoomRecord(app.core.model.HubRoom room) {
        // Service id and room id both come from the room's key, so that key must be present.
        this.serviceId = room.getRoomKey().getServiceId();
        this.roomId = room.getRoomKey().getRoomId();
        this.name = room.getName();
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * To hub room.
     *
     * @return the hub room
     */
    public app.core.model.HubRoom toHubRoom() {
        return new app.core.model.HubRoom(this);
    }

    /**
     * Gets room id.
     *
     * @return the room id
     */
    public String getRoomId() {
        return this.roomId;
    }

    /**
     * Gets service id.
     *
     * @return the service id
     */
    public String getServiceId() {
        return this.serviceId;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals a RoomRecord.
        if (o == null || RoomRecord.class != o.getClass()) return false;
        RoomRecord room = (RoomRecord) o;
        // Identity is service id plus room id and ignores the name, so a renamed room still equals
        // its old record; hashCode uses the same two fields.
        return Objects.equals(serviceId, room.serviceId) &&
                Objects.equals(roomId, room.roomId);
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
     * Sets service id.
     *
     * @param serviceId the service id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceId, roomId);
    }

    @Override
    public String toString() {
        // For example, service s1, room r2 and no name give "s1:r2:null".
        return this.serviceId + ':' + this.roomId + ':' + this.name;
    }
}
