/*
 * Extends device state with a thermostat's mode, its fan mode, the current temperature, cool and
 * heat set points, and a min/max range. Every field is a nullable object that starts null and
 * stays null until its setter runs.
 */
package app.core.model;

public class ThermostatState extends DeviceState {
    protected ThermostatMode thermoMode = null;

    protected SwitchState fanMode = null;

    /**
     * Integer holds whole degrees only, so fractional temperatures cannot be stored.
     */
    protected Integer currentTemp = null;

    protected Integer coolSetTemp = null;

    protected Integer heatSetTemp = null;

    protected Integer minTemp = null;

    protected Integer maxTemp = null;

    public ThermostatState() {
        super();
    }

    /**
     * Returns null until set, so unboxing the result to int before then throws
     * NullPointerException.
     */
    public Integer getCoolSetTemp() {
        return coolSetTemp;
    }

    public Integer getCurrentTemp() {
        return currentTemp;
    }

    public SwitchState getFanMode() {
        return fanMode;
    }

    public Integer getMinTemp() {
        return minTemp;
    }

    public Integer getHeatSetTemp() {
        return heatSetTemp;
    }

    public ThermostatMode getThermoMode() {
        return thermoMode;
    }

    public Integer getMaxTemp() {
        return maxTemp;
    }

    public void setCoolSetTemp(Integer coolSetTemp) {
        this.coolSetTemp = coolSetTemp;
    }

    public void setCurrentTemp(Integer currentTemp) {
        this.currentTemp = currentTemp;
    }

    public void setFanMode(SwitchState fanMode) {
        this.fanMode = fanMode;
    }

    public void setMinTemp(Integer minTemp) {
        this.minTemp = minTemp;
    }

    public void setHeatSetTemp(Integer heatSetTemp) {
        this.heatSetTemp = heatSetTemp;
    }

    public void setThermoMode(ThermostatMode thermoMode) {
        this.thermoMode = thermoMode;
    }

    public void setMaxTemp(Integer maxTemp) {
        this.maxTemp = maxTemp;
    }

    @Override
    public String toString() {
        // The min and max temperatures are left out of this text.
        return "Thermostat Settings: " +
                "Fan Mode: "+ fanMode + ", " +
                "ThermoMode: " + thermoMode + ", " +
                "curr temp: " + currentTemp + ", " +
                "cool set temp: " + coolSetTemp + ", " +
                "heat set temp: " + heatSetTemp + ", " +
                super.toString();
    }
}
