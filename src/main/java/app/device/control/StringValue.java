package app.device.control;

public class StringValue implements DeviceValue {
    protected String value;

    public StringValue(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
