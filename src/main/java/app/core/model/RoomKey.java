/*
 * Value pair of service ID and room ID that rooms use for equality and hashing; either part may be
 * null.
 */
package app.core.model;

import java.util.Objects;

public class RoomKey {
    protected String serviceId;
    protected String roomId;

    public RoomKey(String serviceId, String roomId) {
        this.serviceId = serviceId;
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RoomKey.class != o.getClass()) return false;
        RoomKey roomKey = (RoomKey) o;
        return Objects.equals(serviceId, roomKey.serviceId) &&
                Objects.equals(roomId, roomKey.roomId);
    }

    @Override
    public int hashCode() {
        // Example: a null serviceId and roomId "a" give 31*0 + "a".hashCode() = 97.
        int result = serviceId != null ? serviceId.hashCode() : 0;
        result = 31 * result + (roomId != null ? roomId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Joins the parts with a colon, e.g. "s1:r2"; null parts print as "null".
        return serviceId + ":" + roomId;
    }
}
