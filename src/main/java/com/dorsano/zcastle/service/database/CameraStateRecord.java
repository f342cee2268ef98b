/*
 * Stored form of a CameraState. The constructor copies the state's ID into the inherited record
 * ID, along with the pan-tilt and zoom flags. toCameraState builds a fresh CameraState from the
 * same three values.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.CameraState;
import app.core.model.DeviceType;

public class CameraStateRecord extends DeviceStateRecord {

  /**
   * Both flags start FALSE, and the no-argument constructor keeps them so.
   */
  protected Boolean panTiltSupported = Boolean.FALSE;
  protected Boolean zoomSupported = Boolean.FALSE;


  public CameraStateRecord() {
    super();
  }


  public CameraStateRecord(String serviceId, String deviceId, DeviceType type, CameraState cameraState) {
    super(serviceId, deviceId, type);
    super.setId(cameraState.getId());
    this.setPanTiltSupported(cameraState.isPanTiltSupported());
    this.setZoomSupported(cameraState.isZoomSupported());
  }


  public CameraState toCameraState() {
    // Each call returns a new object, so changing it does not touch this record.
    CameraState cameraState = new CameraState();
    cameraState.setPanTiltSupported(this.getPanTiltSupported());
    cameraState.setZoomSupported(this.getZoomSupported());
    cameraState.setId(this.getId());
    return cameraState;
  }


  public Boolean getPanTiltSupported() {
    return this.panTiltSupported;
  }


  public Boolean getZoomSupported() {
    return this.zoomSupported;
  }
  
  
  public void setPanTiltSupported(Boolean panTiltSupported) {
    this.panTiltSupported = panTiltSupported;
  }


  public void setZoomSupported(Boolean zoomSupported) {
    this.zoomSupported = zoomSupported;
  }


}
