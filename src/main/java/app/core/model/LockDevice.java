/*
 * A DeviceState for a lock: a locked flag, a battery level and the raw values for unlocked and
 * locked, which default to 0 and 255. The flag and the two values are set independently, so
 * nothing here keeps them consistent.
 */
package app.core.model;

public class LockDevice extends DeviceState {

    protected boolean locked = false;
    /**
     * Starts at -1 and stays there until setBatteryLevel is called.
     */
    protected int batteryLevel = -1;
    protected int unlockValue = 0;
    protected int lockValue = 255;

    public LockDevice() {
    }

    public LockDevice(boolean locked) {
        setLocked(locked);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getLockValue() {
        return lockValue;
    }

    public int getUnlockValue() {
        return unlockValue;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLockValue(int lockValue) {
        this.lockValue = lockValue;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setUnlockValue(int unlockValue) {
        this.unlockValue = unlockValue;
    }

    @Override
    public String toString() {
        return "locked: " + locked +
                " batteryLevel: " + batteryLevel +
                " " + super.toString();
    }
}
