/*
 * Holds what device fragments with an on/off switch share. Two click listeners send a switch-on or
 * switch-off command for a descriptor on a new background thread. describeState turns a
 * descriptor's state into a localized on, off or unknown label.
 */
package app.ui.device;

import android.content.Context;
import android.view.View;

import app.dashboard.service.DeviceController;
import app.core.model.DeviceDescriptor;
import app.core.model.LevelSetting;

import com.dorsano.zcastle.R;

import java.lang.ref.WeakReference;

public abstract class StatusFragment extends BaseDeviceFragment {

    /**
     * Holds the context weakly, so a listener attached to a view does not keep that context alive;
     * once the context has been collected, a click sends nothing.
     */
    protected static class PowerOnClickListener implements View.OnClickListener {

        protected WeakReference<Context> contextRef;
        protected DeviceDescriptor descriptor;

        public PowerOnClickListener(Context c, DeviceDescriptor d) {
            contextRef = new WeakReference<>(c);
            descriptor = d;
        }

        @Override
        public void onClick(View v) {
            final Context c = contextRef.get();
            if (c != null) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // The controller is looked up inside the background thread, using the
                        // captured context.
                        DeviceController controller = DeviceController.getInstance(null, c);
                        controller.setSwitchState(descriptor.getServiceId(), descriptor.getNodeId(), true);
                    }
                };
                new Thread(r).start();
            }
        }
    }

    /**
     * Mirror of the power-on listener that sends false as the switch state.
     */
    protected static class PowerOffClickListener implements View.OnClickListener {

        protected WeakReference<Context> contextRef;
        protected DeviceDescriptor descriptor;

        public PowerOffClickListener(Context c, DeviceDescriptor d) {
            contextRef = new WeakReference<>(c);
            descriptor = d;
        }

        @Override
        public void onClick(View v) {
            final Context c = contextRef.get();
            if (c != null) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        DeviceController controller = DeviceController.getInstance(null, c);
                        controller.setSwitchState(descriptor.getServiceId(), descriptor.getNodeId(), false);
                    }
                };

                new Thread(r).start();
            }
        }
    }

    /**
     * Only LevelSetting states are read; any other state, including null, gives the unknown label.
     * It calls getResources, so the fragment must be attached to a context when this runs.
     */
    public String describeState(DeviceDescriptor descriptor) {
        String display;
        if (descriptor.getState() instanceof LevelSetting) {
            LevelSetting settingDisplay = (LevelSetting) descriptor.getState();
            if (settingDisplay.isStateOn()) {
                display = getResources().getString(R.string.switch_on);
            } else {
                display = getResources().getString(R.string.switch_off);
            }
        } else {
            display = getResources().getString(R.string.unknown);
        }
        return display;
    }
}
