/*
 * Shows one mode as a button whose icon and label come from the descriptor name, and marks it
 * selected while its ChangeDelaySetting is on. Bind applies the update on the UI thread and
 * records the setting and its delay, and setSelected passes that delay to modeListener. A click
 * runs on a background thread: if this mode is currently off it first notifies the listener, then
 * sends setMode through DeviceController.
 */
package app.ui.device;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.core.model.ChangeDelaySetting;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;

import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

public class ModeItemView extends BaseDeviceFragment {

    protected View itemParent;
    protected TextView modeLabel;
    protected ImageButton modeButton;

    protected ChangeDelaySetting modeStatus;
    /**
     * Stays null unless assigned; while null, setSelected and clicks skip every listener call.
     */
    protected StatusListener modeListener = null;
    protected int changeDelay = -1;

    @Override
    public void bind(HubRoom room, DeviceDescriptor descriptor) {

        final DeviceDescriptor bindDescriptor = descriptor;
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {

                // Updates arriving while not resumed are dropped.
                if (!resumed) return;

                String modeStr = bindDescriptor.getName();
                // Icon chosen by case-insensitive name; any other name keeps the layout's default
                // image.
                if (modeStr.equalsIgnoreCase("Home")) {
                    modeButton.setImageResource(R.drawable.ic_home_black_24dp);
                } else if (modeStr.equalsIgnoreCase("Away")) {
                    modeButton.setImageResource(R.drawable.ic_directions_car_black_24dp);
                } else if (modeStr.equalsIgnoreCase("Night")) {
                    modeButton.setImageResource(R.drawable.ic_access_alarms_black_24dp);
                } else if (modeStr.equalsIgnoreCase("Vacation")) {
                    modeButton.setImageResource(R.drawable.ic_flight_black_24dp);
                }

                if (bindDescriptor.getName() != null) {
                    modeLabel.setText(bindDescriptor.getName());
                }

                DeviceState state = bindDescriptor.getState();
                if (state instanceof ChangeDelaySetting) {
                    modeStatus = (ChangeDelaySetting) state;
                    changeDelay = modeStatus.getDelaySeconds();
                    // The selection is derived only from the state; other state types leave the
                    // button as it was.
                    setSelected(modeStatus.isStateOn());
                }

            }
        };

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateRunnable.run();
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(updateRunnable);
            }
        }

        super.bind(room, descriptor);
    }

    /**
     * Touches views directly, so call it on the UI thread after buildView. The listener is told
     * the delay only when selecting and only if itemParent exists.
     */
    public void setSelected(boolean selected) {
        modeButton.setPressed(selected);
        if (itemParent != null) {
            if (selected) {
                if (modeListener != null) {
                    modeListener.onDelayChanged(changeDelay);
                }
                itemParent.setBackgroundResource(R.drawable.mode_border_select);
            } else {
                itemParent.setBackgroundResource(R.drawable.mode_border_deselect);
            }
        }
    }

    protected class ModeItemClickListener implements View.OnClickListener {

        protected DeviceDescriptor descriptor;

        public ModeItemClickListener(DeviceDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public void onClick(View view) {

            Runnable changeRunnable = new Runnable() {
                @Override
                public void run() {

                    // Acts only when this mode is not already on. For Home the delay is set to 0
                    // first, so a ModeGroupView listener starts no countdown in onReset.
                    if (modeStatus != null && !modeStatus.isStateOn() && modeListener != null) {
                        if (descriptor.getName().equalsIgnoreCase("Home")) {
                            modeListener.onDelayChanged(0);
                        }
                        modeListener.onReset();
                    }

                    DeviceController controller = DeviceController.getInstance(null, getContext());
                    controller.setMode(descriptor.getServiceId(), descriptor.getNodeId());
                }
            };

            Thread changeThread = new Thread(changeRunnable);
            changeThread.start();
        }
    }

    @Override
    public void refreshView() {
        // Do nothing, place holder
    }

    @Override
    public View buildView() {
        View ret = null;

        if (viewRequested) {

            ret = inflater.inflate(R.layout.mode_item, container, false);

            // With no descriptor, an inflated but unwired view is returned and viewBuilt stays
            // false.
            if (descriptor != null) {

                itemParent = ret.findViewById(R.id.mode_item_parent);
                modeLabel = ret.findViewById(R.id.mode_label);
                modeButton = ret.findViewById(R.id.mode_button);
                modeButton.setOnClickListener(new ModeItemClickListener(descriptor));

                // Fills the new view at once with a null room, before viewBuilt is set.
                bind(null, descriptor);

                viewBuilt = true;
            }
        }

        return ret;
    }
}
