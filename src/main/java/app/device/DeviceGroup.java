package app.device;

import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Groups a list of devices with a set of device addresses. */
public class DeviceGroup {
    
    /** Devices of this group. */
    List<DeviceDescriptor> items = new ArrayList<DeviceDescriptor>();
    
    /** Rooms of this group. */
    Set<DeviceAddress> rooms = new HashSet<DeviceAddress>();
    
    
    /** Adds a device to this list. */
    public void addItem(final DeviceDescriptor item) {
        this.items.add(item);
    }
    
    
    /** Obtains multiple devices. */
    public List<DeviceDescriptor> getItems() {
        return this.items;
    }
    
    
    /** Obtains the rooms. */
    public Set<DeviceAddress> getRooms() {
        return this.rooms;
    }
    
    
    /** Replaces the rooms unless the given set is null. */
    public void setRooms(final Set<DeviceAddress> rooms) {
        if (rooms != null) {
            this.rooms = rooms;
        }
    }
    
}
