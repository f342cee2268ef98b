/*
 * Exercises the screens for the Vera unit that ScreenHost adds: thermostat modes, fan and
 * setpoints, arming a security sensor, and running a scene from its tile. Each test clicks the
 * real views, then uses refreshUntil to rebind the screen or tile to the controller's fresh data
 * until the unit's applied state shows.
 */
package app.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceType;
import app.core.model.LevelSetting;

import com.dorsano.zcastle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens whose commands the demo hub does not apply (thermostat, arming, scenes), against the Vera unit
 * stand-in: from the tile to the command the unit applies and the new state shown after the refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class VeraScreensTest {

    private ScreenHost host;
    private String hub;

    @Before
    public void connect() throws Exception {
        host = new ScreenHost();
        // addVeraUnit returns the hub id that every later lookup needs; the node ids are local to
        // that unit.
        hub = host.addVeraUnit();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void thermostatScreenSetsModesFanAndBothSetpoints() throws InterruptedException {
        HvacFragment screen = host.open(hub, "4", DeviceType.THERMOSTAT);
        assertTrue(screen.modeOffButton.isChecked());
        // Thermostat "4" starts in off mode at an actual temperature of 22.
        assertEquals("22", screen.actualTempDisplay.getText().toString());

        host.click(screen.modeCoolButton);
        host.click(screen.fanOnButton);
        host.click(screen.coolUpButton);
        host.click(screen.heatDownButton);
        // The cool setpoint reads 26 right after the clicks and before any refresh, so the screen
        // updates its own display as it sends.
        assertEquals("26", screen.coolSetTempDisplay.getText().toString());

        host.refreshUntil(screen, () -> screen.modeCoolButton.isChecked()
                && screen.fanOnButton.isChecked() && "19".equals(screen.heatSetTempDisplay.getText().toString()));
        // Still 26 after rebinding to the unit's report, so the unit applied the raise and the
        // refresh does not overwrite it.
        assertEquals("26", screen.coolSetTempDisplay.getText().toString());
        // The mode and fan choices act as exclusive groups: checking cool and fan-on unchecks off
        // and fan-auto.
        assertTrue(!screen.modeOffButton.isChecked() && !screen.fanAutoButton.isChecked());

        host.click(screen.modeAutoButton);

        // Switching to auto must also clear the earlier cool choice once refreshed.
        host.refreshUntil(screen, () -> screen.modeAutoButton.isChecked() && !screen.modeCoolButton.isChecked());
    }

    @Test
    public void securitySensorScreenArmsTheSensor() throws InterruptedException {
        SecuritySensorView screen = host.open(hub, "5", DeviceType.SENSOR_ALARM);
        assertEquals("Disarmed", screen.armedLabel.getText().toString());
        assertEquals("Battery: 80%", screen.batteryText.getText().toString());

        host.click(screen.armButton);

        host.refreshUntil(screen, () -> "Armed".equals(screen.armedLabel.getText().toString()));
    }

    @Test
    public void sceneTileRunsTheSceneThatTurnsTheLightOff() throws InterruptedException {
        // The light is turned on first and the test waits for it, so the scene turning it off is
        // an observable change.
        host.controller.setSwitchState(hub, "1", true);
        ScreenHost.await(() -> ((LevelSetting) host.device(hub, "1", DeviceType.SWITCH_ON_OFF).getState()).isStateOn());
        DeviceTile light = (DeviceTile) host.tile(hub, "1", DeviceType.SWITCH_ON_OFF);
        // Node "1" is also looked up as a SCENE, so devices are told apart by type as well as node
        // id.
        TileSceneFragment scene = (TileSceneFragment) host.tile(hub, "1", DeviceType.SCENE);
        assertEquals("All off", scene.tileLabel.getText().toString());
        assertEquals("Living room", scene.roomLabel.getText().toString());

        host.click(scene.mainLayout);

        // The light tile, not the scene tile, is rebound until its icon shows the bulb off.
        host.refreshUntil(light,
                () -> shadowOf(light.iconView.getDrawable()).getCreatedFromResId() == R.drawable.material_lightbulb_off);
    }
}
