/*
 * A LevelSetting with an optional current level that stays null until it is set.
 */
package app.core.model;

public class DimmerSetting extends LevelSetting {

    protected Integer currentLevel = null;

    public DimmerSetting() {
    }

    public DimmerSetting(int currentLevel) {
        setCurrentLevel(currentLevel);
    }

    /**
     * Copies only the on state and the on and off values from the source; currentLevel is left
     * null.
     */
    public DimmerSetting(LevelSetting setting) {
        setStateOn(setting.isStateOn());
        setOnValue(setting.getOnValue());
        setOffValue(setting.getOffValue());
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    @Override
    public String toString() {
        return "DimmerSetting: " + currentLevel  + " " + super.toString();
    }
}
