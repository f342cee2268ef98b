/*
 * Converts a SensorType to its constant name and back, with null mapping to null; an unknown name
 * makes valueOf throw IllegalArgumentException.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.SensorType;

/**
 * Enum type converter
 */
public class SensorTypeConverter {

	public static String toName(SensorType sensor){
		if(sensor ==null)
			return null;
		return sensor.name();
	}
	
	public static SensorType fromName(String name) {
		if(name==null)
			return null;
		return SensorType.valueOf(name);
	}
	
}
