package app.device.control;

public class BooleanValue implements DeviceValue {
    protected boolean value;

    public BooleanValue(boolean v) {
        value = v;
    }

    public boolean getValue() {
        return value;
    }
}
