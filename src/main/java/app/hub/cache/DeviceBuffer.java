package app.hub.cache;

import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceBuffer
{
	protected Collection<DeviceDescriptor> states = new ArrayList<>();
	protected Collection<DeviceDescriptor> modes = new ArrayList<>();
	protected Collection<DeviceAddress> rooms = new ArrayList<>();

	public void addStates( Collection<DeviceDescriptor> newStates )
	{
		this.states.addAll( newStates );
	}

	public void addRoom( DeviceAddress room )
	{
		this.rooms.add( room );
	}

	public Collection<DeviceDescriptor> getStates()
	{
		return this.states;
	}

	public Collection<DeviceDescriptor> getModes()
	{
		return this.modes;
	}

	public Collection<DeviceAddress> getRooms()
	{
		return this.rooms;
	}

	public void addModes(Collection<DeviceDescriptor> newModes)
	{
		if (newModes != null)
		{
			this.modes.addAll( newModes );

		}
	}
}
