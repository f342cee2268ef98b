/*
 * Collects devices, removed devices and rooms in plain lists, keeping duplicates and insertion
 * order. The getters hand out the live lists, so changes made through them alter the buffer.
 */
package app.hub.cache;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceBuffer
{
	protected Collection<DeviceDescriptor> devices = new ArrayList<>();
	protected Collection<DeviceDescriptor> removedDevices = new ArrayList<>();
	protected Collection<HubRoom> rooms = new ArrayList<>();

	public void addDevices( Collection<DeviceDescriptor> newDevices )
	{
		this.devices.addAll( newDevices );
	}

	public void addRoom( HubRoom room )
	{
		this.rooms.add( room );
	}

	public Collection<DeviceDescriptor> getDevices()
	{
		return this.devices;
	}

	public Collection<DeviceDescriptor> getRemovedDevices()
	{
		return this.removedDevices;
	}

	public Collection<HubRoom> getRooms()
	{
		return this.rooms;
	}

	public void addRemovedDevices(Collection<DeviceDescriptor> removed)
	{
		// Null is skipped here, while addDevices passes its argument straight to addAll, which
		// throws on null.
		if (removed != null)
		{
			this.removedDevices.addAll( removed );

		}
	}
}
