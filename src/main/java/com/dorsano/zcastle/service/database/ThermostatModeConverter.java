/*
 * Converts a ThermostatMode to its constant name and back, with null kept as null; an unknown name
 * makes valueOf throw IllegalArgumentException.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.ThermostatMode;

/**
 * Enum converter
 */
public class ThermostatModeConverter {

	public static String toName(ThermostatMode mode)
	{
		if(mode==null)
			return null;
		return mode.name();
	}
	
	public static ThermostatMode fromName(String name) {
		if(name==null)
			return null;
		return ThermostatMode.valueOf(name);
	}
	
}
