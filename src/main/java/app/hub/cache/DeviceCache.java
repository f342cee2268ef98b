package app.hub.cache;

import androidx.collection.LruCache;

import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceType;
import app.core.model.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DeviceCache implements DeviceCacheStore
{
	private static DeviceCache instance;

	//cache entries
	private LruCache<TypedKey, DeviceDescriptor> deviceStates = new LruCache<>(10*1024*1024);
	private LruCache<PairKey, DeviceAddress>  attributes = new LruCache<>(1024*1024);
	private LruCache<String, Long> lastUpdated = new LruCache<>(512*1024);
	private LruCache<Long, DeviceFilter> scenesById = new LruCache<>(2*1024*1024);
	private LruCache<PairKey, Tag> groups = new LruCache<>(256*1024);
	private final Object lock = new Object();

	public static synchronized DeviceCache getInstance()
	{
		if (instance == null)
		{
			instance = new DeviceCache();
		}
		return instance;
	}

	private DeviceCache()
	{

	}


	@Override
	public DeviceDescriptor getScene(String nodeId, String serviceId)
	{
		TypedKey lu = new TypedKey( nodeId, serviceId, DeviceType.SCENE );
		synchronized( lock )
		{
			return deviceStates.get( lu );
		}
	}

	/**
	 * Remove a device from the cache
	 */
	@Override
	public void removeEntry(DeviceType type, String nodeId, String serviceId)
	{
		TypedKey key = new TypedKey( nodeId, serviceId, type );
		synchronized( lock )
		{
			this.deviceStates.remove( key );
		}
	}

	/**
	 * Remove a group from the cache
	 */
	@Override
	public void removeGroup(String serviceId, String groupName)
	{
		PairKey key = new PairKey( serviceId, groupName );
		synchronized( lock )
		{
			this.groups.remove( key );
		}
	}

	@Override
	public DeviceAddress getAttribute(String nodeId, String serviceId)
	{
		PairKey lu = new PairKey(nodeId, serviceId);
		synchronized( lock )
		{
			return this.attributes.get( lu );
		}
	}

	@Override
	public void putAttribute(DeviceAddress attribute)
	{
		PairKey lu = new PairKey( attribute.getHost(), attribute.getPort() );
		synchronized( lock )
		{
			this.attributes.put( lu, attribute );
		}
	}

	@Override
	public void putGroup(Tag group)
	{
		PairKey lu = new PairKey( group.getCategory(), group.getSource() );
		synchronized( lock )
		{
			this.groups.put( lu, group );
		}
	}

	@Override
	public List<Tag> getGroups()
	{
		synchronized( lock )
		{
			Collection<Tag> values = groups.snapshot().values();
			if (!values.isEmpty())
			{
				return new ArrayList<>(values);
			}
		}
		return new ArrayList<>(); //empty
	}

	@Override
	public Long getLastUpdated(String serviceId)
	{
		synchronized( lock )
		{
			return this.lastUpdated.get( serviceId );
		}
	}

	@Override
	public void removeScene(Long id)
	{
		synchronized( lock )
		{
			this.scenesById.remove( id );
		}
	}

	@Override
	public DeviceDescriptor getMode(String nodeId, String serviceId)
	{
		TypedKey lu = new TypedKey( nodeId, serviceId, DeviceType.MODE );
		synchronized( lock )
		{
			return this.deviceStates.get( lu );
		}
	}

	@Override
	public DeviceDescriptor findActiveDevice(String nodeId, String serviceId)
	{
		synchronized( lock )
		{
			for (Map.Entry<TypedKey, DeviceDescriptor> entry: this.deviceStates.snapshot().entrySet())
			{
				DeviceDescriptor value = entry.getValue();
				if ( value.getServiceId().equals( nodeId ) && value.getNodeId().equals( serviceId ) && this.isActiveType( value.getType() ) )
				{
					return value;
				}
			}
		}
		return null;
	}

	@Override
	public void setLastUpdated(String serviceId, long timestamp)
	{
		synchronized( lock )
		{
			this.lastUpdated.put( serviceId, timestamp );
		}
	}

	@Override
	public List<DeviceFilter> getScenes()
	{
		synchronized( lock )
		{
			return new ArrayList<>( this.scenesById.snapshot().values() );
		}
	}

	@Override
	public boolean hasData()
	{
		synchronized( lock )
		{
			return this.deviceStates.size() > 0 && this.scenesById.size() > 0;
		}
	}

	@Override
	public DeviceDescriptor getByType(String nodeId, String serviceId, DeviceType type)
	{
		DeviceDescriptor ref;
		switch (type)
		{
			case SCENE:
				ref = this.getScene( nodeId, serviceId );
				break;
			case MODE:
				ref = this.getMode( nodeId, serviceId );
				break;
			default:
				ref = this.findActiveDevice( nodeId, serviceId );
		}
		return ref;
	}

	@Override
	public DeviceDescriptor getCamera(String nodeId, String serviceId)
	{
		TypedKey lu = new TypedKey( nodeId, serviceId, DeviceType.CAMERA );
		synchronized( lock )
		{
			return this.deviceStates.get( lu );
		}
	}

	@Override
	public boolean containsType(List<String> typeNames)
	{
		if (typeNames != null)
		{
			List<DeviceType> types = new ArrayList<>(typeNames.size());
			for (String typeName : typeNames)
			{
				types.add( DeviceType.valueOf( typeName ) );
			}
			synchronized( lock )
			{
				for (TypedKey key : this.deviceStates.snapshot().keySet())
				{
					if ( types.contains( key.type ) )
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void putState(DeviceDescriptor state)
	{
		TypedKey lu = new TypedKey( state.getServiceId(), state.getNodeId(), state.getType() );
		synchronized( lock )
		{
			this.deviceStates.put( lu, state );
		}
	}

	@Override
	public int clearGroups() {
		int count;
		synchronized( lock )
		{
			count = this.groups.size();
			this.groups.evictAll();
		}
		return count;
	}

	@Override
	public void putScene(DeviceFilter scene)
	{
		if ( scene != null && scene.getId() != null)
		{
			synchronized(lock)
			{
				scenesById.put(scene.getId(), scene);
			}
		}
	}

	@Override
	public List<DeviceDescriptor> getAllStates()
	{
		synchronized( lock )
		{
			return new ArrayList<>( this.deviceStates.snapshot().values() );
		}
	}

	@Override
	public List<DeviceAddress> getAllAttributes()
	{
		synchronized( lock )
		{
			return new ArrayList<>( this.attributes.snapshot().values() );
		}
	}

	@Override
	public void clearAll()
	{
		synchronized( lock )
		{
			this.attributes.evictAll();
			this.deviceStates.evictAll();
			this.lastUpdated.evictAll();
			this.groups.evictAll();
			this.scenesById.evictAll();
		}
	}

	@Override
	public void removeStates(String serviceId)
	{
		List<TypedKey> found = new ArrayList<>();
		synchronized( lock )
		{
			for (Map.Entry<TypedKey, DeviceDescriptor> entry : this.deviceStates.snapshot().entrySet())
			{
				DeviceDescriptor state = entry.getValue();
				if ( state.getServiceId().equals( serviceId ) )
				{
					found.add( entry.getKey() );
				}
			}
			for (TypedKey key : found)
			{
				this.deviceStates.remove( key );
			}
		}
	}

	protected boolean isActiveType( DeviceType type )
	{
		return type == DeviceType.SWITCH_DIMMER || type == DeviceType.SWITCH_ON_OFF ||
				type == DeviceType.SENSOR_OPEN_CLOSE || type == DeviceType.SENSOR_ALARM ||
				type == DeviceType.THERMOSTAT || type == DeviceType.SENSOR_HUMIDITY ||
				type == DeviceType.SENSOR_LIGHT || type == DeviceType.SENSOR_POWER ||
				type == DeviceType.SENSOR_TEMPERATURE || type == DeviceType.DOOR_LOCK ||
				type == DeviceType.SENSOR_MULTI_LEVEL || type == DeviceType.GENERIC;
	}
}
