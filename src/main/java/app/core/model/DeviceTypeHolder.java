/*
 * Wraps a single DeviceType given at construction and exposed only through a getter.
 */
package app.core.model;

public class DeviceTypeHolder {

	protected DeviceType type;

	public DeviceTypeHolder(DeviceType type) {
		this.type = type;
	}

	public DeviceType getType() {
		return type;
	}
}
