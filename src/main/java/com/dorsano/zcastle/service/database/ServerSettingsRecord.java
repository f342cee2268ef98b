package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.SensorReading;

public class ServerSettingsRecord extends Device2 {

  protected String serverHost;
  protected String externalIp;
  protected String internalIp;


  public ServerSettingsRecord() {
    super();
  }


  public ServerSettingsRecord(String accountId, String deviceId, DeviceType deviceType, SensorReading  flagSettings) {
    super(accountId, deviceId, deviceType);
    this.setId(flagSettings.getId());
    this.setServerHost(flagSettings.getCurrentValue());
    this.setExternalIp(flagSettings.getMinValue());
    this.setInternalIp(flagSettings.getMaxValue());
  }


  public SensorReading  toServerSettings() {
    SensorReading flagSettings = new SensorReading();
    flagSettings.setId(this.getId());
    flagSettings.setCurrentValue(this.getServerHost());
    flagSettings.setMinValue(this.getExternalIp());
    flagSettings.setMaxValue(this.getInternalIp());
    return flagSettings;
  }


  public String getExternalIp() {
    return this.externalIp;
  }


  public String getInternalIp() {
    return this.internalIp;
  }
  
  
  public String getServerHost() {
    return this.serverHost;
  }
  
  
  public void setExternalIp(String externalIp) {
    this.externalIp = externalIp;
  }


  public void setInternalIp(String internalIp) {
    this.internalIp = internalIp;
  }


  public void setServerHost(String serverHost) {
    this.serverHost = serverHost;
  }


}
