/*
 * Drives the demo hub's device screens end to end on a Robolectric activity hosted by ScreenHost.
 * Each test shows a tile or opens a screen, clicks or slides a control, then waits until the
 * controller reports the new state, either by rebinding the screen through refreshUntil or by
 * polling with await. The host is rebuilt before each test and closed after it, so no screen or
 * connection carries over between tests. The tests also cover a thermostat whose icon must stop
 * toggling its switch child, mode items with and without state, and name sorting.
 */
package app.ui.device;

import static hubs.Hubs.DEMO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.SeekBar;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceInfo;
import app.core.model.DeviceType;
import app.core.model.LevelSetting;
import app.core.model.ThermostatState;

import com.dorsano.zcastle.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device screens of the demo hub, each from its tile to the command the hub applies and the new state
 * shown once the screen is bound to what the controller then reports, as the grid's refresh binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Recreated for every test, so fragments, the activity and the controller connection never
     * leak between tests.
     */
    private ScreenHost host;

    @Before
    public void connect() throws InterruptedException {
        host = new ScreenHost();
        // Adds the demo hub whose node ids ("10", "11", "13", "15", "16", "1" to "4") the tests
        // look up.
        host.addDemo();
    }

    @After
    public void close() {
        // Stops the activity's screens before closing the controller; without it, later tests
        // would share a live service.
        host.close();
    }

    /**
     * Returns the resource id the view's drawable was inflated from, read through Robolectric's
     * shadow, so icons can be compared against R.drawable constants.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchScreenTurnsTheLightOff() throws InterruptedException {
        SwitchView screen = host.open(DEMO, "10", DeviceType.SWITCH_ON_OFF);
        assertEquals("On", screen.statusText.getText().toString());

        host.click(screen.offButton);

        // The command reaches the hub asynchronously, so the screen is rebound to fresh controller
        // data until its label reads "Off" before the icon is checked.
        host.refreshUntil(screen, () -> "Off".equals(screen.statusText.getText().toString()));
        assertEquals(R.drawable.material_lightbulb_off, drawable(screen.icon));
    }

    @Test
    public void tileIconTogglesTheSwitchAndTheTileRefreshesItself() throws InterruptedException {
        // The demo switch "10" sits in the room named "Front Door" and starts on, as the lit bulb
        // shows.
        DeviceTile tile = (DeviceTile) host.tile(DEMO, "10", DeviceType.SWITCH_ON_OFF);
        assertEquals("Front Door", tile.roomView.getText().toString());
        assertEquals(R.drawable.material_lightbulb_on, drawable(tile.iconView));

        host.click(tile.iconView);

        // Plain await with no rebinding: the tile must update its own icon after the toggle,
        // unlike the screens that are refreshed by hand.
        ScreenHost.await(() -> drawable(tile.iconView) == R.drawable.material_lightbulb_off);
    }

    /** A thermostat with a single switch child: the icon, shown for the thermostat, no longer toggles the switch. */
    @Test
    public void tileIconShownForTheThermostatAfterItsSwitchChildDoesNothing() throws CloneNotSupportedException {
        // Works on clones so the changes below apply to this test's thermostat, built from demo
        // node "10" as the child and node "13" as the parent.
        DeviceDescriptor fan = (DeviceDescriptor) host.device(DEMO, "10", DeviceType.SWITCH_ON_OFF).clone();
        // Gives the child exactly one channel, which makes it the thermostat's single switch
        // child.
        fan.setChannels(Collections.singletonList(new DeviceInfo()));
        DeviceDescriptor thermostat = (DeviceDescriptor) host.device(DEMO, "13", DeviceType.THERMOSTAT).clone();
        thermostat.addChild(fan);
        DeviceTile tile = host.showTile((DeviceTile) DeviceFragmentFactory.create(thermostat, host.cacheDir,
                host.controller, null));
        assertEquals(R.drawable.material_thermometer_lines, drawable(tile.iconView));

        host.click(tile.iconView);

        // Checked immediately after the click has been idled: the icon still shows the
        // thermometer, so no switch toggle changed it.
        assertEquals(R.drawable.material_thermometer_lines, drawable(tile.iconView));
    }

    @Test
    public void dimmerSliderSetsTheLevel() throws InterruptedException {
        DimmerView screen = host.open(DEMO, "11", DeviceType.SWITCH_DIMMER);
        SeekBar slider = screen.slider;
        // setProgress alone sends nothing; the listener's onStopTrackingTouch, called as a finger
        // lift would call it, is what sends level 35.
        slider.setProgress(35);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

        // Waits until the controller reports 35; the status then reads "On" because any nonzero
        // level counts as on.
        host.refreshUntil(screen, () -> slider.getProgress() == 35);
        assertEquals("On", screen.statusText.getText().toString());
    }

    @Test
    public void lockScreenUnlocksTheDoor() throws InterruptedException {
        LockFragment screen = host.open(DEMO, "15", DeviceType.DOOR_LOCK);
        // Lock "15" starts locked with its battery at 90, formatted as "Battery: 90%".
        assertEquals("Locked", screen.statusText.getText().toString());
        assertEquals("Battery: 90%", screen.batteryText.getText().toString());

        host.click(screen.unlockButton);

        host.refreshUntil(screen, () -> "Unlocked".equals(screen.statusText.getText().toString()));
    }

    @Test
    public void thermostatScreenRaisesTheCoolSetpoint() throws InterruptedException {
        HvacFragment screen = host.open(DEMO, "13", DeviceType.THERMOSTAT);
        assertEquals("76", screen.coolSetTempDisplay.getText().toString());

        host.click(screen.coolUpButton);

        // Checks the controller's state instead of the screen: one press of cool-up moves the
        // setpoint from 76 to 77.
        ScreenHost.await(() -> Integer.valueOf(77).equals(
                ((ThermostatState) host.device(DEMO, "13", DeviceType.THERMOSTAT).getState()).getCoolSetTemp()));
    }

    @Test
    public void sensorScreenShowsTheReadingAndItsKind() {
        SensorView screen = host.open(DEMO, "16", DeviceType.SENSOR_HUMIDITY);

        // Sensor "16" shows its name, reading and kind without any click, straight from the first
        // bind.
        assertEquals("Kitchen Humidity", screen.label.getText().toString());
        assertEquals("45", screen.valueLabel.getText().toString());
        assertEquals("Humidity", screen.typeLabel.getText().toString());
    }

    @Test
    public void modeGroupSetsTheHouseModeAndCountsDown() throws InterruptedException {
        ModeGroupView group = null;
        // Each of the four mode devices goes through the factory and the last result is kept; only
        // that last ModeGroupView is shown.
        for (String nodeId : new String[] {"1", "2", "3", "4"}) {
            group = (ModeGroupView) DeviceFragmentFactory.create(host.device(DEMO, nodeId, DeviceType.MODE),
                    host.cacheDir, host.controller, null);
        }
        ModeGroupView screen = host.showTile(group);

        host.click(screen.nightButton);

        // Every poll rebinds the group to all four mode devices as the controller reports them,
        // then waits for night pressed and home released.
        ScreenHost.await(() -> {
            for (String nodeId : new String[] {"1", "2", "3", "4"}) {
                screen.bind(null, host.device(DEMO, nodeId, DeviceType.MODE));
            }
            return screen.nightButton.isPressed() && !screen.homeButton.isPressed();
        });
        // The countdown starts once the mode change has been accepted.
        assertTrue(screen.countdownText.getText().toString().startsWith("Mode changes in"));
    }

    /** The button of a mode item whose mode reports no delay setting still sets the mode. */
    @Test
    public void modeItemWithoutADelaySettingSetsTheMode() throws Exception {
        // The item is built by hand and given a clone of mode "3" whose state is cleared to null,
        // so the button has no delay setting to read.
        ModeItemView item = new ModeItemView();
        item.descriptor = (DeviceDescriptor) host.device(DEMO, "3", DeviceType.MODE).clone();
        item.descriptor.setState(null);
        host.showTile(item);

        host.click(item.modeButton);

        // Waits on the controller's copy of mode "3", not the item's cleared clone, to see the
        // mode switched on.
        ScreenHost.await(() -> ((LevelSetting) host.device(DEMO, "3", DeviceType.MODE).getState()).isStateOn());
    }

    /** Devices of one type sort by name, one without a name first. */
    @Test
    public void devicesOfATypeSortByNameOneWithoutANameFirst() {
        // Same hub for both devices; the second has a null name, which the comparator must handle
        // without failing.
        DeviceDescriptor porch = new DeviceDescriptor(DEMO, "10", "Porch Light", null);
        DeviceDescriptor unnamed = new DeviceDescriptor(DEMO, "20", null, null);
        List<DeviceDescriptor> devices = new ArrayList<>(Arrays.asList(porch, unnamed));

        devices.sort(new DeviceComparator());

        // assertSame checks that the unnamed instance itself sorts first, not just an equal
        // descriptor.
        assertSame(unnamed, devices.get(0));
    }
}
