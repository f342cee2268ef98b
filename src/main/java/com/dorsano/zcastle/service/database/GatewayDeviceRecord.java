package com.dorsano.zcastle.service.database;

import app.core.model.HubDevice;

/**
 * Class that represents a hub device with the id of its account
 */
public class GatewayDeviceRecord {

	/**
	 * Pairs a hub device with its account id; neither is checked for null, and there are no
	 * setters.
	 */
	public GatewayDeviceRecord(String accountId, HubDevice device) {
		this.accountId = accountId;
		this.device = device;
	}

	protected String accountId;
	protected HubDevice device; 


	public String getAccountId() {
		return accountId;
	}

	public HubDevice getDevice() {
		return device;
	}

}
