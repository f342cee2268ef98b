/*
 * Shows an on/off device with a label, status text, a bulb icon, and on and off buttons wired to
 * StatusFragment click listeners. LevelSetting states drive setState, which updates the text and
 * icon on the UI thread, but only after buildView has set viewBuilt.
 */
package app.ui.device;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.LevelSetting;

import com.dorsano.zcastle.R;

/**
 * Control view for binary on-off switch.
 */
public class SwitchView extends StatusFragment
{
  protected TextView label;
  protected TextView statusText;
  protected ImageView icon;
  protected Button onButton;
  protected Button offButton;

  @Override
  public void bind(HubRoom room, DeviceDescriptor descriptor)
  {
    // The state is applied before super.bind, and setState ignores it until the view is built.
    this.applyStatus(descriptor.getState());
    super.bind(room, descriptor);
  }

  public void refreshView()
  {
    // nothing
  }

  protected void applyStatus(DeviceState s)
  {
    // Only LevelSetting states are shown, and their isStateOn value picks the on or off display.
    if ((s instanceof LevelSetting))
    {
      setState(((LevelSetting)s).isStateOn());
    }
  }

  public void setState(final boolean on)
  {
    // statusText is checked too, so a call made before the widgets exist is dropped.
    if ((this.viewBuilt) && (this.statusText != null))
    {
      Runnable operation = new Runnable()
      {
        public void run()
        {
          // resumed is read when the runnable runs, not when it is posted.
          if (SwitchView.this.resumed)
          {
            if (on)
            {
              SwitchView.this.statusText.setText(R.string.switch_on);
              SwitchView.this.icon.setImageResource(R.drawable.material_lightbulb_on);
            }
            else
            {
              SwitchView.this.statusText.setText(R.string.switch_off);
              SwitchView.this.icon.setImageResource(R.drawable.material_lightbulb_off);
            }
          }
        }
      };
      // On the main thread the update runs inline. Otherwise it is posted to the activity, and a
      // null activity drops it.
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
    if (this.viewRequested)
    {
      view = this.inflater.inflate(R.layout.switch_on_off, this.container, false);
      if (this.descriptor != null)
      {
        this.label = view.findViewById(R.id.switch_on_off_label);
        this.icon = view.findViewById(R.id.status_icon);
        this.statusText = view.findViewById(R.id.status_text);
        this.offButton = view.findViewById(R.id.off_button);
        this.onButton = view.findViewById(R.id.on_button);

        this.label.setText(this.descriptor.getName());
        this.statusText.setText(describeState(this.descriptor));
        this.offButton.setOnClickListener(new StatusFragment.PowerOffClickListener(getContext(), this.descriptor));
        this.onButton.setOnClickListener(new StatusFragment.PowerOnClickListener(getContext(), this.descriptor));

        // viewBuilt is set before the current state is applied, so setState does not discard it.
        this.viewBuilt = true;
        applyStatus(this.descriptor.getState());
      }
    }
    return view;
  }
}
