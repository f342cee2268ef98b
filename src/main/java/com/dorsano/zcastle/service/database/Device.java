package com.dorsano.zcastle.service.database;

import app.core.model.Coordinates;
import app.core.model.DeviceInfo;
import app.core.model.DeviceType;
import app.core.model.Readings;

public class Device {
    protected String deviceKey = "UNKNOWN";
    protected String modelName = "UNKNOWN";
    protected DeviceType category = DeviceType.UNKNOWN;
    protected String vendor = "UNKNOWN";

    public DeviceInfo.ControlType getDeviceType() {
        return deviceType;
    }

    public DeviceInfo.ActionType getStatus() {
        return status;
    }

    public String getSerial() {
        return serial;
    }

    protected DeviceInfo.ControlType deviceType;
    protected DeviceInfo.ActionType status;
    protected String serial;
    protected MeasurementValues measurements;

    protected IntegerTripleRecord attributes;



    protected String label;

    public Device() {


    }


    public Device(String guid, String key, DeviceType category, DeviceInfo info) {
        this.setDeviceKey(guid);
        this.setModelName(key);
        this.setCategory(category);
        this.setVendor(info.getName());
        this.setDeviceType(info.getControlType());
        this.setStatus(info.getActionType());
        this.setSerial(info.getLocation());
        this.setLabel(info.getDescription());
        Readings readings = info.getReadings();
        if (readings != null) {
            MeasurementValues values = new MeasurementValues();
            values.setLow(readings.getLow());
            values.setHigh(readings.getHigh());
            values.setChannel(readings.getPrecision());
            values.setStep(readings.getAverage());
            this.setMeasurements(values);
        }
        Coordinates coordinates = info.getPosition();
        if (coordinates != null) {

            IntegerTripleRecord record = new IntegerTripleRecord();
            record.setFirst(coordinates.getIndex());
            record.setSecond(coordinates.getGroup());
            record.setThird(coordinates.getRank());
            this.setAttributes(record);
        }

    }

    public String getVendor() {
        return vendor;
    }

    public DeviceInfo toDescriptor() {
        DeviceInfo info = new DeviceInfo();
        info.setName(this.getVendor());
        info.setControlType(this.getDeviceType());
        info.setActionType(this.getStatus());
        info.setLocation(this.getSerial());
        info.setDescription(this.getLabel());
        if (measurements != null) {
            Readings readings = new Readings();
            readings.setLow(measurements.getLow());
            readings.setHigh(measurements.getHigh());
            readings.setPrecision(measurements.getChannel());
            readings.setAverage(measurements.getStep());
            info.setReadings(readings);
        }
        if (attributes != null) {
            Coordinates coordinates = new Coordinates();
            coordinates.setIndex(attributes.getFirst());
            coordinates.setGroup(attributes.getSecond());
            coordinates.setRank(attributes.third);
            info.setPosition(coordinates);
        }

        return info;
    }

    public DeviceType getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public IntegerTripleRecord getAttributes() {
        return attributes;
    }

    public String getModelName() {
        return modelName;
    }

    public MeasurementValues getMeasurements() {
        return measurements;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setDeviceType(DeviceInfo.ControlType deviceType) {
        this.deviceType = deviceType;
    }

    public void setStatus(DeviceInfo.ActionType status) {
        this.status = status;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setCategory(DeviceType category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAttributes(IntegerTripleRecord attributes) {
        this.attributes = attributes;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setMeasurements(MeasurementValues measurements) {
        this.measurements = measurements;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }
}
