package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.SensorReading;

public class ServerSettingsRecord extends DeviceStateRecord {

  protected String serverHost;
  protected String externalIp;
  protected String internalIp;


  public ServerSettingsRecord() {
    super();
  }


  public ServerSettingsRecord(String accountId, String deviceId, DeviceType deviceType, SensorReading  flagSettings) {
    super(accountId, deviceId, deviceType);
    this.setId(flagSettings.getId());
    this.setValue(flagSettings.getCurrentValue());
    this.setStatus(flagSettings.getMinValue());
    this.setStatusImage(flagSettings.getMaxValue());
  }


  public SensorReading  toServerSettings() {
    SensorReading flagSettings = new SensorReading();
    flagSettings.setId(this.getId());
    flagSettings.setCurrentValue(this.getValue());
    flagSettings.setMinValue(this.getStatus());
    flagSettings.setMaxValue(this.getStatusImage());
    return flagSettings;
  }


  public String getStatus() {
    return this.externalIp;
  }


  public String getStatusImage() {
    return this.internalIp;
  }
  
  
  public String getValue() {
    return this.serverHost;
  }
  
  
  public void setStatus(String externalIp) {
    this.externalIp = externalIp;
  }


  public void setStatusImage(String internalIp) {
    this.internalIp = internalIp;
  }


  public void setValue(String serverHost) {
    this.serverHost = serverHost;
  }


}
