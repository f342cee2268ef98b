/*
 * Reads "vera-id" and "scene-id" from the launching intent, which SceneWidgetProvider sets for
 * each widget's button, and connects a DeviceController only when both are non-empty.
 * onControllerReady hands the work to a worker thread that runs the scene, sleeps one second,
 * disconnects and posts finish back to the UI thread. onDestroy disconnects whatever controller is
 * still held.
 */
package com.dorsano.zcastle.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.activities.CrashlyticsSetup;
import com.dorsano.zcastle.activities.ThemeHelper;

/**
 * Runs the scene named in the launching intent, then finishes.
 */
public class ZSceneWidgetActivity extends Activity implements ConnectionListener {

    private static final String TAG = ZSceneWidgetActivity.class.getCanonicalName();
    protected DeviceController controller;
    private String veraId = "";
    private String sceneId = "";


    protected void connectController() {
        controller = DeviceController.create(this, this);
        controller.connect(this);
    }

    /**
     * True only for a non-null, non-empty string.
     */
    protected boolean hasText(String variable) {
        if(variable!=null && !variable.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override public void onControllerReady() {
        // Runs on a new thread so the one-second sleep does not block the thread that delivered
        // the callback.
        final Runnable r = new Runnable() {
            public void run() {
                // The controller is null here if onDestroy has already released it, in which case
                // only finish runs.
                if(controller!=null) {
                    if (hasText(sceneId)) {
                        controller.runScene(veraId, sceneId);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                    try {
                        controller.disconnect();
                        controller = null;
                    } catch (Exception e) {

                    }
                }
                runOnUiThread(ZSceneWidgetActivity.this::finish);
            }
        };

        new Thread(r).start();

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        CrashlyticsSetup.setup(this);
        ThemeHelper.applyTheme(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            veraId = extras.getString("vera-id");
            sceneId = extras.getString("scene-id");
            if (sceneId != null) {
                Log.d(TAG, "Attempting to run scene: " + veraId + "/" + sceneId);
            }
        }
        // An empty saved id, such as the "" default the provider uses for an unconfigured widget,
        // fails this check and closes the activity without connecting.
        if (hasText(veraId) && hasText(sceneId)) {
            connectController();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // the worker thread may let go of the controller meanwhile
        DeviceController current = controller;
        if (current!=null)
        {
            current.disconnect();
            controller = null;
        }

        super.onDestroy();
    }
}
