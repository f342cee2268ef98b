package app.hub.cache;

import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceBuffer
{
	protected Collection<DeviceDescriptor> states = new ArrayList<>();
	protected Collection<DeviceDescriptor> modes = new ArrayList<>();
	protected Collection<DeviceAddress> attributeList = new ArrayList<>();

	public void addStates( Collection<DeviceDescriptor> newStates )
	{
		this.states.addAll( newStates );
	}

	public void addAttribute( DeviceAddress attribute )
	{
		this.attributeList.add( attribute );
	}

	public Collection<DeviceDescriptor> getStates()
	{
		return this.states;
	}

	public Collection<DeviceDescriptor> getModes()
	{
		return this.modes;
	}

	public Collection<DeviceAddress> getAttributes()
	{
		return this.attributeList;
	}

	public void addModes(Collection<DeviceDescriptor> newModes)
	{
		if (newModes != null)
		{
			this.modes.addAll( newModes );

		}
	}
}
