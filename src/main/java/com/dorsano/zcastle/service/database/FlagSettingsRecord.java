package com.dorsano.zcastle.service.database;

import app.core.model.CameraState;
import app.core.model.DeviceType;

public class FlagSettingsRecord extends Device2 {

  protected Boolean manualDefined = Boolean.FALSE;
  protected Boolean localOnly = Boolean.FALSE;


  public FlagSettingsRecord() {
    super();
  }


  public FlagSettingsRecord(String accountId, String deviceId, DeviceType deviceType, CameraState flagSettings) {
    super(accountId, deviceId, deviceType);
    super.setId(flagSettings.getId());
    this.setManualDefined(flagSettings.isPanTiltSupported());
    this.setLocalOnly(flagSettings.isZoomSupported());
  }


  public CameraState toFlagSettings() {
    CameraState flagSettings = new CameraState();
    flagSettings.setPanTiltSupported(this.getManualDefined());
    flagSettings.setZoomSupported(this.getLocalOnly());
    flagSettings.setId(this.getId());
    return flagSettings;
  }


  public Boolean getManualDefined() {
    return this.manualDefined;
  }


  public Boolean getLocalOnly() {
    return this.localOnly;
  }
  
  
  public void setManualDefined(Boolean manualDefined) {
    this.manualDefined = manualDefined;
  }


  public void setLocalOnly(Boolean localOnly) {
    this.localOnly = localOnly;
  }


}
