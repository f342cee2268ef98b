/*
 * Orders devices for display, first by a type rank that puts modes first, then other devices, then
 * thermostats, then cameras, and within a rank by name in String natural order. Null descriptors
 * and null names sort first.
 */
package app.ui.device;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceType;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceComparator implements Comparator<DeviceDescriptor>, Serializable {
	public DeviceComparator() {
		// No-op
	}

	@Override
	public int compare(DeviceDescriptor first, DeviceDescriptor second) {
		if (first == null) {
			return -1;
		} else if (second == null) {
			return 1;
		}
		int firstOrder = typeOrder(first.getType());
		int secondOrder = typeOrder(second.getType());
		if (firstOrder < secondOrder) {
			return -1;
		} else if (firstOrder > secondOrder) {
			return 1;
		}
		// Same rank: a null name sorts first, so a nameless switch comes before a light named
		// "Hall".
		if (first.getName() == null) {
			return second.getName() == null ? 0 : -1;
		} else if (second.getName() == null) {
			return 1;
		}
		return first.getName().compareTo(second.getName());
	}

	/**
	 * Any type not listed here, including null, gets rank 5.
	 */
	protected int typeOrder(DeviceType t) {
		if (t == DeviceType.MODE) {
			return 1; // Sort modes first;
		} else if (t == DeviceType.THERMOSTAT) {
			return 7; // Then thermostats, after the other devices;
		} else if (t == DeviceType.CAMERA) {
			return 10; // Sort cameras last;
		} else {
			return 5;
		}
	}

}
