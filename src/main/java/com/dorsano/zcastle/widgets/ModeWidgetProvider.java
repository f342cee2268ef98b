/*
 * Draws each mode widget from preferences saved by the configure activity. For each widget id it
 * reads a name, a device id and a mode id, shows the name as the title, and makes the button start
 * ZModeWidgetActivity with a SET_MODE intent that carries both ids. Deletion broadcasts are
 * handled here rather than by the base class.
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
public class ModeWidgetProvider extends AppWidgetProvider {

	private static final String TAG = ModeWidgetProvider.class.getCanonicalName();

    /**
     * Shared with ModeWidgetConfigureActivity; each key is a prefix plus the widget id, so widget
     * 7 uses "mode-widget-name7", "vera-id7" and "mode-id7".
     */
    public static final String PREFS_NAME = "zcastle-widget-prefs";
    public static final String MODE_PREFS_NAME = "mode-widget-name";
    public static final String MODE_VERA_ID = "vera-id";
    public static final String MODE_PREFS_ID = "mode-id";

    /**
     * With these empty defaults, a widget with no saved entries shows an empty title and sends
     * empty ids.
     */
    static class ModeWidgetState {
        public String name = "";
        public String veraId = "";
        public String modeId = "";
    };

    protected ModeWidgetState loadModeWidgetState(Context context, int widgetId){

        SharedPreferences p = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
        
        ModeWidgetState ws = new ModeWidgetState();
        
        Log.i(TAG,"Loading pref: mode-widget-name" + widgetId);
        ws.name = p.getString(MODE_PREFS_NAME + widgetId, "");
        ws.veraId = p.getString(MODE_VERA_ID + widgetId, "");
        ws.modeId = p.getString(MODE_PREFS_ID + widgetId, "");
        
        Log.i(TAG,"    Name: "+ws.name+" "+ws.veraId+ "/" + ws.modeId);
        
        return ws;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //needed to trigger removal
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                    final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                    // For this action super.onReceive is not called, so onDeleted is reached only
                    // from here, and only for a valid single id.
                    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                            this.onDeleted(context, new int[] { appWidgetId });
                    }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Get all ids
        ComponentName thisWidget = new ComponentName(context,
                ModeWidgetProvider.class);
        // The passed appWidgetIds do not drive the loop; every widget of this provider is rebuilt,
        // which the configure activity's broadcast relies on.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {

            //load state for this
            ModeWidgetState ws = loadModeWidgetState(context, widgetId);

            //init params
            Intent intent = new Intent(context, ZModeWidgetActivity.class);
            intent.setClass(context, ZModeWidgetActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // clears the task first, and NO_HISTORY keeps the activity out of the history stack
            // once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("SET_MODE");
            // These literal keys have the same text as MODE_VERA_ID and MODE_PREFS_ID.
            intent.putExtra("vera-id", ws.veraId);
            intent.putExtra("mode-id", ws.modeId);

            // Using the widget id as the request code gives each widget its own PendingIntent;
            // with one shared code, FLAG_UPDATE_CURRENT would give every widget the extras of the
            // last one built.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.mode_widget_layout);

            remoteViews.setOnClickPendingIntent(R.id.widget_set_mode_button, pendingIntent);
            remoteViews.setTextViewText(R.id.widget_set_mode_title, ws.name);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
