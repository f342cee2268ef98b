/*
 * Shows a sensor reading with a type label and a battery bar. applySensorReading picks the type
 * label from the descriptor's sensor type and passes the value and battery level to
 * updateSensorValue. updateSensorValue updates the widgets on the UI thread while the fragment is
 * resumed. It is not gated on viewBuilt; instead, each widget is checked for null before use.
 */
package app.ui.device;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.ValueSensorState;

import com.dorsano.zcastle.R;

/**
 * Control view for a sensor value with its battery level.
 */
public class SensorView extends StatusFragment
{
  protected TextView label;
  protected TextView valueLabel;
  protected TextView typeLabel;
  protected ProgressBar batteryBar;

  @Override
  public void bind(HubRoom room, DeviceDescriptor descriptor)
  {
    // The reading is applied before super.bind, and buildView applies the descriptor's state again
    // once the widgets exist.
    applySensorReading(room, descriptor.getState());
    super.bind(room, descriptor);
  }

  public void refreshView()
  {
    // nothing
  }

  /**
   * Set the current reading
   * @param type The type label
   * @param value The value to show
   * @param batteryLevel Battery level in percent, negative if unknown
   * @param room Room of the device
   */
  public void updateSensorValue(final String type, final String value, final int batteryLevel, HubRoom room)
  {
    // room is not used
    if (value != null)
    {
      // A null value skips the whole update, so the type label and battery bar stay as they were.
      Runnable operation = new Runnable()
      {
        public void run()
        {
          // Widgets are still null if buildView has not run yet, which is why each one is checked
          // below.
          if (SensorView.this.resumed)
          {
            if (SensorView.this.valueLabel != null )
            {
              SensorView.this.valueLabel.setText(value);
            }
            // A null type hides the label with INVISIBLE, so it keeps its space in the layout.
            if (type != null)
            {
              if (SensorView.this.typeLabel != null)
              {
                SensorView.this.typeLabel.setVisibility(View.VISIBLE);
                SensorView.this.typeLabel.setText(type);
              }
            }
            else
            {
              if (SensorView.this.typeLabel != null)
              {
                SensorView.this.typeLabel.setVisibility(View.INVISIBLE);
              }
            }
            if (SensorView.this.batteryBar != null)
            {
              // Battery colour bands are green above 30, yellow from 11 to 30, and red from 0 to
              // 10. For example, 30 is yellow and 10 is red.
              if (batteryLevel >= 0)
              {
                SensorView.this.batteryBar.setProgress(batteryLevel);
                if (batteryLevel > 30) {
                  SensorView.this.batteryBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                }
                else if (batteryLevel > 10) {
                  SensorView.this.batteryBar.getProgressDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
                }
                else {
                  SensorView.this.batteryBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                }
              }
              else
              {
                // A negative, unknown level shows an empty grey bar.
                SensorView.this.batteryBar.setProgress(0);
                SensorView.this.batteryBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
              }
            }
          }
        }
      };
      // On the main thread the update runs inline. Otherwise it is posted to the activity, and
      // without an activity it is dropped.
      if (Looper.getMainLooper().getThread() == Thread.currentThread())
      {
        operation.run();
      }
      else
      {
        Activity activity = getActivity();
        if (activity != null)
          activity.runOnUiThread(operation);
      }
    }
  }
  protected void applySensorReading(HubRoom room, DeviceState state)
  {
    // Only ValueSensorState readings are shown, and other states are ignored.
    if ((state instanceof ValueSensorState))
    {
      String typeLabelText = "";

      // Without a descriptor the type text is empty rather than null, so the label stays visible.
      // A sensor type outside the four listed cases gives null, which hides the label.
      if (this.descriptor != null)
        switch (this.descriptor.getType())
        {
          case SENSOR_TEMPERATURE:
            typeLabelText = getResources().getString(R.string.temperature);
            break;
          case SENSOR_HUMIDITY:
            typeLabelText = getResources().getString(R.string.humidity);
            break;
          case SENSOR_POWER:
            typeLabelText = getResources().getString(R.string.power);
            break;
          case SENSOR_LIGHT:
            typeLabelText = getResources().getString(R.string.light);
            break;
          default:
            typeLabelText = null;
        }
      else
        typeLabelText = "";
      ValueSensorState sensor = (ValueSensorState)state;
      updateSensorValue(typeLabelText, sensor.getValue(), sensor.getBatteryLevel(), room);
    }
  }

  public View buildView()
  {
    View view = null;
    if (viewRequested)
    {
      view = this.inflater.inflate(R.layout.sensor_value, this.container, false);
      this.label = view.findViewById(R.id.sensor_label);
      this.typeLabel = view.findViewById(R.id.sensor_type_label);
      this.valueLabel = view.findViewById(R.id.sensor_value_label);
      this.batteryBar = view.findViewById(R.id.sensor_battery_level);
      // The maximum is fixed at 100, so a battery percentage maps straight to progress.
      if (this.batteryBar != null)
      {
        this.batteryBar.setMax(100);
      }
      if (this.descriptor != null) {
        if (this.descriptor.getName() != null) {
          this.label.setText(this.descriptor.getName());
        }
        // viewBuilt is set only when a descriptor exists, and the current reading is then applied
        // to the new widgets.
        this.viewBuilt = true;
        applySensorReading(this.room, this.descriptor.getState());
      }
    }
    return view;
  }
}
