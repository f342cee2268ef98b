/*
 * Defines a device-state store whose subclasses supply the find, save and delete operations for
 * each kind of state record, while this base class routes generic calls to them. findState picks a
 * finder from the DeviceType, and saveStates picks a saver from each record's runtime class.
 * Callers can therefore read and write states without knowing which concrete record class applies.
 * Records are addressed by service id, device id and type.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;

/**
 * Base DAO for storing device states
 */
public abstract class AbstractDeviceStore {

	public abstract void deleteAll();

	public abstract void deleteByMatch(String serviceId, String deviceId, DeviceType type);

	public abstract void deleteByService(String serviceId);

	
	/**
	 * Returns the finder's record, or null when the finder returns null or the type has no case
	 * here (UNKNOWN, for example, falls to default). deviceType must not be null, because a switch
	 * on a null enum throws NullPointerException.
	 */
	public DeviceStateRecord findState(String serviceId, String deviceId, DeviceType deviceType){
		
		switch (deviceType) {
			case CAMERA:
				return findCamera(serviceId, deviceId, deviceType); 
			case DOOR_LOCK:
				return findDoorLock(serviceId, deviceId, deviceType); 
			case MODE:
				return findMode(serviceId, deviceId, deviceType); 
			case SWITCH_ON_OFF:
				return findSwitch(serviceId, deviceId, deviceType); 
			case SENSOR_OPEN_CLOSE:
			case SENSOR_ALARM:
			case SENSOR_MULTI_LEVEL:
			case SENSOR_HUMIDITY:
			case SENSOR_LIGHT:
			case SENSOR_POWER:
			case SENSOR_TEMPERATURE:
				// All sensor types share one lookup: the security-sensor finder is tried first,
				// and the value-sensor finder only when that returns null.
				DeviceStateRecord sensor = findSecuritySensor(serviceId, deviceId, deviceType); 
				if(sensor==null)
					sensor = findValueSensor(serviceId, deviceId, deviceType);
				return sensor;
			case SWITCH_DIMMER:
				return findDimmer(serviceId,deviceId, deviceType); 
			case THERMOSTAT:
				return findThermostat(serviceId,deviceId, deviceType); 
			case GENERIC:
				return findGeneric(serviceId,deviceId, deviceType); 
			default:
				return null;
		}
	}
	
	public abstract CameraStateRecord findCamera(String serviceId, String deviceId, DeviceType deviceType);
	public abstract DimmerStateRecord findDimmer(String serviceId, String deviceId, DeviceType deviceType);
	public abstract GenericStateRecord findGeneric(String serviceId, String deviceId, DeviceType deviceType);
	public abstract LockStateRecord findDoorLock(String serviceId, String deviceId, DeviceType deviceType);
	public abstract ModeStateRecord findMode(String serviceId, String deviceId, DeviceType deviceType);
	public abstract OnOffStateRecord findSwitch(String serviceId, String deviceId, DeviceType deviceType);
	public abstract SecuritySensorStateRecord findSecuritySensor(String serviceId, String deviceId, DeviceType deviceType);
	public abstract ValueSensorStateRecord findValueSensor(String serviceId, String deviceId, DeviceType deviceType);
	public abstract ThermostatStateRecord findThermostat(String serviceId, String deviceId, DeviceType deviceType);

	public abstract void saveCamera(CameraStateRecord ... devs);
	public abstract void saveDimmers(DimmerStateRecord ... devs);

	public abstract void saveGenerics(GenericStateRecord ... devs);
	public abstract void saveDoorLocks(LockStateRecord ... dev);
	public abstract void saveModes(ModeStateRecord ... devs);

	public abstract void saveSwitches(OnOffStateRecord ... devs);
	public abstract void saveSecuritySensors(SecuritySensorStateRecord ... devs);
	public abstract void saveValueSensors(ValueSensorStateRecord ... devs);
	public abstract void saveThermostats(ThermostatStateRecord ... devs);
	
	/**
	 * Each record goes to the saver for its runtime class, one record per call. Records that match
	 * none of the branches, and null elements, are skipped without error. DimmerStateRecord is
	 * tested before OnOffStateRecord because it extends it; in the other order, dimmers would be
	 * saved as plain switches.
	 */
	public void saveStates(DeviceStateRecord ... devs){
		for (DeviceStateRecord dev : devs) {
			if(dev instanceof CameraStateRecord){
				saveCamera((CameraStateRecord)dev);
			}else if(dev instanceof LockStateRecord){
				saveDoorLocks((LockStateRecord)dev);
			}else if(dev instanceof ModeStateRecord){
				saveModes((ModeStateRecord)dev);
			}else if(dev instanceof DimmerStateRecord){
				saveDimmers((DimmerStateRecord)dev);
			}else if(dev instanceof OnOffStateRecord){
				saveSwitches((OnOffStateRecord)dev);
			}else if(dev instanceof SecuritySensorStateRecord){
				saveSecuritySensors((SecuritySensorStateRecord)dev);
			}else if(dev instanceof ValueSensorStateRecord){
				saveValueSensors((ValueSensorStateRecord)dev);
			}else if(dev instanceof ThermostatStateRecord){
				saveThermostats((ThermostatStateRecord)dev);
			}else if(dev instanceof GenericStateRecord){
				saveGenerics((GenericStateRecord)dev);
			}
		}
	}
}
