package app.core.model;

public class SensorReading extends DeviceState {

    protected String currentValue = null;
    protected String minValue = null;
    protected String maxValue = null;

    public SensorReading() {
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    @Override
    public String toString() {
        return "currValue: " + currentValue +
                " " + super.toString();
    }
}
