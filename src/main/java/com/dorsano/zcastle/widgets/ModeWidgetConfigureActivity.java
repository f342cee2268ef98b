/*
 * Lets the user pick a device and one of its modes for a mode home-screen widget, then saves the
 * choice and redraws the widget. onCreate only reads the widget id, and onResume connects a
 * DeviceController. The views are filled only when onControllerReady fires, because both lists
 * come from the controller. Selecting a device refills the mode spinner, and selecting a mode
 * updates the name, service id and node id fields. The OK button writes those fields to shared
 * preferences under keys ending in the widget id, which ModeWidgetProvider reads back.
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

import app.core.model.Account;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRecord;
import app.core.model.DeviceScope;
import app.core.model.DeviceType;

import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.CrashlyticsSetup;
import com.dorsano.zcastle.activities.ThemeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The configuration screen for the {@link ModeWidgetProvider ModeWidgetProvider} AppWidget. 
 */
public class ModeWidgetConfigureActivity extends Activity 
	implements ConnectionListener{
	
	private static final String TAG = ModeWidgetConfigureActivity.class.getCanonicalName();

	protected DeviceController controller;

	protected VeraAdapter veraAdapter;
	protected SceneAdapter modeAdapter;
	protected Spinner veraSpinner;
	protected Spinner modeSpinner;
	protected TextView modeNameText;
	protected Button okButton, cancelButton;
	
	/**
	 * Keeps its default of 0 when the launching intent has no extras.
	 */
	protected int widgetId;

	/**
	 * Loaded from preferences before the lists are built so that saved entries can be reselected,
	 * then overwritten by spinner selections, and saved by the OK button.
	 */
	protected String modeName;
	protected String veraId;
	protected String modeId;
	
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    	CrashlyticsSetup.setup(this);
    
        ThemeHelper.applyTheme(this); 
    
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        
        // Set the view layout resource to use.
        setContentView(R.layout.mode_widget_config_layout);
        
        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, widgetId stays 0, which is the value of INVALID_APPWIDGET_ID, so the
        // check below also ends the activity.
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.i(TAG,"Editing widget " + widgetId);
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishing inside onCreate skips onStart and onResume, so no controller is ever
            // connected for an invalid id.
            finish();
        }
    }
	
	/**
	 * Recolors the displayed selection only when the spinner's first child is a LinearLayout whose
	 * first child is a TextView; any other layout is left unchanged.
	 */
	private void tintSpinnerItem(AdapterView<?> parent){
        if(parent.getChildAt(0) instanceof LinearLayout){
        	LinearLayout ll = (LinearLayout)parent.getChildAt(0);
        	if(ll.getChildAt(0) instanceof TextView){
        		int color = getResources().getColor(R.color.blue_item_text_color);
        		TextView tv=(TextView)ll.getChildAt(0);
        		tv.setTextColor(color);
        	}
        }
	}
	
	/**
	 * Runs on the UI thread once the controller is ready. It reads the saved choice, wires the
	 * spinners and buttons, and fills the device list, whose selection in turn fills the mode
	 * list.
	 */
	protected void initViews(){
		
		//load prefs
		loadPrefs(getBaseContext(), widgetId);

		// store views in member variables
		veraSpinner = findViewById(R.id.mode_cfg_widget_vera_spinner);
		modeSpinner = findViewById(R.id.mode_cfg_widget_mode_spinner);
		modeNameText = findViewById(R.id.mode_cfg_widget_mode_widget_name_txt);
		
		/*
		 * Prepare vera spinner
		 */
		veraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
									   long id) {
				
				tintSpinnerItem(parent);
				//get the device
				VeraItem item = veraAdapter.getItem(pos);
				if(item==null)//if nothing there, just leave
					return;
				
				populateModes(item.getDevice());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		/*
		 * Prepare mode spinner
		 */
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
									   long id) {
				tintSpinnerItem(parent);
				SceneItem item = modeAdapter.getItem(pos);
				if(item==null)//if nothing there, just leave
					return;
				
				// Picking a mode overwrites the name field, so any name typed earlier is replaced.
				modeName = item.getScene().getName();
				veraId = item.getScene().getServiceId();
				modeId = item.getScene().getNodeId();
				modeNameText.setText(modeName);
				
			}

			public void onNothingSelected(AdapterView<?> parent) {


			}
		});

		// The listeners are registered first so that the selection populateVeras makes reaches the
		// device listener, which then fills the mode list.
		populateVeras();
		
		// button actions - ok
		okButton = findViewById(R.id.ok_mode_widget_button);
		// Preferences are saved before the update broadcast because ModeWidgetProvider rebuilds
		// every widget from them.
		okButton.setOnClickListener(view -> {
			final Context context = getApplicationContext();

			//here we set the content in the widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Only the title is set here; the click action is attached by
			// ModeWidgetProvider.onUpdate when the broadcast below arrives.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mode_widget_layout);
			
			// The saved title is read from the editable text field, not the selected mode, so a
			// name the user edited is what gets stored and shown.
			Intent resultValue = new Intent();
			
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			//set the name
			modeName = modeNameText.getText().toString();
			
			//save in prefs
			savePrefs(getBaseContext(), widgetId);

			// Construct the RemoteViews object
			views.setTextViewText(R.id.widget_set_mode_title, modeNameText.getText());

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(widgetId, views);

			//trigger the update manually
			ComponentName currentWidget = new ComponentName(context.getPackageName(), ModeWidgetProvider.class.getName());
			Intent updateIntent = new Intent(context, ModeWidgetProvider.class);

			// The broadcast lists every widget of this provider, so all mode widgets are rebuilt,
			// not just this one.
			int widgetIds[] = appWidgetManager.getAppWidgetIds(currentWidget);
			updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,widgetIds);
			context.sendBroadcast(updateIntent);

			//close activity
			setResult(RESULT_OK, resultValue);
			// RESULT_OK replaces the cancel result set in onCreate, so the host keeps the widget.
			finish();

		});
		
		// buttons actions - cancel
		cancelButton = findViewById(R.id.cancel_mode_widget_button);
		// Cancel saves nothing, so any settings already stored for this id stay as they were.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent resultValue = new Intent();
				
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				
				//close activity
				setResult(RESULT_CANCELED, resultValue);
				finish();
			}
		});
	}
	
	/**
	 * Creates and connects the controller only when none exists; onDestroy clears it.
	 */
	protected void ensureController() {
		if (controller==null){
			controller = DeviceController.create(this, this);
			//register this listener
			controller.connect(this);
		}
	}
	/**
	 * runOnUiThread runs initViews at once if already on the UI thread, and otherwise queues it
	 * there.
	 */
	@Override
	public void onControllerReady() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				//init views with data
				initViews();
			}
		});

	}


	/**
	 * Trigger the load of this widget info
	 * @param context
	 * @param widgetId
	 */
	protected void loadPrefs(Context context, int widgetId){

        // Each key is a provider prefix plus the widget id, so each widget has its own entries; a
        // missing entry yields an empty string.
        SharedPreferences p = context.getSharedPreferences(ModeWidgetProvider.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        
        modeName = p.getString(ModeWidgetProvider.MODE_PREFS_NAME+widgetId, "");
        veraId = p.getString(ModeWidgetProvider.MODE_VERA_ID+widgetId, "");
        modeId = p.getString(ModeWidgetProvider.MODE_PREFS_ID+widgetId, "");
        
	}
	
	/**
	 * Lists every MODE device whose service id equals the given device's own device id, sorted,
	 * and selects the one whose node id equals the saved modeId, or else the first. With no
	 * matching modes the spinner is empty, and the three fields keep their previous values.
	 */
	protected void populateModes(DeviceRecord vera) {
		
		//populate the modes list
		DeviceFilter modeFilter = new DeviceFilter(DeviceScope.DEVICE_TYPE);
		modeFilter.getDeviceTypes().add(DeviceType.MODE.name());
		List<DeviceDescriptor> modes = controller.getDevices(modeFilter);
		//get only the elements corresponding to the given vera id
		List<SceneItem> items = new ArrayList<SceneItem>();
		SceneItem selected = null;
		for (DeviceDescriptor mode : modes) {
			if(mode.getServiceId().equals(vera.getDevice().getDeviceId()))
			{
				//get the mode
				SceneItem item = new SceneItem(mode);
				//save this item
				items.add(item);
				//is this the selected ?
				if(item.getScene().getNodeId().equals(modeId)){
					selected = item;
				}
			}
		}
		
		//sort by name
		Collections.sort(items, new SceneIdComparator());
		
		//set adapter
		modeAdapter = new SceneAdapter(getApplicationContext(), 
				android.R.layout.simple_spinner_dropdown_item, items);
	    modeSpinner.setAdapter(modeAdapter);
	    
	    //select current id
	    int selectedPos = 0;
		// Items are matched by their string form; the last equal item wins, and selectedPos stays
		// 0 when nothing matches.
		if (selected != null) {
		    for (int i = 0; i < modeSpinner.getCount(); i++) {
		        if (modeSpinner
		            .getItemAtPosition(i).toString()
		            .equals(selected.toString())) {
		        	selectedPos = i;
		        }
		    }
		}

	    //set pos
	    if(modeSpinner.getCount()>0){
		    modeSpinner.setSelection(selectedPos);
		    SceneItem item = modeAdapter.getItem(selectedPos);
			if(item==null)//if nothing there, just leave
				return;
			
			modeName = item.getScene().getName();
			veraId = item.getScene().getServiceId();
			modeId = item.getScene().getNodeId();
			modeNameText.setText(modeName);
			
	    }
	}

	/**
	 * Collects the devices of every account and remembers the one whose device id equals the saved
	 * veraId; an account whose device list is null adds nothing. The adapter and the selection
	 * (the saved device, or else the first) are set on the UI thread.
	 */
	protected void populateVeras() {
		List<Account> accounts = controller.getAccounts();
		// select a vera
		List<VeraItem> itemList = new ArrayList<VeraItem>();
		VeraItem selected = null;
		for (Account account: accounts) {
			List<DeviceRecord> verasList =  controller.getDevices(account);
			if (verasList != null) {

                for (DeviceRecord vera : verasList)
                {
                    VeraItem veraItem = new VeraItem(vera);
                    //save this item
                    itemList.add(veraItem);
                    //is this the selected ?
                    if(vera.getDevice().getDeviceId().equals(veraId)){
                        selected = veraItem;
                    }
                }	
			}
		}
		
		//sort by name
		Collections.sort(itemList, new VeraNameComparator());
		
		// selected is reassigned in the loop, so the lambda needs this final copy.
		final VeraItem sel = selected;
		
		runOnUiThread(() -> {

			//set adapter
					veraAdapter = new VeraAdapter(
					getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, itemList);
			veraSpinner.setAdapter(veraAdapter);

				    
				    //select current id
				    int selectedPos = 0;
					if (sel != null) {
					    for (int i = 0; i < veraSpinner.getCount(); i++) {
					        if (veraSpinner
					            .getItemAtPosition(i).toString()
					            .equals(sel.toString())) {
					        	selectedPos = i;
					        }
					    }
					}
				    
		    // With no devices nothing is selected, so the mode list is never filled.
		    if(veraSpinner.getCount()>0){
			    veraSpinner.setSelection(selectedPos);
			    
		    }
			
		});
		
	}

    /**
     * Save
     * @param context
     * @param widgetId
     */
    protected void savePrefs(Context context, int widgetId){

        SharedPreferences.Editor p = context.getSharedPreferences(ModeWidgetProvider.PREFS_NAME,
                Context.MODE_MULTI_PROCESS).edit();
        
        Log.i(TAG,"Saving prefs for : " + widgetId);

        // Null fields are skipped, which leaves any earlier value for that key in place.
        if(modeName!=null){
          p.putString(ModeWidgetProvider.MODE_PREFS_NAME+widgetId,modeName);
        }
        if(veraId!=null){
            p.putString(ModeWidgetProvider.MODE_VERA_ID + widgetId,veraId);
        }
        if(modeId!=null){
          p.putString(ModeWidgetProvider.MODE_PREFS_ID+widgetId, modeId);
        }
        // commit writes synchronously, so the values are stored before the OK handler sends the
        // broadcast that reads them.
        p.commit();
        
    }
	
	@Override
	protected void onDestroy() {

		if (controller !=null) {
			controller.disconnect();
			controller = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		// Connects a controller before super.onResume whenever none exists; its readiness callback
		// then builds the views.
		ensureController();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
