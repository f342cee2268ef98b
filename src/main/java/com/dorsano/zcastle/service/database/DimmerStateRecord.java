/*
 * Holds a dimmer's state as an on/off record plus a level, and converts it to and from a
 * DimmerSetting.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.DimmerSetting;

/**
 * Class that represents a dimmer device settings
 */
public class DimmerStateRecord extends OnOffStateRecord{
	
	protected Integer amount = null;
	
	public DimmerStateRecord(){}
	
	
	/**
	 * config must not be null; the id and level are read from it after the parent constructor has
	 * used it.
	 */
	public DimmerStateRecord(String serviceId, String deviceId, DeviceType type,
			DimmerSetting config) {
		super(serviceId, deviceId, type, config);
		setId(config.getId());
		setAmount(config.getCurrentLevel());
	}
	

	/**
	 * Reverses the config constructor, rebuilding the setting from the parent's descriptor plus id
	 * and level.
	 */
	public DimmerSetting toConfig(){
		DimmerSetting dc = new DimmerSetting(super.toDescriptor());
		dc.setId(getId());
		dc.setCurrentLevel(getAmount());
		return dc;
	}

	/**
	 * @return the amount
	 */
	public Integer getAmount() {
		return amount;
	}


	/**
	 * @param amount the amount to set
	 */
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	
}
