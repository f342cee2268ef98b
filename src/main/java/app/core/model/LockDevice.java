package app.core.model;

public class LockDevice extends DeviceState {

    protected boolean locked = false;
    protected int batteryLevel = -1;
    protected int minLevel = 0;
    protected int maxLevel = 255;

    public LockDevice() {
    }

    public LockDevice(boolean locked) {
        setLocked(locked);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public String toString() {
        return "locked: " + locked +
                " batteryLevel: " + batteryLevel +
                " " + super.toString();
    }
}
