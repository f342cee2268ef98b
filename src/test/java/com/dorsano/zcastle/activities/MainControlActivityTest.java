/*
 * Drives MainControlActivity under Robolectric against a new Hubs made before each test and closed
 * after it, which lets a test add the demo account before or after the activity starts. Each test
 * starts the activity through start(), which keeps the controller so teardown can run its
 * lifecycle down. The screens fill from background work, so every check polls with Hubs.await: for
 * the fragment type in the data area, or for a shown text view found by its text. shownTexts, text
 * and tab build on one another to press a tab and wait for its tiles.
 */
package com.dorsano.zcastle.activities;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.model.DeviceType;
import app.core.model.LevelSetting;
import app.ui.device.SwitchView;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.dashboard.DashboardChooserFragment;

import hubs.Hubs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as it starts: MainControlActivity shows the no-data screen without an account and the demo account's
 * devices under their tabs with one, a tile opens its detail (its first press after a pause reaches the hub), and
 * the buttons lead to the settings and dashboards.
 */
@RunWith(RobolectricTestRunner.class)
public class MainControlActivityTest {

  private Hubs hubs;
  /**
   * Set only by start(), and disconnect dereferences it, so every test has to call start().
   */
  private ActivityController<MainControlActivity> app;

  @Before
  public void connect() throws InterruptedException {
    hubs = new Hubs(null);
  }

  @After
  public void disconnect() {
    // Runs the lifecycle down in order, pause, stop, destroy, so the activity has stopped before
    // the hubs it reads from are closed.
    app.pause().stop().destroy();
    hubs.close();
  }

  private MainControlActivity start() {
    // setup() takes the activity through create, start and resume; the controller is kept for the
    // pause and resume calls the tests make.
    app = Robolectric.buildActivity(MainControlActivity.class).setup();
    return app.get();
  }

  private static Fragment shown(MainControlActivity activity) {
    // The fragment in the data_area container at this moment; tests tell which screen shows by its
    // type.
    return activity.getSupportFragmentManager().findFragmentById(R.id.data_area);
  }

  /** The text views shown, found by their text. */
  private static List<TextView> shownTexts(View view, List<TextView> found) {
    // isShown is true only when the view and all its ancestors are visible, so tiles of tabs that
    // are not selected are skipped; parents are added before their children, in tree order.
    if (view.isShown() && view instanceof TextView) {
      found.add((TextView) view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      shownTexts(((ViewGroup) view).getChildAt(i), found);
    }
    return found;
  }

  private static TextView text(Activity activity, String text) {
    for (TextView view : shownTexts(activity.getWindow().getDecorView(), new ArrayList<>())) {
      // contentEquals compares characters, so styled text matches plain text; the first match in
      // tree order wins, and null means none is shown.
      if (text.contentEquals(view.getText())) {
        return view;
      }
    }
    return null;
  }

  /** Clicks the tab and waits for the tiles of its devices. */
  private static void tab(Activity activity, String name, String... tiles) throws InterruptedException {
    // The tab may not be drawn yet, so it is awaited first. For example, tab(activity, "CAMERAS",
    // "Door Camera") waits for CAMERAS, clicks it, then waits until Door Camera is shown.
    await(() -> text(activity, name) != null);
    text(activity, name).performClick();
    for (String tile : tiles) {
      await(() -> text(activity, tile) != null);
    }
  }

  @Test
  public void noAccountShowsTheNoDataScreenUntilTheWizardAddsOne() throws InterruptedException {
    MainControlActivity activity = start();
    await(() -> shown(activity) instanceof NoDataFragment);
    activity.findViewById(R.id.add_new_account_button).performClick();
    // The add button starts the next activity for a result, and the check is that it targets
    // SettingsActivity.
    Intent wizard = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(SettingsActivity.class.getName(), wizard.getComponent().getClassName());
    // The account is added directly, then the result is delivered between pause and resume, as
    // when the wizard returns to a paused activity; resuming must switch to the device grid.
    hubs.addDemo();
    app.pause();
    shadowOf(activity).receiveResult(wizard, Activity.RESULT_OK, null);
    app.resume();
    await(() -> shown(activity) instanceof FilteredDeviceFragment);
  }

  @Test
  public void demoAccountShowsItsDevicesUnderTheirTabsAndATileOpensItsDetailWhoseFirstPressAfterAPauseCounts()
      throws InterruptedException {
    hubs.addDemo();
    MainControlActivity activity = start();
    tab(activity, "SCENES", "Good Morning", "Good Night");
    tab(activity, "CAMERAS", "Door Camera");
    tab(activity, "DEVICES", "Porch Light", "Ceiling Light", "Thermostat", "Front Door Lock", "Hall Motion",
        "Kitchen Temperature");
    // A pause and resume right before the press, so the test shows that the first press after a
    // pause reaches the hub.
    app.pause().resume();
    text(activity, "Porch Light").performClick();
    await(() -> shown(activity) instanceof SwitchView);
    activity.findViewById(R.id.off_button).performClick();
    // Polls the hub's switch device "10" until its state, read as a LevelSetting, is off.
    await(() -> !((LevelSetting) hubs.device(Hubs.DEMO, "10", DeviceType.SWITCH_ON_OFF).getState()).isStateOn());
  }

  @Test
  public void buttonsOpenTheSettingsAndTheDashboards() throws InterruptedException {
    MainControlActivity activity = start();
    // With no account the no-data screen shows; settings opens as a plain started activity, while
    // dashboards only swaps the data area within this activity.
    await(() -> shown(activity) instanceof NoDataFragment);
    activity.findViewById(R.id.settings_button).performClick();
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.findViewById(R.id.dashboards_button).performClick();
    await(() -> shown(activity) instanceof DashboardChooserFragment);
  }
}
