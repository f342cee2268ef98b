package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.DimmerSetting;

/**
 * Class that represents a dimmer device settings
 */
public class DimmerDevice extends OnOffStateRecord{
	
	protected Integer level = null;
	
	public DimmerDevice(){}
	
	
	public DimmerDevice(String name, String veraId, DeviceType type,
			DimmerSetting config) {
		super(name, veraId, type, config);
		setId(config.getId());
		setAmount(config.getLevel2());
	}
	

	public DimmerSetting toConfig(){
		DimmerSetting dc = new DimmerSetting(super.toDescriptor());
		dc.setId(getId());
		dc.setLevel2(getAmount());
		return dc;
	}

	/**
	 * @return the level
	 */
	public Integer getAmount() {
		return level;
	}


	/**
	 * @param level the level to set
	 */
	public void setAmount(Integer level) {
		this.level = level;
	}
	
}
