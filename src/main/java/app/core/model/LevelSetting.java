package app.core.model;

public class LevelSetting extends DeviceState {

    protected boolean stateOn = false;
    protected int level = 0;
    protected int maxLevel = 255;

    public LevelSetting() {
    }

    public LevelSetting(boolean stateOn) {
        setStateOn(stateOn);
    }

    public int getLevel() {
        return level;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isStateOn() {
        return stateOn;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setStateOn(boolean stateOn) {
        this.stateOn = stateOn;
    }

    @Override
    public String toString() {
        return "stateOn: " + stateOn +
                " " + super.toString();
    }
}
