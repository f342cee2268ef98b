/*
 * A DeviceState for devices with on and off levels: a boolean state plus the raw values used for
 * off and on, which default to 0 and 255.
 */
package app.core.model;

public class LevelSetting extends DeviceState {

    protected boolean stateOn = false;
    protected int offValue = 0;
    protected int onValue = 255;

    public LevelSetting() {
    }

    public LevelSetting(boolean stateOn) {
        setStateOn(stateOn);
    }

    public int getOffValue() {
        return offValue;
    }

    public int getOnValue() {
        return onValue;
    }

    public boolean isStateOn() {
        return stateOn;
    }

    public void setOffValue(int offValue) {
        this.offValue = offValue;
    }

    public void setOnValue(int onValue) {
        this.onValue = onValue;
    }

    public void setStateOn(boolean stateOn) {
        this.stateOn = stateOn;
    }

    /**
     * Shows only the state ahead of the DeviceState text; the off and on values are not printed.
     */
    @Override
    public String toString() {
        return "stateOn: " + stateOn +
                " " + super.toString();
    }
}
