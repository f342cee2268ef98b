package app.device.control;

public class IntValue implements DeviceValue {
    protected int value;

    public IntValue(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
