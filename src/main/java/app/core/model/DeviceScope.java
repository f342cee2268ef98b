/*
 * Scopes a DeviceFilter can have; their names are stored as strings and parsed back with valueOf.
 */
package app.core.model;

public enum DeviceScope {
	ALL,
	DEVICE_TYPE,
	ROOM,
	DEVICE_IDS,
    SINGLE_DEVICE,
    ON_DEVICES;
}
