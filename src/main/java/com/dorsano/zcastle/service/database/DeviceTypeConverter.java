/*
 * Converts DeviceType values to and from their constant names, with null mapped to null both ways.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;

/**
 * Converter
 */
public class DeviceTypeConverter {

	public static String toName(DeviceType type){
		if(type==null)
			return null;
		return type.name();
	}
	
	public static DeviceType fromName(String name){
		if(name==null)
			return null;
		// Names are case-sensitive; an unmatched one throws IllegalArgumentException.
		return DeviceType.valueOf(name);
	}
	
}
