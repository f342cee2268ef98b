/*
 * Declares the package-private contract for the device cache: typed descriptor lookups, rooms,
 * pending command tags, per-service update times and filters, plus bulk clears. DeviceCache
 * implements it as a singleton.
 */
package app.hub.cache;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceType;
import app.core.model.Tag;

import java.util.List;

interface DeviceCacheStore
{
	DeviceDescriptor getScene(String serviceId, String nodeId);

	/**
	 * Remove a device from the cache
	 */
	void removeEntry(DeviceType type, String serviceId, String nodeId);

	/**
	 * Remove a pending command from the cache
	 */
	void removePendingCommand(String category, String source);

	HubRoom getRoom(String hubId, String roomId);

	void putRoom(HubRoom room);

	void putPendingCommand(Tag command);

	List<Tag> getPendingCommands();

	Long getLastUpdated(String serviceId);

	void removeFilter(Long id);

	DeviceDescriptor getMode(String serviceId, String nodeId);

	DeviceDescriptor findActiveDevice(String serviceId, String nodeId);

	void setLastUpdated(String serviceId, long timestamp);

	List<DeviceFilter> getFilters();

	boolean hasData();

	/**
	 * In DeviceCache, the lookup is chosen by type, so for types other than SCENE and MODE the
	 * result may carry a different type than the one asked for.
	 */
	DeviceDescriptor getByType(String serviceId, String nodeId, DeviceType type);

	DeviceDescriptor getCamera(String serviceId, String nodeId);

	boolean containsType(List<String> typeNames);

	void putState(DeviceDescriptor state);

	/**
	 * Returns how many commands were pending just before the clear.
	 */
	int clearPendingCommands();

	void putFilter(DeviceFilter filter);

	List<DeviceDescriptor> getAllStates();

	List<HubRoom> getAllRooms();

	void clearAll();

	void removeStates(String serviceId);
}
