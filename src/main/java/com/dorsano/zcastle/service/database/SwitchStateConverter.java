/*
 * Converts a SwitchState to its constant name and back, with null kept as null; valueOf throws
 * IllegalArgumentException for an unknown name.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.SwitchState;

/**
 * Enum converter
 */
public class SwitchStateConverter {

	public static String toName(SwitchState status){
		if(status==null)
			return null;
		return status.name();
	}
	
	public static SwitchState fromName(String name){
		if(name==null)
			return null;
		return SwitchState.valueOf(name);
	}
	
}
