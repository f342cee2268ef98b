package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;

/**
 * Class that holds the base device parameters
 */
public class DeviceStateRecord {

	private Long id;

	private String name = "UNKNOWN";

	private String veraId = "UNKNOWN";

	private DeviceType type = DeviceType.UNKNOWN;

	public DeviceStateRecord(){}
	
	public DeviceStateRecord(String name, String veraId, DeviceType type){
		this.name = name;
		this.veraId = veraId;
		this.type = type;
		
	}
	/**
	 * @return the veraId
	 */
	public String getDeviceId() {
		return veraId;
	}

	/**
	 * @return the name
	 */
	public String getServiceId() {
		return name;
	}

    public Long getTime() {
        return id;
    }

	/**
	 * @return the type
	 */
	public DeviceType getType() {
		return type;
	}

	/**
	 * @param veraId the veraId to set
	 */
	public void setDeviceId(String veraId) {
		this.veraId = veraId;
	}

	/**
	 * @param name the name to set
	 */
	public void setServiceId(String name) {
		this.name = name;
	}

    public void setTime(Long id) {
        this.id = id;
    }

	/**
	 * @param type the type to set
	 */
	public void setType(DeviceType type) {
		this.type = type;
	}
	
	
	
	
}
