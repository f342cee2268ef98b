/*
 * Exercises the scene and mode home-screen widgets end to end under Robolectric. Each of the first
 * two tests adds a local Vera unit through Hubs, creates a widget id, and runs the configure
 * activity for that id. It waits for the spinner to fill, picks an entry, confirms, and checks the
 * settings saved in shared preferences. It then clicks the widget's button, runs the activity that
 * click starts, and waits until the controller reports the device on. The last two tests need no
 * unit: one checks that configure screens cancel without an id, the other that deletion leaves
 * stored settings alone.
 */
package com.dorsano.zcastle.widgets;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.model.DeviceType;
import app.core.model.LevelSetting;
import com.dorsano.zcastle.R;
import hubs.Hubs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scene and mode widgets configured against a Vera unit stand-in, then run from their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The same application Hubs uses, so preferences and the service are shared with it.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets tests create widget ids and read the views the providers put on them.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * Null in tests that never call addVeraUnit; stop checks for that.
     */
    private Hubs hubs;
    private String hub;

    /** Adds a Vera unit stand-in by its address as ManualAccountFragment does and waits for its scenes. */
    private void addVeraUnit() throws Exception {
        // Restarts the device service and waits for a connected controller before the unit is
        // added.
        hubs = new Hubs(null);
        hub = hubs.addVeraUnit();
    }

    @After
    public void stop() {
        if (hubs != null) {
            hubs.close();
        }
    }

    /** Whether the controller reports one device of the unit on. */
    private boolean isOn(DeviceType type, String nodeId) {
        // Throws NullPointerException while the device is missing, which Hubs.await treats as "not
        // yet".
        return ((LevelSetting) hubs.device(hub, nodeId, type).getState()).isStateOn();
    }

    @Test
    public void sceneWidgetRunsThePickedScene() throws Exception {
        addVeraUnit();
        // Registers a widget id with the shadow manager, which then holds the view the provider
        // sets for it.
        int id = widgets.createWidget(SceneWidgetProvider.class, R.layout.scene_widget_layout);
        // The configure screen reads its widget id from this extra; without one it cancels, as the
        // last tests show.
        ActivityController<SceneWidgetConfigureActivity> configure = Robolectric.buildActivity(
                SceneWidgetConfigureActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        Activity activity = configure.get();
        Spinner scenes = activity.findViewById(R.id.scene_cfg_widget_scene_spinner);
        // addVeraUnit already waited for scenes "1" and "2", so the spinner should fill to two
        // entries.
        await(() -> scenes.getCount() == 2);
        // Index 1 is the second scene; its id "2" is what gets stored below.
        scenes.setSelection(1);
        TextView name = activity.findViewById(R.id.scene_cfg_widget_scene_widget_name_txt);
        // The name field is filled from the picked scene before it is overwritten.
        await(() -> name.getText().toString().equals("Hall on"));
        name.setText("Lights");
        activity.findViewById(R.id.ok_scene_widget_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Scene settings are read from the file named by ModeWidgetProvider.PREFS_NAME, so both
        // widgets share one preferences file.
        SharedPreferences prefs = context.getSharedPreferences(ModeWidgetProvider.PREFS_NAME, 0);
        assertEquals("Lights", prefs.getString("widget-name" + id, null));
        assertEquals(hub, prefs.getString("vera-id" + id, null));
        // Worked: spinner index 1 is stored as scene id "2", and running that scene turns switch
        // node "1" on below.
        assertEquals("2", prefs.getString("scene-id" + id, null));
        // Tears the configure activity down, then runs pending main-looper work so the widget's
        // view is set before it is read.
        configure.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        View widget = widgets.getViewFor(id);
        assertEquals("Lights", ((TextView) widget.findViewById(R.id.widget_run_scene_title)).getText().toString());
        // The click starts an activity that the shadow application records; it is built from that
        // recorded intent.
        widget.findViewById(R.id.widget_run_scene_button).performClick();
        ActivityController<ZSceneWidgetActivity> runner = Robolectric.buildActivity(ZSceneWidgetActivity.class,
                shadowOf(context).getNextStartedActivity()).setup();
        // The run activity finishes itself once its command is sent; await keeps the main looper
        // running meanwhile.
        await(() -> runner.get().isFinishing());
        await(() -> isOn(DeviceType.SWITCH_ON_OFF, "1"));
    }

    @Test
    public void modeWidgetSetsThePickedMode() throws Exception {
        addVeraUnit();
        int id = widgets.createWidget(ModeWidgetProvider.class, R.layout.mode_widget_layout);
        ActivityController<ModeWidgetConfigureActivity> configure = Robolectric.buildActivity(
                ModeWidgetConfigureActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        Activity activity = configure.get();
        Spinner modes = activity.findViewById(R.id.mode_cfg_widget_mode_spinner);
        // The unit offers four modes here; index 2 is named "Night" and stored as id "3", which
        // the last await checks as the mode device's node.
        await(() -> modes.getCount() == 4);
        modes.setSelection(2);
        TextView name = activity.findViewById(R.id.mode_cfg_widget_mode_widget_name_txt);
        await(() -> name.getText().toString().equals("Night"));
        activity.findViewById(R.id.ok_mode_widget_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SharedPreferences prefs = context.getSharedPreferences(ModeWidgetProvider.PREFS_NAME, 0);
        assertEquals("Night", prefs.getString(ModeWidgetProvider.MODE_PREFS_NAME + id, null));
        assertEquals(hub, prefs.getString(ModeWidgetProvider.MODE_VERA_ID + id, null));
        // Mode settings use the provider's key constants, whereas scene settings use literal
        // prefixes.
        assertEquals("3", prefs.getString(ModeWidgetProvider.MODE_PREFS_ID + id, null));
        configure.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        View widget = widgets.getViewFor(id);
        assertEquals("Night", ((TextView) widget.findViewById(R.id.widget_set_mode_title)).getText().toString());
        widget.findViewById(R.id.widget_set_mode_button).performClick();
        ActivityController<ZModeWidgetActivity> runner = Robolectric.buildActivity(ZModeWidgetActivity.class,
                shadowOf(context).getNextStartedActivity()).setup();
        await(() -> runner.get().isFinishing());
        await(() -> isOn(DeviceType.MODE, "3"));
    }

    /** Without a widget id each configure screen finishes, cancelled. */
    @Test
    public void configureWithoutWidgetIdFinishes() {
        // Both configure classes are checked the same way.
        for (Class<? extends Activity> screen : Arrays.asList(SceneWidgetConfigureActivity.class,
                ModeWidgetConfigureActivity.class)) {
            // Only created, with no widget id extra, which is enough for the screen to finish.
            Activity activity = Robolectric.buildActivity(screen, new Intent()).create().get();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }

    /** A deleted widget goes to onDeleted, which the providers don't override: its stored settings stay. */
    @Test
    public void deletedWidgetKeepsItsSettings() {
        SharedPreferences prefs = context.getSharedPreferences(ModeWidgetProvider.PREFS_NAME, 0);
        // Settings are stored for widget id 7 directly; no widget or unit is created.
        prefs.edit().putString("scene-id7", "2").putString(ModeWidgetProvider.MODE_PREFS_ID + 7, "3").commit();
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // The delete broadcast is handed straight to each provider's onReceive.
        new SceneWidgetProvider().onReceive(context, deleted);
        new ModeWidgetProvider().onReceive(context, deleted);
        assertEquals("2", prefs.getString("scene-id7", null));
        assertEquals("3", prefs.getString(ModeWidgetProvider.MODE_PREFS_ID + 7, null));
    }
}
