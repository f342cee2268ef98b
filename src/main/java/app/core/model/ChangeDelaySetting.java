/*
 * Extends LevelSetting with a delay in seconds that starts at 0 and can be replaced, even with
 * null, through the setter; toString puts the delay ahead of the inherited description.
 */
package app.core.model;

public class ChangeDelaySetting extends LevelSetting {

    protected Integer delaySeconds = 0;

    public ChangeDelaySetting() {
    }


    public ChangeDelaySetting(boolean stateOn) {
        super(stateOn);
    }

    public Integer getDelaySeconds() {
        return delaySeconds;
    }

    public void setDelaySeconds(Integer delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    @Override
    public String toString() {
        return "Change Delay Secs: " + delaySeconds
            + " " + super.toString();
    }
}
