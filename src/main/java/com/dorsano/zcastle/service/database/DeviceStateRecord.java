package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;

/**
 * Class that holds the base device parameters
 */
public class DeviceStateRecord {

	/**
	 * Null until set; each subclass takes it from the state it is built from.
	 */
	private Long id;

	/**
	 * These defaults hold only for the no-argument constructor; the other one assigns its
	 * arguments as given, null included.
	 */
	private String serviceId = "UNKNOWN";

	private String deviceId = "UNKNOWN";

	private DeviceType type = DeviceType.UNKNOWN;

	public DeviceStateRecord(){}
	
	public DeviceStateRecord(String serviceId, String deviceId, DeviceType type){
		this.serviceId = serviceId;
		this.deviceId = deviceId;
		this.type = type;
		
	}
	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the serviceId
	 */
	public String getServiceId() {
		return serviceId;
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
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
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
