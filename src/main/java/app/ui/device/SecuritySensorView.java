/*
 * Shows one security sensor's armed and tripped state, battery level and optional temperature,
 * with buttons to arm and disarm it. Binding hands the descriptor's state to bindStatus, which
 * acts only on SecurityState and forwards its values to updateSensor. updateSensor does nothing
 * until buildView has set viewBuilt, and applies changes on the UI thread. buildView sets
 * viewBuilt before its own bindStatus call so the initial state is shown. The buttons send
 * setArmed true or false on background threads.
 */
package app.ui.device;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.SecurityState;

import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

import java.util.Locale;

public class SecuritySensorView extends StatusFragment {

    protected TextView armedLabel;
    protected TextView trippedLabel;
    protected Button armButton;
    protected Button disarmButton;
    protected ImageView statusIcon;
    protected ProgressBar batteryLevel;
    protected TextView batteryText;
    /**
     * Checked for null together in updateSensor; the temperature row is shown only when both are
     * set.
     */
    protected TextView tempLabel = null;
    protected TextView tempValue = null;

    public SecuritySensorView() {
    }

    @Override
    public void bind(HubRoom room, DeviceDescriptor descriptor) {
        bindStatus(room, descriptor.getState());
        super.bind(room, descriptor);
    }

    @Override
    public void refreshView() {
        // Place holder
    }

    public void updateSensor(final boolean isArmed, final boolean isTripped,
        final int battery, final float temp) {

        // Updates before buildView are dropped, not stored; buildView reads the descriptor state
        // again itself.
        if(viewBuilt) {
            Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {

                    // Dropped if the fragment is not resumed when the runnable runs.
                    if (!resumed) return;

                    armedLabel.setText(isArmed ? R.string.sensor_armed : R.string.sensor_disarmed);

                    if (isTripped) {
                        statusIcon.setImageResource(R.drawable.material_alarm_security);
                        trippedLabel.setTextColor(getResources().getColor(R.color.sensor_tripped));
                        trippedLabel.setText(R.string.sensor_tripped);
                    } else {
                        statusIcon.setImageResource(R.drawable.material_alarm_security_off);
                        trippedLabel.setTextColor(getResources().getColor(R.color.sensor_secure));
                        trippedLabel.setText(R.string.sensor_not_tripped);
                    }

                    // Formatted before the sign check; a negative level is overwritten with the
                    // unknown text below.
                    batteryText.setText(getString(R.string.battery_pct_text, battery));
                    if (battery >= 0) {
                        batteryLevel.setProgress(battery);
                        Drawable batteryDrawable;
                        // Example: 31 or more is green, 11 to 30 yellow, 0 to 10 red; -1 shows
                        // gray, unknown text and an empty bar.
                        if (battery > 30) {
                            batteryDrawable = batteryLevel.getProgressDrawable();
                            batteryDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                        } else if (battery > 10) {
                            batteryDrawable = batteryLevel.getProgressDrawable();
                            batteryDrawable.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
                        } else {
                            batteryDrawable = batteryLevel.getProgressDrawable();
                            batteryDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                        }
                    } else {
                        batteryText.setText(R.string.unknown);
                        batteryLevel.setProgress(0);
                        Drawable batteryDrawable;
                        batteryDrawable = batteryLevel.getProgressDrawable();
                        batteryDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    }

                    if(tempLabel != null && tempValue != null) {
                        // Values at or below -999999 hide both fields; INVISIBLE keeps their
                        // layout space.
                        if (temp > -999999) {
                            tempLabel.setVisibility(View.VISIBLE);
                            tempValue.setVisibility(View.VISIBLE);
                            // One decimal in the default locale, e.g. 21.46 becomes "21.5", or
                            // "21,5" where a comma is the decimal mark.
                            String tempStr = String.format(Locale.getDefault(), "%.1f", temp);
                            tempValue.setText(tempStr);
                        } else {
                            tempLabel.setVisibility(View.INVISIBLE);
                            tempValue.setVisibility(View.INVISIBLE);
                        }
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
        }

    }

    protected void bindStatus(HubRoom room, DeviceState status) {
        // Any other state type leaves the view unchanged.
        if (status instanceof SecurityState) {
            SecurityState myStatus = (SecurityState) status;
            updateSensor(myStatus.isArmed(), myStatus.isTripped(), myStatus.getBatteryLevel(),
                                    myStatus.getTemperature());
        }
    }

    protected class ArmClickListener implements View.OnClickListener {

        protected DeviceDescriptor descriptor;

        public ArmClickListener(DeviceDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public void onClick(View view) {

            // The arm request runs on a new thread, not the UI thread.
            Runnable armRunnable = new Runnable() {
                @Override
                public void run() {
                    DeviceController controller = DeviceController.getInstance(null, getContext());
                    controller.setArmed(descriptor.getServiceId(),
                                  descriptor.getNodeId(), true);
                }
            };

            Thread armThread = new Thread(armRunnable);
            armThread.start();
        }
    }

    protected class DisarmClickListener implements View.OnClickListener {

        protected DeviceDescriptor descriptor;

        public DisarmClickListener(DeviceDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public void onClick(View view) {

            // Same as arming but sends false.
            Runnable disarmRunnable = new Runnable() {
                @Override
                public void run() {
                    DeviceController controller = DeviceController.getInstance(null, getContext());
                    controller.setArmed(descriptor.getServiceId(),
                                      descriptor.getNodeId(), false);
                }
            };

            Thread disarmThread = new Thread(disarmRunnable);
            disarmThread.start();
        }
    }

    @Override
    public View buildView() {
        View ret = null;

        if(viewRequested) {
            ret = inflater.inflate(R.layout.sensor_security, container, false);

            // With no descriptor, an unwired view is returned and viewBuilt stays false, so
            // updateSensor keeps ignoring updates.
            if (descriptor != null) {

                TextView labelView = ret.findViewById(R.id.sensor_label);
                labelView.setText(descriptor.getName());

                armedLabel = ret.findViewById(R.id.sensor_armed_label);
                armButton = ret.findViewById(R.id.arm_button);
                disarmButton = ret.findViewById(R.id.disarm_button);
                statusIcon = ret.findViewById(R.id.status_icon);
                trippedLabel = ret.findViewById(R.id.sensor_tripped_label);
                batteryLevel = ret.findViewById(R.id.sensor_battery_level);
                batteryText = ret.findViewById(R.id.battery_pct_text);
                tempLabel = ret.findViewById(R.id.sensor_temp_level_lbl);
                tempValue = ret.findViewById(R.id.sensor_temp_level);

                armButton.setOnClickListener(new ArmClickListener(descriptor));
                disarmButton.setOnClickListener(new DisarmClickListener(descriptor));

                // Must come before bindStatus, since updateSensor skips everything while viewBuilt
                // is false.
                viewBuilt = true;
                bindStatus(room, descriptor.getState());
            }
        }

        return ret;
    }
}
