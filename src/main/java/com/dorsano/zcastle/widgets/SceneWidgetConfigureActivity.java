/*
 * Lets the user pick a controller device and then one of its scenes for the widget id in the
 * launching intent. onCreate reads that id and finishes if it is missing. onResume connects a
 * DeviceController once, and its ready callback builds the views, loads this widget's saved
 * choices and fills the device spinner; that spinner's selection listener fills the scene spinner.
 * Picking a scene sets the name, device id and scene id fields. OK saves them under keys suffixed
 * with the widget id, redraws the title and broadcasts an update to SceneWidgetProvider.
 */
package com.dorsano.zcastle.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;
import app.core.model.Account;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceRecord;
import app.core.model.DeviceType;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.CrashlyticsSetup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The configuration screen for the {@link SceneWidgetProvider SceneWidgetProvider} AppWidget.
 */
public class SceneWidgetConfigureActivity extends Activity implements ConnectionListener {

    private static final String TAG = SceneWidgetConfigureActivity.class.getCanonicalName();
    protected Spinner veraSpinner;
    protected Spinner sceneSpinner;
    protected TextView sceneNameText;
    protected Button okButton;
    protected Button cancelButton;
    protected DeviceController controller;
    protected SceneAdapter sceneAdapter;
    protected VeraAdapter veraAdapter;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch intent carries an id, and onCreate finishes in
     * that case.
     */
    protected int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * These three fields hold the current choice: they are seeded from saved prefs, overwritten by
     * spinner choices, and written back by savePrefs.
     */
    protected String widgetName;
    protected String veraId;
    protected String sceneId;

    /**
     * Recolours the text of the parent's first child, but only when that child is a LinearLayout
     * whose own first child is a TextView; any other row structure is left untouched.
     */
    private void colorFirstItemText(AdapterView<?> parent) {
        // Colour first item blue
        if (parent.getChildAt(0) instanceof LinearLayout) {
            LinearLayout linearLayoutTop = (LinearLayout) parent.getChildAt(0);
            if (linearLayoutTop.getChildAt(0) instanceof TextView) {
                ((TextView) linearLayoutTop.getChildAt(0)).setTextColor(getResources().getColor(R.color.blue_item_text_color));
            }
        }
    }

    /**
     * Must run only after the controller is connected, because loadVeras and loadScenes read
     * accounts and devices from it.
     */
    protected void initViews() {

        // Saved values are loaded before loadVeras runs because it and loadScenes use veraId and
        // sceneId to choose which rows to preselect.
        loadPrefs(getBaseContext(), widgetId);

        veraSpinner = findViewById(R.id.scene_cfg_widget_vera_spinner);
        sceneSpinner = findViewById(R.id.scene_cfg_widget_scene_spinner);
        sceneNameText = findViewById(R.id.scene_cfg_widget_scene_widget_name_txt);

        veraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                colorFirstItemText(parent);
                // Changing the device rebuilds the scene list, which also resets the scene fields
                // to that list's preselected or first entry.
                VeraItem item = veraAdapter.getItem(position);
                if(item!=null) {
                    loadScenes(item.getDevice());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sceneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                colorFirstItemText(parent);
                SceneItem item = sceneAdapter.getItem(position);
                if(item!=null) {
                    // These fields are what OK later saves, while the title shown on the widget is
                    // read back from sceneNameText at that point.
                    widgetName = item.getScene().getName();
                    veraId = item.getScene().getServiceId();
                    sceneId = item.getScene().getNodeId();
                    sceneNameText.setText(widgetName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Both listeners are in place before the device spinner is filled, so its initial
        // selection loads that device's scenes.
        loadVeras();

        okButton = findViewById(R.id.ok_scene_widget_button);
        okButton.setOnClickListener((View v) -> {
            final Context context = SceneWidgetConfigureActivity.this.getApplicationContext();

            // When the button is clicked, store the string locally

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.scene_widget_layout);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            widgetName = sceneNameText.getText().toString();

            // Prefs are written before the update broadcast below because the provider reloads
            // them when it rebuilds each widget.
            savePrefs(getBaseContext(), widgetId);

            views.setTextViewText(R.id.widget_run_scene_title, sceneNameText.getText());
            // This sets only the title; the tap intent is attached when the provider handles the
            // broadcast below.
            appWidgetManager.updateAppWidget(widgetId, views);

            ComponentName name = new ComponentName(context.getPackageName(), SceneWidgetProvider.class.getName());

            //update the widget so it picks up the latest data
            Intent widgetCall = new Intent(context, SceneWidgetProvider.class);
            // Sends every id of this provider, so all of its widgets are rebuilt, not just this
            // one.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(name);
            widgetCall.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetCall.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            context.sendBroadcast(widgetCall);

            // RESULT_OK with the widget id tells the host to keep the placed widget; the cancel
            // path returns RESULT_CANCELED instead.
            setResult(RESULT_OK, resultValue);
            finish();
        });
        cancelButton = findViewById(R.id.cancel_scene_widget_button);
        cancelButton.setOnClickListener((View v) -> {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_CANCELED, resultValue);

            finish();
        });
    }

    protected void connectController() {
        // The null check makes repeated onResume calls reuse one controller; onDestroy disconnects
        // it and clears the field.
        if (controller == null) {
            controller = DeviceController.create(this, this);
            controller.connect(this);
        }
    }

    @Override public void onControllerReady() {
        // initViews touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                initViews();
            }
        });
    }

    /**
     * Keys are fixed prefixes plus the widget id, the same ones SceneWidgetProvider reads. For
     * example, widget 42 reads "widget-name42", "vera-id42" and "scene-id42", and a missing key
     * reads as "".
     */
    protected void loadPrefs(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("zcastle-widget-prefs",
                Context.MODE_MULTI_PROCESS);
        widgetName = prefs.getString("widget-name"+appWidgetId, "");
        veraId = prefs.getString("vera-id"+appWidgetId, "");
        sceneId = prefs.getString("scene-id"+appWidgetId, "");
    }

    /**
     * Keeps only scenes whose service id equals the chosen device's id, sorts them by name and
     * preselects the one whose node id matches sceneId, or else the first row. It then copies the
     * shown scene's name and ids into the fields, even if the user never touches the scene
     * spinner.
     */
    protected void loadScenes(DeviceRecord vera) {
        List<SceneItem> scenes = new ArrayList<SceneItem>();
        SceneItem selected = null;
        for (DeviceDescriptor scene : controller.getDevicesOfType(DeviceType.SCENE)) {
            if (scene.getServiceId().equals(vera.getDevice().getDeviceId())) {
                SceneItem sceneItem = new SceneItem(scene);
                scenes.add(sceneItem);
                if (sceneItem.getScene().getNodeId().equals(sceneId)) {
                    selected = sceneItem;
                }
            }
        }
        Collections.sort(scenes, new SceneNameComparator());

        sceneAdapter = new SceneAdapter(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                scenes);
        sceneSpinner.setAdapter(sceneAdapter);
        int pos = 0;
        // The position is found by comparing display names, so if two scenes share the saved one's
        // name, the later row wins.
        if (selected != null)
        {
            for (int i=0; i<sceneSpinner.getCount();i++) {
                String phrase = sceneSpinner.getItemAtPosition(i).toString();
                if (phrase.equals(selected.toString())) {
                    pos = i;
                }
            }

        }

        // With no scenes, the fields keep whatever they held before.
        if (sceneSpinner.getCount()>0)
        {
            sceneSpinner.setSelection(pos);
            SceneItem item = sceneAdapter.getItem(pos);
            if (item!=null) {
                widgetName = item.getScene().getName();
                veraId = item.getScene().getServiceId();
                sceneId = item.getScene().getNodeId();
                sceneNameText.setText(widgetName);
            }

        }

    }

    /**
     * Gathers every device of every account, skipping accounts whose device list is null. It sorts
     * them by name and marks the one whose id equals the saved veraId.
     */
    protected void loadVeras() {
        List<Account> accounts = controller.getAccounts();

        List<VeraItem> veras = new ArrayList<VeraItem>();
        VeraItem selected = null;
        for (Account account : accounts) {
            List<DeviceRecord> devices =controller.getDevices(account);
            if (devices!=null) {
                for (DeviceRecord vera : devices) {
                    VeraItem veraItem = new VeraItem(vera);
                    veras.add(veraItem);
                    if (vera.getDevice().getDeviceId().equals(veraId)) {
                        selected = veraItem;
                    }
                }
            }
        }

        Collections.sort(veras, new VeraNameComparator());

        // The lambda below needs this final copy to capture the selection.
        VeraItem finalSelected = selected;

        // Setting the selection on the UI thread fires the device listener, which then loads that
        // device's scenes.
        runOnUiThread(() -> {
            veraAdapter = new VeraAdapter(getApplicationContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    veras);
            veraSpinner.setAdapter(veraAdapter);
            int pos = 0;
            // As in loadScenes, matching is by name, so the last row with the saved device's name
            // is chosen; with no saved match, row 0 is used.
            if (finalSelected != null)
            {
                for (int i=0; i<veraSpinner.getCount();i++) {
                    String phrase = veraSpinner.getItemAtPosition(i).toString();
                    if (phrase.equals(finalSelected.toString())) {
                        pos = i;
                    }
                }

            }

            if (veraSpinner.getCount()>0) {
                veraSpinner.setSelection(pos);
            }

        });

    }

    /**
     * Null fields are skipped, leaving any earlier value under that key. commit writes
     * synchronously, so the values are stored before the update broadcast is sent.
     */
    protected void savePrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("zcastle-widget-prefs",
                Context.MODE_MULTI_PROCESS).edit();
        Log.i(TAG, "Saving prefs for : "+ appWidgetId);
        if (widgetName!=null) {
            prefs.putString("widget-name" + appWidgetId, widgetName);
        }
        if (veraId!=null)
        {
            prefs.putString("vera-id" + appWidgetId, veraId);
            Log.i(TAG, "Saving Vera ID: "+ veraId);
        }
        if (sceneId!=null)
        {
            prefs.putString("scene-id" + appWidgetId, sceneId);
            Log.i(TAG, "Saving Scene ID: "+ sceneId);
        }
        prefs.commit();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        CrashlyticsSetup.setup(this);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.scene_widget_config_layout);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            Log.i(TAG, "Editing widget " + widgetId);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

    }

    @Override
    protected void onDestroy() {
        if (controller!=null)
        {
            controller.disconnect();
            controller = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        connectController();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
