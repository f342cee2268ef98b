/*
 * A DeviceState carrying a sensor's value, status text and status image as strings, all null until
 * their setters are called.
 */
package app.core.model;

public class SensorReading extends DeviceState {

    protected String value = null;
    protected String status = null;
    protected String statusImage = null;

    public SensorReading() {
    }

    public String getStatus() {
        return status;
    }

    public String getStatusImage() {
        return statusImage;
    }

    public String getValue() {
        return value;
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

    /**
     * Prints only the value ahead of the DeviceState text; status and status image are not shown.
     */
    @Override
    public String toString() {
        return "currValue: " + value +
                " " + super.toString();
    }
}
