package app.core.model;

public class DimmerSetting extends LevelSetting {

    protected Integer level2 = null;

    public DimmerSetting() {
    }

    public DimmerSetting(int level) {
        setLevel2(level);
    }

    public DimmerSetting(LevelSetting setting) {
        setStateOn(setting.isStateOn());
        setMaxLevel(setting.getMaxLevel());
        setLevel(setting.getLevel());
    }

    public Integer getLevel2() {
        return level2;
    }

    public void setLevel2(Integer level) {
        this.level2 = level;
    }

    @Override
    public String toString() {
        return "DimmerSetting: " + level2  + " " + super.toString();
    }
}
