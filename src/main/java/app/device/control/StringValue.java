/*
 * Command payload wrapping a single string, which may be null.
 */
package app.device.control;

public class StringValue implements DeviceValue {
    protected String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
