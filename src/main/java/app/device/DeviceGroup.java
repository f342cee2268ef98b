package app.device;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Groups a list of devices with a set of rooms. */
public class DeviceGroup {
    
    /** Devices of this group. */
    List<DeviceDescriptor> items = new ArrayList<DeviceDescriptor>();
    
    /** Rooms of this group. */
    Set<HubRoom> rooms = new HashSet<HubRoom>();
    
    
    /** Adds a device to this list. */
    public void addItem(final DeviceDescriptor item) {
        this.items.add(item);
    }
    
    
    /** Obtains multiple devices. */
    public List<DeviceDescriptor> getItems() {
        // Returns the live list itself, so changes made by callers alter this group directly.
        return this.items;
    }
    
    
    /** Obtains the rooms. */
    public Set<HubRoom> getRooms() {
        return this.rooms;
    }
    
    
    /** Replaces the rooms unless the given set is null. */
    public void setRooms(final Set<HubRoom> rooms) {
        // A null argument is ignored, so getRooms never returns null because the field starts as
        // an empty set.
        if (rooms != null) {
            // Keeps the caller's set itself, not a copy, so later changes to that set show up
            // here.
            this.rooms = rooms;
        }
    }
    
}
