/*
 * Stored numeric range of a control. DeviceControlRecord fills start and end from the readings'
 * low and high, statusDecimals from their precision and statusValueOffset from their value offset,
 * and copies them back the same way.
 */
package com.dorsano.zcastle.service.database;

public class ControlRange {

    protected Integer statusDecimals;
    protected Double start;
    protected Double end;
    protected Double statusValueOffset;

    public Double getEnd() {
        return end;
    }

    public Double getStart() {
        return start;
    }

    public Integer getStatusDecimals() {
        return statusDecimals;
    }

    public Double getStatusValueOffset() {
        return statusValueOffset;
    }

    public void setEnd(Double end) {
        this.end = end;
    }

    public void setStart(Double start) {
        this.start = start;
    }

    public void setStatusDecimals(Integer statusDecimals) {
        this.statusDecimals = statusDecimals;
    }

    public void setStatusValueOffset(Double statusValueOffset) {
        this.statusValueOffset = statusValueOffset;
    }
}
