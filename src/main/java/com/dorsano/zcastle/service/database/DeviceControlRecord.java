/*
 * Stored form of one control pair of a device. The constructor flattens a DeviceInfo into plain
 * fields plus an optional ControlRange and ControlLocation, and toDescriptor rebuilds a new
 * DeviceInfo from them. The service ID, parent device ID and device type sit beside the pair's own
 * data and are not written into the rebuilt DeviceInfo.
 */
package com.dorsano.zcastle.service.database;

import app.core.model.Coordinates;
import app.core.model.DeviceInfo;
import app.core.model.DeviceType;
import app.core.model.Readings;

public class DeviceControlRecord {
    /**
     * These defaults remain only on a record made with the no-argument constructor and never set;
     * the copying constructor overwrites all four, even with null.
     */
    protected String serviceId = "UNKNOWN";
    protected String parentDeviceId = "UNKNOWN";
    protected DeviceType deviceType = DeviceType.UNKNOWN;
    protected String controlIndex = "UNKNOWN";

    public DeviceInfo.ControlType getControlType() {
        return controlType;
    }

    public DeviceInfo.ActionType getControlUse() {
        return controlUse;
    }

    public String getControlValue() {
        return controlValue;
    }

    /**
     * controlUse holds the DeviceInfo's action type under another name.
     */
    protected DeviceInfo.ControlType controlType;
    protected DeviceInfo.ActionType controlUse;
    protected String controlValue;
    /**
     * Null when the source DeviceInfo had no readings; toDescriptor then leaves readings unset.
     */
    protected ControlRange range;

    /**
     * Null when the source had no position; toDescriptor then leaves position unset.
     */
    protected ControlLocation location;



    /**
     * Holds the DeviceInfo's description.
     */
    protected String label;

    /**
     * Leaves the control fields, range and location null.
     */
    public DeviceControlRecord() {


    }


    public DeviceControlRecord(String serviceId, String parentDeviceId, DeviceType deviceType, DeviceInfo info) {
        this.setServiceId(serviceId);
        this.setParentDeviceId(parentDeviceId);
        this.setDeviceType(deviceType);
        this.setControlIndex(info.getControlIndex());
        this.setControlType(info.getControlType());
        this.setControlUse(info.getActionType());
        this.setControlValue(info.getControlValue());
        this.setLabel(info.getDescription());
        // A new ControlRange is built only when readings exist; it copies the values rather than
        // keeping the Readings object.
        Readings readings = info.getReadings();
        if (readings != null) {
            ControlRange range = new ControlRange();
            range.setStart(readings.getLow());
            range.setEnd(readings.getHigh());
            range.setStatusDecimals(readings.getPrecision());
            range.setStatusValueOffset(readings.getValueOffset());
            this.setRange(range);
        }
        // Position is handled the same way: row, column and column span go into a new
        // ControlLocation.
        Coordinates coordinates = info.getPosition();
        if (coordinates != null) {

            ControlLocation location = new ControlLocation();
            location.setRow(coordinates.getRow());
            location.setColumn(coordinates.getColumn());
            location.setColumnSpan(coordinates.getColumnSpan());
            this.setLocation(location);
        }

    }

    public String getControlIndex() {
        return controlIndex;
    }

    /**
     * Example: a record from a SLIDER pair with readings low 0 and high 100 and no position yields
     * a DeviceInfo with readings low 0 and high 100, and with no position set.
     */
    public DeviceInfo toDescriptor() {
        DeviceInfo info = new DeviceInfo();
        info.setControlIndex(this.getControlIndex());
        info.setControlType(this.getControlType());
        info.setActionType(this.getControlUse());
        info.setControlValue(this.getControlValue());
        info.setDescription(this.getLabel());
        if (range != null) {
            Readings readings = new Readings();
            readings.setLow(range.getStart());
            readings.setHigh(range.getEnd());
            readings.setPrecision(range.getStatusDecimals());
            readings.setValueOffset(range.getStatusValueOffset());
            info.setReadings(readings);
        }
        if (location != null) {
            Coordinates coordinates = new Coordinates();
            coordinates.setRow(location.getRow());
            coordinates.setColumn(location.getColumn());
            // Reads the field directly, which gives the same value as getColumnSpan.
            coordinates.setColumnSpan(location.columnSpan);
            info.setPosition(coordinates);
        }

        return info;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getLabel() {
        return label;
    }

    public ControlLocation getLocation() {
        return location;
    }

    public String getParentDeviceId() {
        return parentDeviceId;
    }

    public ControlRange getRange() {
        return range;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setControlIndex(String controlIndex) {
        this.controlIndex = controlIndex;
    }

    public void setControlType(DeviceInfo.ControlType controlType) {
        this.controlType = controlType;
    }

    public void setControlUse(DeviceInfo.ActionType controlUse) {
        this.controlUse = controlUse;
    }

    public void setControlValue(String controlValue) {
        this.controlValue = controlValue;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocation(ControlLocation location) {
        this.location = location;
    }

    public void setParentDeviceId(String parentDeviceId) {
        this.parentDeviceId = parentDeviceId;
    }

    public void setRange(ControlRange range) {
        this.range = range;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
