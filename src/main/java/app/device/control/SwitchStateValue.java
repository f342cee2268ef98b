/*
 * Command payload carrying a core-model SwitchState as a DeviceValue.
 */
package app.device.control;

import app.core.model.SwitchState;

public class SwitchStateValue implements DeviceValue {
    protected SwitchState value;

    public SwitchStateValue(SwitchState value) {
        this.value = value;
    }

    public SwitchState getValue() {
        return value;
    }
}
