package com.dorsano.zcastle.service.database;

import app.core.model.CameraState;
import app.core.model.DeviceType;

public class FlagSettingsRecord extends DeviceStateRecord {

  protected Boolean manualDefined = Boolean.FALSE;
  protected Boolean localOnly = Boolean.FALSE;


  public FlagSettingsRecord() {
    super();
  }


  public FlagSettingsRecord(String accountId, String deviceId, DeviceType deviceType, CameraState flagSettings) {
    super(accountId, deviceId, deviceType);
    super.setId(flagSettings.getId());
    this.setPanTiltSupported(flagSettings.isPanTiltSupported());
    this.setZoomSupported(flagSettings.isZoomSupported());
  }


  public CameraState toFlagSettings() {
    CameraState flagSettings = new CameraState();
    flagSettings.setPanTiltSupported(this.getPanTiltSupported());
    flagSettings.setZoomSupported(this.getZoomSupported());
    flagSettings.setId(this.getId());
    return flagSettings;
  }


  public Boolean getPanTiltSupported() {
    return this.manualDefined;
  }


  public Boolean getZoomSupported() {
    return this.localOnly;
  }
  
  
  public void setPanTiltSupported(Boolean manualDefined) {
    this.manualDefined = manualDefined;
  }


  public void setZoomSupported(Boolean localOnly) {
    this.localOnly = localOnly;
  }


}
