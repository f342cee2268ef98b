/*
 * Persists a generic device's sensor reading as a device state row. The base class keeps service
 * id, device id and type, while this class adds the reading's value, status and status image. The
 * reading constructor copies the id and those three fields in, and toSensorReading copies the same
 * four back out into a new SensorReading.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;
import app.core.model.SensorReading;

public class GenericStateRecord extends DeviceStateRecord {

  protected String value;
  protected String status;
  protected String statusImage;


  public GenericStateRecord() {
    super();
  }


  /**
   * The reading must be non-null. Its id is stored through the base class's setId, beside the
   * service id, device id and type passed to super.
   */
  public GenericStateRecord(String serviceId, String deviceId, DeviceType type, SensorReading  reading) {
    super(serviceId, deviceId, type);
    this.setId(reading.getId());
    this.setValue(reading.getValue());
    this.setStatus(reading.getStatus());
    this.setStatusImage(reading.getStatusImage());
  }


  /**
   * Only id, value, status and status image go back into the reading. Service id, device id and
   * type stay on the record.
   */
  public SensorReading  toSensorReading() {
    SensorReading reading = new SensorReading();
    reading.setId(this.getId());
    reading.setValue(this.getValue());
    reading.setStatus(this.getStatus());
    reading.setStatusImage(this.getStatusImage());
    return reading;
  }


  public String getStatus() {
    return this.status;
  }


  public String getStatusImage() {
    return this.statusImage;
  }
  
  
  public String getValue() {
    return this.value;
  }
  
  
  public void setStatus(String status) {
    this.status = status;
  }


  public void setStatusImage(String statusImage) {
    this.statusImage = statusImage;
  }


  public void setValue(String value) {
    this.value = value;
  }


}
