package app.hub.cache;

import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceBuffer
{
	protected Collection<DeviceDescriptor> devices = new ArrayList<>();
	protected Collection<DeviceDescriptor> removedDevices = new ArrayList<>();
	protected Collection<DeviceAddress> rooms = new ArrayList<>();

	public void addDevices( Collection<DeviceDescriptor> newDevices )
	{
		this.devices.addAll( newDevices );
	}

	public void addRoom( DeviceAddress room )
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

	public Collection<DeviceAddress> getRooms()
	{
		return this.rooms;
	}

	public void addRemovedDevices(Collection<DeviceDescriptor> removed)
	{
		if (removed != null)
		{
			this.removedDevices.addAll( removed );

		}
	}
}
