/*
 * Command payload wrapping a single int value.
 */
package app.device.control;

public class IntValue implements DeviceValue {
    protected int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
