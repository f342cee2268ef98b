package com.dorsano.zcastle.service.database;

import app.core.model.SensorType;

/**
 * Enum type converter
 */
public class ControlEnumConverter {

	public static String toName(SensorType sensor){
		if(sensor ==null)
			return null;
		return sensor.name();
	}
	
	public static SensorType fromName(String string) {
		if(string==null)
			return null;
		return SensorType.valueOf(string);
	}
	
}
