/*
 * A screenless activity that runs one mode on one controller device, both taken from the "vera-id"
 * and "mode-id" intent extras. onCreate finishes at once unless both are non-empty; otherwise it
 * connects a DeviceController. onControllerReady then runs the mode on a worker thread, waits one
 * second, disconnects and finishes. onDestroy disconnects any controller still held.
 */
package com.dorsano.zcastle.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.activities.CrashlyticsSetup;
import com.dorsano.zcastle.activities.ThemeHelper;

public class ZModeWidgetActivity extends Activity implements ConnectionListener {
    private static final String TAG = ZModeWidgetActivity.class.getCanonicalName();
    protected DeviceController controller;
    private String veraId = "";
    private String modeId = "";

    protected void connectController() {
        controller = DeviceController.create(this, this);
        controller.connect(this);
    }

    /**
     * True only for a non-null, non-empty string, so both null and "" fail.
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
                // If onDestroy has already released the controller, the mode is skipped and only
                // finish runs.
                if(controller!=null) {
                    if (hasText(modeId)) {
                        controller.runMode(veraId, modeId);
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
                finish();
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
            modeId = extras.getString("mode-id");
            if (modeId != null) {
                Log.d(TAG, "Attempting to set modeId: " + veraId + "/" + modeId);
            }
        }
        // Both extras must be non-empty; a missing extra leaves its field null, which fails this
        // check and closes the activity.
        if (hasText(veraId) && hasText(modeId)) {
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
