/*
 * Shows a dimmable device with a label, status text, a bulb icon, on and off buttons, and a
 * slider. Incoming device states reach updateLevel, which updates the icon, text and slider on the
 * UI thread. It skips the update until buildView has set viewBuilt, and while the user is dragging
 * the slider. When the slider is released, the chosen level goes to DeviceController on a new
 * background thread.
 */
package app.ui.device;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.DimmerSetting;

import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class DimmerView extends StatusFragment
{
  protected TextView label;
  protected TextView statusText;
  protected ImageView icon;
  protected Button onButton;
  protected Button offButton;
  protected SeekBar slider;
  /**
   * Set while the user holds the slider, so status updates do not move it under their finger. It
   * is atomic because updateLevel can be called from threads other than the UI thread.
   */
  protected AtomicBoolean userDragging = new AtomicBoolean(false);

  @Override
  public void bind(HubRoom room, DeviceDescriptor descriptor)
  {
    // The state is applied before super.bind, and updateLevel ignores it unless viewBuilt is
    // already true.
    applyDeviceStatus(descriptor.getState());
    super.bind(room, descriptor);
  }

  public void refreshView()
  {
    // nothing
  }

  protected class SliderListener implements SeekBar.OnSeekBarChangeListener
  {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
      userDragging.set(true);
    }

    /**
     * The drag flag is cleared first, so later status updates can move the slider again.
     */
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      userDragging.set(false);
      final int progress = seekBar.getProgress();

      Log.i(DimmerView.this.tag, DimmerView.this.descriptor.getName() + " slider at: " + progress);
      final DeviceController controller = DeviceController.getInstance(null, DimmerView.this.getContext());
      Runnable setLevel;
      // The slider ends become switch commands: 0 turns the device off and 100 turns it on. Any
      // other value, such as 40, is sent as a dimmer level.
      if (progress == 0)
      {
        setLevel = new Runnable()
        {
          public void run()
          {
            controller.setSwitchState(DimmerView.this.descriptor.getServiceId(), DimmerView.this.descriptor.getNodeId(), false);
          }
        };
      }
      else
      {
        if (progress == 100)
        {
          setLevel = new Runnable()
          {
            public void run()
            {
              controller.setSwitchState(DimmerView.this.descriptor.getServiceId(), DimmerView.this.descriptor.getNodeId(), true);
            }
          };
        }
        else
        {
          setLevel = new Runnable()
          {
            public void run()
            {
              controller.setDimmerLevel(DimmerView.this.descriptor.getServiceId(), DimmerView.this.descriptor.getNodeId(), progress);
            }
          };
        }
      }
      // Each release starts its own thread, which keeps the controller call off the UI thread.
      new Thread(setLevel).start();
    }
  }

  protected void applyDeviceStatus(DeviceState state)
  {
    // Only DimmerSetting states carry a level, and other state types are ignored.
    if ((state instanceof DimmerSetting))
    {
      DimmerSetting dimmer = (DimmerSetting)state;
      updateLevel(dimmer.getCurrentLevel());
    }
  }

  public void updateLevel(final int level)
  {
    // The update is skipped before the widgets exist or while the slider is held.
    if ((this.viewBuilt) && (!this.userDragging.get()))
    {
      Runnable operation = new Runnable()
      {
        public void run()
        {
          // resumed is checked when the runnable runs, so an update posted earlier is dropped if
          // the fragment is no longer resumed by then.
          if (DimmerView.this.resumed)
          {
            // Any level above 0 shows the on icon and text, and 0 or below shows off.
            if (level > 0)
            {
              DimmerView.this.icon.setImageResource(R.drawable.material_lightbulb_on);
              DimmerView.this.statusText.setText(R.string.switch_on);
            }
            else
            {
              DimmerView.this.icon.setImageResource(R.drawable.material_lightbulb_off);
              DimmerView.this.statusText.setText(R.string.switch_off);
            }
            DimmerView.this.slider.setProgress(level);
          }
        }
      };
      // On the main thread the update runs inline. Otherwise it is posted to the activity's UI
      // thread, and without an attached activity it is dropped.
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

  public View buildView()
  {
    View view = null;
    // Nothing is inflated unless viewRequested is set. Without a descriptor, the layout is
    // returned with no widgets wired and viewBuilt stays false, so level updates keep being
    // ignored.
    if (this.viewRequested)
    {
      view = this.inflater.inflate(R.layout.switch_dimmer, this.container, false);

      if (this.descriptor != null)
      {
        this.label = view.findViewById(R.id.switch_dimmer_label);
        this.icon = view.findViewById(R.id.status_icon);
        this.statusText = view.findViewById(R.id.status_text);
        this.offButton = view.findViewById(R.id.off_button);
        this.onButton = view.findViewById(R.id.on_button);
        this.slider = view.findViewById(R.id.switch_dimmer_slider);

        this.label.setText(this.descriptor.getName());
        this.statusText.setText(describeState(this.descriptor));
        this.offButton.setOnClickListener(new StatusFragment.PowerOffClickListener(getContext(), this.descriptor));
        this.onButton.setOnClickListener(new StatusFragment.PowerOnClickListener(getContext(), this.descriptor));
        this.slider.setOnSeekBarChangeListener(new SliderListener());

        // viewBuilt must be set before the current state is applied, because otherwise updateLevel
        // would discard it.
        this.viewBuilt = true;
        applyDeviceStatus(this.descriptor.getState());
      }
    }
    return view;
  }
}
