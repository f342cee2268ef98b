package com.dorsano.zcastle.service.database;

import app.core.model.DeviceType;

/**
 * Base DAO for storing devices
 */
public abstract class AbstractDeviceStore {

	public abstract void deleteAll();

	public abstract void deleteByMatch(String name, String veraId, DeviceType type);

	public abstract void deleteByService(String veraId);

	
	public DeviceStateRecord createDevice(String name, String serviceId, DeviceType deviceType){
		
		switch (deviceType) {
			case CAMERA:
				return createCamera(name, serviceId, deviceType); 
			case DOOR_LOCK:
				return createDoorLock(name, serviceId, deviceType); 
			case MODE:
				return createMode(name, serviceId, deviceType); 
			case SWITCH_ON_OFF:
				return createSwitch(name, serviceId, deviceType); 
			case SENSOR_OPEN_CLOSE:
			case SENSOR_ALARM:
			case SENSOR_MULTI_LEVEL:
			case SENSOR_HUMIDITY:
			case SENSOR_LIGHT:
			case SENSOR_POWER:
			case SENSOR_TEMPERATURE:
				DeviceStateRecord sensor = createSensor(name, serviceId, deviceType); 
				if(sensor==null)
					sensor = createSensorDefault(name, serviceId, deviceType);
				return sensor;
			case SWITCH_DIMMER:
				return createDimmer(name,serviceId, deviceType); 
			case THERMOSTAT:
				return createThermostat(name,serviceId, deviceType); 
			case GENERIC:
				return createGeneric(name,serviceId, deviceType); 
			default:
				return null;
		}
	};
	
	public abstract CameraStateRecord createCamera(String name, String serviceId, DeviceType deviceType);
	public abstract DimmerStateRecord createDimmer(String name, String serviceId, DeviceType deviceType);
	public abstract GenericStateRecord createGeneric(String name, String serviceId, DeviceType deviceType);
	public abstract LockStateRecord createDoorLock(String name, String serviceId, DeviceType deviceType);
	public abstract ModeStateRecord createMode(String name, String serviceId, DeviceType deviceType);
	public abstract OnOffStateRecord createSwitch(String name, String serviceId, DeviceType deviceType);
	public abstract SecuritySensorStateRecord createSensor(String name, String serviceId, DeviceType sensorType);
	public abstract ValueSensorStateRecord createSensorDefault(String name, String serviceId, DeviceType deviceType);
	public abstract ThermostatStateRecord createThermostat(String name, String serviceId, DeviceType deviceType);

	public abstract void saveCamera(CameraStateRecord ... devs);
	public abstract void saveDimmers(DimmerStateRecord ... devs);

	public abstract void saveGenerics(GenericStateRecord ... devs);
	public abstract void saveDoorLocks(LockStateRecord ... dev);
	public abstract void saveModes(ModeStateRecord ... devs);

	public abstract void saveSwitches(OnOffStateRecord ... devs);
	public abstract void saveSensors(SecuritySensorStateRecord ... devs);
	public abstract void saveSensorDefaults(ValueSensorStateRecord ... devs);
	public abstract void saveThermostats(ThermostatStateRecord ... devs);
	
	public void saveDevices(DeviceStateRecord ... devs){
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
				saveSensors((SecuritySensorStateRecord)dev);
			}else if(dev instanceof ValueSensorStateRecord){
				saveSensorDefaults((ValueSensorStateRecord)dev);
			}else if(dev instanceof ThermostatStateRecord){
				saveThermostats((ThermostatStateRecord)dev);
			}else if(dev instanceof GenericStateRecord){
				saveGenerics((GenericStateRecord)dev);
			}
		}
	}
}
