package com.dorsano.zcastle.service.database;

import app.core.model.HubDevice;

/**
 * Class that represents the device info with name
 */
public class NamedDeviceInfo {

	public NamedDeviceInfo(String name, HubDevice info) {
		this.name = name;
		this.info = info;
	}

	protected String name;
	protected HubDevice info; 


	public String getName() {
		return name;
	}

	public HubDevice getInfo() {
		return info;
	}

}
