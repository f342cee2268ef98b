/*
 * Keeps one process-wide in-memory store of device descriptors, rooms, per-service update times,
 * filters and pending command tags, each in its own LruCache that drops its least recently used
 * entry when full. Every read and write takes the single lock object, so compound steps such as
 * removeStates or clearPendingCommands see and change the caches without interleaving. Descriptors
 * are keyed by service id, node id and type, rooms and commands by a two-string PairKey, and list
 * getters return new lists copied from snapshots.
 */
package app.hub.cache;

import androidx.collection.LruCache;

import app.core.model.HubRoom;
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
	/**
	 * None of these caches overrides sizeOf, so each entry counts as one and the constructor
	 * values cap entry counts, not bytes.
	 */
	private LruCache<PairKey, HubRoom>  rooms = new LruCache<>(1024*1024);
	private LruCache<String, Long> lastUpdated = new LruCache<>(512*1024);
	private LruCache<Long, DeviceFilter> filtersById = new LruCache<>(2*1024*1024);
	private LruCache<PairKey, Tag> pendingCommands = new LruCache<>(256*1024);
	/**
	 * LruCache locks each call on its own, but this shared lock is what makes multi-step methods
	 * and clearAll atomic against all other calls.
	 */
	private final Object lock = new Object();

	/**
	 * Lazily creates the single instance; synchronized so two first callers cannot each build one.
	 */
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
	public DeviceDescriptor getScene(String serviceId, String nodeId)
	{
		// Exact-key lookup that finds only an entry stored by putState with type SCENE; a hit also
		// marks the entry as most recently used.
		TypedKey key = new TypedKey( serviceId, nodeId, DeviceType.SCENE );
		synchronized( lock )
		{
			return deviceStates.get( key );
		}
	}

	/**
	 * Remove a device from the cache
	 */
	@Override
	public void removeEntry(DeviceType type, String serviceId, String nodeId)
	{
		// Only the entry with this exact type is removed; descriptors for the same node under
		// other types remain.
		TypedKey key = new TypedKey( serviceId, nodeId, type );
		synchronized( lock )
		{
			this.deviceStates.remove( key );
		}
	}

	/**
	 * Remove a pending command from the cache
	 */
	@Override
	public void removePendingCommand(String category, String source)
	{
		PairKey key = new PairKey( category, source );
		synchronized( lock )
		{
			this.pendingCommands.remove( key );
		}
	}

	@Override
	public HubRoom getRoom(String hubId, String roomId)
	{
		PairKey key = new PairKey(hubId, roomId);
		synchronized( lock )
		{
			return this.rooms.get( key );
		}
	}

	@Override
	public void putRoom(HubRoom room)
	{
		// The key uses the room's service id, so getRoom finds the room only when its hubId
		// argument equals that service id.
		PairKey key = new PairKey( room.getServiceId(), room.getRoomId() );
		synchronized( lock )
		{
			this.rooms.put( key, room );
		}
	}

	@Override
	public void putPendingCommand(Tag command)
	{
		// A second command with the same category and source replaces the first, so at most one is
		// pending per pair.
		PairKey key = new PairKey( command.getCategory(), command.getSource() );
		synchronized( lock )
		{
			this.pendingCommands.put( key, command );
		}
	}

	@Override
	public List<Tag> getPendingCommands()
	{
		synchronized( lock )
		{
			// snapshot copies the entries in order from least to most recently used, so the
			// returned list follows that order.
			Collection<Tag> values = pendingCommands.snapshot().values();
			if (!values.isEmpty())
			{
				return new ArrayList<>(values);
			}
		}
		// Both paths return a fresh list, so callers may change it without touching the cache.
		return new ArrayList<>(); //empty
	}

	@Override
	public Long getLastUpdated(String serviceId)
	{
		synchronized( lock )
		{
			// Null when no time was set for the service or its entry was evicted.
			return this.lastUpdated.get( serviceId );
		}
	}

	@Override
	public void removeFilter(Long id)
	{
		synchronized( lock )
		{
			this.filtersById.remove( id );
		}
	}

	@Override
	public DeviceDescriptor getMode(String serviceId, String nodeId)
	{
		TypedKey key = new TypedKey( serviceId, nodeId, DeviceType.MODE );
		synchronized( lock )
		{
			return this.deviceStates.get( key );
		}
	}

	@Override
	public DeviceDescriptor findActiveDevice(String serviceId, String nodeId)
	{
		synchronized( lock )
		{
			// The snapshot is ordered from least to most recently used, so if a node has several
			// active-type entries, say SWITCH_ON_OFF and SENSOR_POWER, the one touched longest ago
			// is returned.
			for (Map.Entry<TypedKey, DeviceDescriptor> entry: this.deviceStates.snapshot().entrySet())
			{
				DeviceDescriptor value = entry.getValue();
				if ( value.getServiceId().equals( serviceId ) && value.getNodeId().equals( nodeId ) && this.isActiveType( value.getType() ) )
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
			// The long is boxed to Long; a later call for the same service overwrites the earlier
			// time.
			this.lastUpdated.put( serviceId, timestamp );
		}
	}

	@Override
	public List<DeviceFilter> getFilters()
	{
		synchronized( lock )
		{
			return new ArrayList<>( this.filtersById.snapshot().values() );
		}
	}

	@Override
	public boolean hasData()
	{
		synchronized( lock )
		{
			// Both devices and filters must be present; a cache with states but no filters reports
			// false.
			return this.deviceStates.size() > 0 && this.filtersById.size() > 0;
		}
	}

	@Override
	public DeviceDescriptor getByType(String serviceId, String nodeId, DeviceType type)
	{
		DeviceDescriptor ref;
		// Only SCENE and MODE use exact-key lookups; every other type, CAMERA included, goes to
		// findActiveDevice, which does not compare the requested type and returns only active-type
		// entries.
		switch (type)
		{
			case SCENE:
				ref = this.getScene( serviceId, nodeId );
				break;
			case MODE:
				ref = this.getMode( serviceId, nodeId );
				break;
			default:
				ref = this.findActiveDevice( serviceId, nodeId );
		}
		return ref;
	}

	@Override
	public DeviceDescriptor getCamera(String serviceId, String nodeId)
	{
		TypedKey key = new TypedKey( serviceId, nodeId, DeviceType.CAMERA );
		synchronized( lock )
		{
			return this.deviceStates.get( key );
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
				// valueOf throws IllegalArgumentException for a name that matches no constant,
				// before any lock is taken; a null or empty list yields false.
				types.add( DeviceType.valueOf( typeName ) );
			}
			synchronized( lock )
			{
				for (TypedKey key : this.deviceStates.snapshot().keySet())
				{
					// Matches on the key's type, which putState copied from the descriptor.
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
		// One entry per service, node and type: putting a descriptor with the same three values
		// replaces the old one.
		TypedKey key = new TypedKey( state.getServiceId(), state.getNodeId(), state.getType() );
		synchronized( lock )
		{
			this.deviceStates.put( key, state );
		}
	}

	@Override
	public int clearPendingCommands() {
		int count;
		synchronized( lock )
		{
			// Counting and evicting under the same lock makes the returned count equal the number
			// of commands removed.
			count = this.pendingCommands.size();
			this.pendingCommands.evictAll();
		}
		return count;
	}

	@Override
	public void putFilter(DeviceFilter filter)
	{
		// A null filter or one without an id is dropped silently, since the id is the cache key.
		if ( filter != null && filter.getId() != null)
		{
			synchronized(lock)
			{
				filtersById.put(filter.getId(), filter);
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
	public List<HubRoom> getAllRooms()
	{
		synchronized( lock )
		{
			return new ArrayList<>( this.rooms.snapshot().values() );
		}
	}

	@Override
	public void clearAll()
	{
		synchronized( lock )
		{
			this.rooms.evictAll();
			this.deviceStates.evictAll();
			this.lastUpdated.evictAll();
			this.pendingCommands.evictAll();
			this.filtersById.evictAll();
		}
	}

	@Override
	public void removeStates(String serviceId)
	{
		// Matches on the descriptor's service id rather than the key, then removes the collected
		// keys in a second pass inside the same lock.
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

	/**
	 * These are the types findActiveDevice accepts; SCENE, MODE and CAMERA are absent, so those
	 * are reached only through their exact getters.
	 */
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
