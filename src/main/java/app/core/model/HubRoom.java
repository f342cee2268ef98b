/*
 * A room on a hub, identified by a RoomKey of service ID and room ID; its database ID and name
 * play no part in equality or hashing, so rooms key sets and maps by that pair alone.
 */
package app.core.model;

import com.dorsano.zcastle.service.database.RoomRecord;

import java.util.Objects;

public class HubRoom {

    protected RoomKey roomKey;
    protected String name;
    protected Long  id;

    /**
     * Leaves id null, so toString shows "null" as its middle part.
     */
    public HubRoom(RoomRecord key) {
        this.roomKey = new RoomKey(key.getServiceId(), key.getRoomId());
        this.name = key.getName();
    }
    public HubRoom(Long id, String serviceId, String roomId, String name) {
        this.id = id;
        this.roomKey = new RoomKey(serviceId, roomId);
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoomId() {
        return roomKey.getRoomId();
    }

    public RoomKey getRoomKey() {
        return roomKey;
    }

    public String getServiceId() {
        return roomKey.getServiceId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Needs an exact class match, so a subclass instance never equals a HubRoom.
        if (o == null || HubRoom.class != o.getClass()) return false;
        HubRoom that = (HubRoom) o;
        return Objects.equals(roomKey, that.roomKey);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the key, giving 0 when the key is null.
        return roomKey != null ? roomKey.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getServiceId() + ":" +
                getId() + ":" +
                name;
    }
}
