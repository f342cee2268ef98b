package app.hub.cache;

import app.core.model.DeviceAddress;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceType;
import app.core.model.Tag;

import java.util.List;

interface DeviceCacheStore
{
	DeviceDescriptor getScene(String nodeId, String serviceId);

	/**
	 * Remove a device from the cache
	 */
	void removeEntry(DeviceType type, String nodeId, String serviceId);

	/**
	 * Remove a group from the cache
	 */
	void removeGroup(String serviceId, String groupName);

	DeviceAddress getAttribute(String nodeId, String serviceId);

	void putAttribute(DeviceAddress attribute);

	void putGroup(Tag group);

	List<Tag> getGroups();

	Long getLastUpdated(String serviceId);

	void removeScene(Long id);

	DeviceDescriptor getMode(String nodeId, String serviceId);

	DeviceDescriptor findActiveDevice(String nodeId, String serviceId);

	void setLastUpdated(String serviceId, long timestamp);

	List<DeviceFilter> getScenes();

	boolean hasData();

	DeviceDescriptor getByType(String nodeId, String serviceId, DeviceType type);

	DeviceDescriptor getCamera(String nodeId, String serviceId);

	boolean containsType(List<String> typeNames);

	void putState(DeviceDescriptor state);

	int clearGroups();

	void putScene(DeviceFilter scene);

	List<DeviceDescriptor> getAllStates();

	List<DeviceAddress> getAllAttributes();

	void clearAll();

	void removeStates(String serviceId);
}
