package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;

/**
 * Class that holds the base device parameters
 */
public class Device2 {

	private Long id;

	private String name = "UNKNOWN";

	private String veraId = "UNKNOWN";

	private DeviceType type = DeviceType.UNKNOWN;

	public Device2(){}
	
	public Device2(String name, String veraId, DeviceType type){
		this.name = name;
		this.veraId = veraId;
		this.type = type;
		
	}
	/**
	 * @return the veraId
	 */
	public String getVeraId() {
		return veraId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

    public Long getId() {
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
	public void setVeraId(String veraId) {
		this.veraId = veraId;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

    public void setId(Long id) {
        this.id = id;
    }

	/**
	 * @param type the type to set
	 */
	public void setType(DeviceType type) {
		this.type = type;
	}
	
	
	
	
}
