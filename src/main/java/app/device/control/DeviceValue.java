/*
 * Marker type, with no methods, for the payload that a CommandRequest carries.
 */
package app.device.control;

public interface DeviceValue {
}
