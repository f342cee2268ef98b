/*
 * Builds each scene widget's view from settings that the configure screen saved in
 * "zcastle-widget-prefs" under keys suffixed with the widget id. On every update it reloads all
 * widgets of this provider, not only the ids passed in. Each one gets a tap intent that starts
 * ZSceneWidgetActivity with the saved device and scene ids, and a title set to the saved name.
 * onReceive routes delete broadcasts straight to onDeleted.
 */
package com.dorsano.zcastle.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorsano.zcastle.R;

/**
 * Implementation of App Widget functionality.
 */
public class SceneWidgetProvider extends AppWidgetProvider {

    private static final String TAG = SceneWidgetProvider.class.getCanonicalName();

    /**
     * Missing keys read as "", so an unconfigured widget gets an empty title and an intent that
     * ZSceneWidgetActivity closes without connecting.
     */
    protected WidgetPrefs loadPrefs(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("zcastle-widget-prefs",
                Context.MODE_MULTI_PROCESS);
        WidgetPrefs widgetPrefs = new WidgetPrefs();
        Log.i(TAG, "Loading pref: "+"widget-name"+appWidgetId);
        widgetPrefs.widgetName = prefs.getString("widget-name"+appWidgetId, "");
        widgetPrefs.veraId = prefs.getString("vera-id"+appWidgetId, "");
        widgetPrefs.sceneId = prefs.getString("scene-id"+appWidgetId, "");
        Log.i(TAG, "    Name: "+widgetPrefs.widgetName + " " + widgetPrefs.veraId+"/"+widgetPrefs.sceneId);
        return widgetPrefs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle deletion broadcasts by calling onDeleted directly
        final String action = intent.getAction();
        // A delete broadcast is handled here for a single widget id; one without a valid id is
        // dropped, and every other action goes to the base class.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    final int[] appWidgetIds = new int[1];
                    appWidgetIds[0] = appWidgetId;
                    this.onDeleted(context, appWidgetIds);
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Perform this loop procedure for each App Widget that belongs to this provider
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SceneWidgetProvider.class));

        for (int appWidgetId : allWidgetIds) {

            WidgetPrefs widgetPrefs = loadPrefs(context, appWidgetId);

            // Create an Intent to launch ZSceneWidgetActivity
            Intent intent = new Intent(context, ZSceneWidgetActivity.class);
            intent.setClass(context, ZSceneWidgetActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("RUN_SCENE");
            intent.putExtra("vera-id", widgetPrefs.veraId);
            intent.putExtra("scene-id", widgetPrefs.sceneId);
            // Using the widget id as the request code gives each widget its own PendingIntent,
            // because extras do not make intents distinct. With a shared code, FLAG_UPDATE_CURRENT
            // would overwrite the other widget's extras. For example, widgets 12 and 17 get codes
            // 12 and 17, so each button carries its own scene id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.scene_widget_layout);
            views.setOnClickPendingIntent(R.id.widget_run_scene_button, pendingIntent);
            views.setTextViewText(R.id.widget_run_scene_title, widgetPrefs.widgetName);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Holds one widget's saved name, device id and scene id, each defaulting to "".
     */
    static class WidgetPrefs {
        public WidgetPrefs() {
        }

        public String widgetName = "";
        public String veraId = "";
        public String sceneId = "";
    }
}
