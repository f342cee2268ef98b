/*
 * Extends device state with arm and trip flags, a battery level and a temperature, and prints them
 * ahead of the parent's text in toString. The flags start false, the battery level starts at -1
 * and the temperature at -999999.0 until set.
 */
package app.core.model;

public class SecurityState extends DeviceState {
    protected boolean armed = false;

    protected boolean tripped = false;

    /**
     * Stored on its own; no setter here derives it from armed or tripped.
     */
    protected boolean armedTripped = false;

    protected int batteryLevel = -1;

    protected float temperature = -999999.0F;

    public SecurityState() {
        super();
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public float getTemperature() {
        return temperature;
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isArmedTripped() {
        return armedTripped;
    }

    public boolean isTripped() {
        return tripped;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    public void setArmedTripped(boolean armedTripped) {
        this.armedTripped = armedTripped;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTripped(boolean tripped) {
        this.tripped = tripped;
    }

    @Override
    public String toString() {
        // Order is armed, tripped, armedTripped, battery, temperature, then the parent's own
        // string.
        return "armed: " + armed +
                " tripped: " + tripped +
                " armedTripped: " + armedTripped +
                " batteryLevel: " + batteryLevel +
                " temp: " + temperature + " " +
                super.toString();
    }
}
