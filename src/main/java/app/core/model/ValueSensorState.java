/*
 * Extends device state with a single string reading and a battery level that starts at -1.
 */
package app.core.model;

public class ValueSensorState extends DeviceState {
    protected int batteryLevel = -1;

    /**
     * Kept as unparsed text and null until setValue.
     */
    protected String value = null;

    public ValueSensorState() {
        super();
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getValue() {
        return value;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "value: " + value + " batteryLevel: " + batteryLevel + " " + super.toString();
    }
}
