/*
 * Command payload carrying a single true or false value.
 */
package app.device.control;

public class BooleanValue implements DeviceValue {
    protected boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
