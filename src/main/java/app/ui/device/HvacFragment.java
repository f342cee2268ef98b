/*
 * Shows and controls one thermostat. buildView inflates the layout, finds the fan, mode and
 * setpoint controls and attaches listeners, then applyState copies a ThermostatState into those
 * controls. User input flows through onControlClick, the long-press dialog and setTemperature.
 * These update the visible controls on the UI thread and send the matching DeviceController
 * command on a new background thread. The ignoreChanges flag is shared between applyState and the
 * toggle listeners, so programmatic setChecked calls do not send commands back to the device.
 */
package app.ui.device;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import app.dashboard.service.DeviceController;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.SwitchState;
import app.core.model.ThermostatMode;
import app.core.model.ThermostatState;

import com.dorsano.zcastle.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class HvacFragment extends BaseDeviceFragment {

    /**
     * The view fields below are filled by buildView from the inflated layout and are null before
     * that.
     */
    protected View fanLayout = null;
    protected View heatLayout;
    protected View coolLayout;
    protected TextView heatSetTempDisplay;
    protected ImageButton heatUpButton;
    protected ImageButton heatDownButton;
    protected TextView coolSetTempDisplay;
    protected ImageButton coolUpButton;
    protected ImageButton coolDownButton;
    protected TextView actualTempDisplay;
    protected ToggleButton fanAutoButton;
    protected ToggleButton fanOffButton;
    protected ToggleButton fanOnButton;
    protected ToggleButton modeAutoButton;
    protected ToggleButton modeCoolButton;
    protected ToggleButton modeHeatButton;
    protected ToggleButton modeOffButton;

    protected TextView hvacLabel;

    // Set while the controls are updated from device state, so the listeners do not send commands back
    protected AtomicBoolean ignoreChanges = new AtomicBoolean(false);

    @Override
    public void bind(HubRoom room, DeviceDescriptor descriptor) {
        // State is applied from the argument before the fields are stored; if the view is not
        // built yet, the null checks inside applyState skip the control updates.
        applyState(descriptor.getState());
        super.bind(room, descriptor);
    }

    @Override
    public void refreshView() {
        // no-op
    }


    /**
     * Dispatches on the identity of the view that fired. Fan and mode toggles pick a command
     * runnable, which is started on a new thread at the end; mode toggles also show or hide the
     * heat and cool setpoint rows to match the chosen mode. Setpoint arrows send their own command
     * and return early, and any other view returns without sending anything.
     */
    protected void onControlClick(View view) {
        // Every call makes the fan row visible first; the mode-off branch queues a later runOnUi
        // call that hides it again.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                fanLayout.setVisibility(View.VISIBLE);
            }
        });
        // Fetched once here and captured by the command runnables below.
        final DeviceController controller = DeviceController.getInstance(null, getContext());
        Runnable controlOp;
        if (view == fanAutoButton) {
            controlOp = new Runnable() {
                @Override
                public void run() {
                    controller.setFanMode(descriptor.getServiceId(), descriptor.getNodeId(), SwitchState.AUTO);
                }
            };
        } else if (view == fanOnButton) {
            controlOp = new Runnable() {
                @Override
                public void run() {
                    controller.setFanMode(descriptor.getServiceId(), descriptor.getNodeId(), SwitchState.ON);
                }
            };
        } else if (view == fanOffButton) {
            controlOp = new Runnable() {
                @Override
                public void run() {
                    controller.setFanMode(descriptor.getServiceId(), descriptor.getNodeId(), SwitchState.OFF);
                }
            };
        } else if (view == modeAutoButton) {
            // AUTO shows both setpoint rows, COOL shows only the cool row, and HEAT shows only the
            // heat row; INVISIBLE still keeps the hidden row's space in the layout.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    heatLayout.setVisibility(View.VISIBLE);
                    coolLayout.setVisibility(View.VISIBLE);
                }
            });
            controlOp = new Runnable() {
                @Override
                public void run() {
                    controller.setThermostatMode(descriptor.getServiceId(), descriptor.getNodeId(), ThermostatMode.AUTO);
                }
            };
        } else if (view == modeCoolButton) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    heatLayout.setVisibility(View.INVISIBLE);
                    coolLayout.setVisibility(View.VISIBLE);
                }
            });
            controlOp = new Runnable() {
                @Override
                public void run() {
                    controller.setThermostatMode(descriptor.getServiceId(), descriptor.getNodeId(), ThermostatMode.COOL);
                }
            };
        } else if (view == modeHeatButton) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    heatLayout.setVisibility(View.VISIBLE);
                    coolLayout.setVisibility(View.INVISIBLE);
                }
            });
            controlOp = new Runnable() {
                @Override
                public void run() {
                    controller.setThermostatMode(descriptor.getServiceId(), descriptor.getNodeId(), ThermostatMode.HEAT);
                }
            };
        } else if (view == modeOffButton) {
            // OFF hides the fan row and both setpoint rows.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    fanLayout.setVisibility(View.INVISIBLE);
                    heatLayout.setVisibility(View.INVISIBLE);
                    coolLayout.setVisibility(View.INVISIBLE);
                }
            });
            controlOp = new Runnable() {
                @Override
                public void run() {
                    controller.setThermostatMode(descriptor.getServiceId(), descriptor.getNodeId(), ThermostatMode.OFF);
                }
            };
        } else if (view == coolUpButton) {
            // Steps from the number currently shown, not from device state. For example, a display
            // of 72 becomes 73, is shown at once and is sent as the cool setpoint. Text that does
            // not parse as an integer, such as an empty field, is only logged, and nothing is
            // sent.
            String temp = coolSetTempDisplay.getText().toString();
            try {
                final int intTemp = Integer.parseInt(temp) + 1;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        coolSetTempDisplay.setText(String.valueOf(intTemp));
                    }
                });
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        controller.setCoolSetpoint(descriptor.getServiceId(), descriptor.getNodeId(), intTemp);
                    }
                };
                new Thread(r).start();
            } catch (NumberFormatException ex) {
                Log.w(tag, "Unable to parse cool set temperature: " + temp, ex);
            }
            // The return is required: controlOp is left unassigned in this branch, and the
            // setpoint command has already started its own thread.
            return;
        } else if (view == coolDownButton) {
            // Same as the up arrow with a step of minus one, so 72 becomes 71.
            String temp = coolSetTempDisplay.getText().toString();
            try {
                final int intTemp = Integer.parseInt(temp) - 1;

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        coolSetTempDisplay.setText(String.valueOf(intTemp));
                    }
                });

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        controller.setCoolSetpoint(descriptor.getServiceId(), descriptor.getNodeId(), intTemp);
                    }
                };
                new Thread(r).start();
            } catch (NumberFormatException ex) {
                Log.w(tag, "Unable to parse cool set temperature: " + temp, ex);
            }
            return;
        } else if (view == heatUpButton) {
            // The heat arrows mirror the cool arrows but change the heat display and send the heat
            // setpoint.
            String temp = heatSetTempDisplay.getText().toString();
            try {
                final int intTemp = Integer.parseInt(temp) + 1;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        heatSetTempDisplay.setText(String.valueOf(intTemp));
                    }
                });
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        controller.setHeatSetpoint(descriptor.getServiceId(), descriptor.getNodeId(), intTemp);
                    }
                };
                new Thread(r).start();
            } catch (NumberFormatException ex) {
                Log.w(tag, "Unable to parse heat set temperature: " + temp, ex);
            }
            return;
        } else if (view == heatDownButton) {
            String temp = heatSetTempDisplay.getText().toString();
            try {
                final int intTemp = Integer.parseInt(temp) - 1;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        heatSetTempDisplay.setText(String.valueOf(intTemp));
                    }
                });
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        controller.setHeatSetpoint(descriptor.getServiceId(), descriptor.getNodeId(), intTemp);
                    }
                };
                new Thread(r).start();
            } catch (NumberFormatException ex) {
                Log.w(tag, "Unable to parse heat set temperature: " + temp, ex);
            }
            return;
        } else {
            // Unknown views send nothing.
            return;
        }
        // Reached only from the fan and mode branches, each of which has assigned controlOp; the
        // controller call runs off the UI thread.
        Thread apiThread = new Thread(controlOp);
        apiThread.start();
    }

    /**
     * Runs the operation inline when already on the main thread, otherwise posts it to the host
     * activity; when the fragment has no activity, the operation is dropped.
     */
    protected void runOnUi(Runnable operation) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            operation.run();
        } else if(getActivity() != null) {
            getActivity().runOnUiThread(operation);
        }
    }

    /**
     * Ignores any state that is not a ThermostatState. The update is dispatched to the UI thread
     * the same way runOnUi does it, and is skipped while the fragment is not resumed.
     */
    protected void applyState(DeviceState state) {
        if (!(state instanceof ThermostatState)) {
            return;
        }
        final ThermostatState thermostat = (ThermostatState) state;
        Runnable op = new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    return;
                }
                // Raised for the whole update so the toggle listeners return early instead of
                // sending each programmatic setChecked back as a user command; it is cleared only
                // at the end of this block.
                ignoreChanges.set(true);
                if (fanAutoButton != null && fanOffButton != null && fanOnButton != null) {
                    // All fan toggles are cleared first, then the one matching the fan mode is
                    // checked. Any mode other than AUTO or ON checks the off toggle, and a null
                    // fan mode leaves all three unchecked.
                    fanAutoButton.setChecked(false);
                    fanOffButton.setChecked(false);
                    fanOnButton.setChecked(false);

                    if (thermostat.getFanMode() != null) {
                        ToggleButton fanButton;
                        switch (thermostat.getFanMode()) {
                            case AUTO:
                                fanButton = fanAutoButton;
                                break;
                            case ON:
                                fanButton = fanOnButton;
                                break;
                            default:
                                fanButton = fanOffButton;
                        }
                        fanButton.setChecked(true);
                    }
                }

                if (modeAutoButton != null && modeCoolButton != null && modeHeatButton != null && modeOffButton != null) {
                    modeAutoButton.setChecked(false);
                    modeCoolButton.setChecked(false);
                    modeHeatButton.setChecked(false);
                    modeOffButton.setChecked(false);

                    // The fan row is shown by default and hidden only for OFF.
                    fanLayout.setVisibility(View.VISIBLE);
                    if (thermostat.getThermoMode() != null) {
                        switch (thermostat.getThermoMode()) {
                            case AUTO:
                                modeAutoButton.setChecked(true);
                                coolLayout.setVisibility(View.VISIBLE);
                                heatLayout.setVisibility(View.VISIBLE);
                                break;
                            case COOL:
                                modeCoolButton.setChecked(true);
                                coolLayout.setVisibility(View.VISIBLE);
                                heatLayout.setVisibility(View.INVISIBLE);
                                break;
                            case HEAT:
                                modeHeatButton.setChecked(true);
                                heatLayout.setVisibility(View.VISIBLE);
                                coolLayout.setVisibility(View.INVISIBLE);
                                break;
                            // OFF falls through into default. So it hides the fan row and then,
                            // like any unrecognised mode, checks the off toggle and hides both
                            // setpoint rows.
                            case OFF:
                                fanLayout.setVisibility(View.INVISIBLE);
                            default:
                                modeOffButton.setChecked(true);
                                coolLayout.setVisibility(View.INVISIBLE);
                                heatLayout.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                }

                // Each temperature is written only when both its view and its value exist, so a
                // partial state leaves the other fields showing their last values.
                if (actualTempDisplay != null && thermostat.getCurrentTemp() != null) {
                    actualTempDisplay.setText(String.valueOf(thermostat.getCurrentTemp()));
                }
                if (heatSetTempDisplay != null && thermostat.getHeatSetTemp() != null) {
                    heatSetTempDisplay.setText(String.valueOf(thermostat.getHeatSetTemp()));
                }
                if (coolSetTempDisplay != null && thermostat.getCoolSetTemp() != null) {
                    coolSetTempDisplay.setText(String.valueOf(thermostat.getCoolSetTemp()));
                }
                ignoreChanges.set(false);
            }
        };
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            op.run();
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(op);
        }
    }

    /**
     * Long-pressing either setpoint display opens a numeric entry dialog; returning true consumes
     * the long press.
     */
    protected View.OnLongClickListener tempLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            showTempDialog(view);
            return true;
        }
    };

    /**
     * Prefills the dialog with the current text of the pressed setpoint display; any other view
     * starts with an empty field.
     */
    protected void showTempDialog(final View view) {
        String temp = "";
        if (view == coolSetTempDisplay) {
            temp = coolSetTempDisplay.getText().toString();
        } else if (view == heatSetTempDisplay) {
            temp = heatSetTempDisplay.getText().toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.temp_input);
        final EditText input = new EditText(view.getContext());
        input.setText(temp);
        // Numeric keyboard with a 12-key raw input type; the cursor is then placed after the
        // prefilled digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        Activity host = getActivity();
        if (host != null) {
            InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        input.setSelection(input.getText().length());
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A typed value that does not parse as an integer closes the dialog without any
                // change.
                try {
                    String temp = input.getText().toString();
                    int intTemp = Integer.parseInt(temp);
                    setTemperature(view, intTemp);
                } catch (NumberFormatException ex) {
                    // swallow exception
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Shows the new setpoint on the display that was pressed and sends it on a new thread; views
     * other than the two setpoint displays are ignored. Unlike the arrow buttons, the value is
     * used as typed, with no step.
     */
    protected void setTemperature(View view, final int temp) {
        final DeviceController controller = DeviceController.getInstance(null, getContext());
        if (view == coolSetTempDisplay) {
            Runnable updateDisplay = new Runnable() {
                @Override
                public void run() {
                    coolSetTempDisplay.setText(String.valueOf(temp));
                }
            };
            runOnUi(updateDisplay);

            Runnable coolUpOrDown = new Runnable() {
                @Override
                public void run() {
                    controller.setCoolSetpoint(descriptor.getServiceId(), descriptor.getNodeId(), temp);
                }
            };
            new Thread(coolUpOrDown).start();

        } else if (view == heatSetTempDisplay) {
            Runnable updateDisplay = new Runnable() {
                @Override
                public void run() {
                    heatSetTempDisplay.setText(String.valueOf(temp));
                }
            };
            runOnUi(updateDisplay);

            Runnable heatUpOrDown = new Runnable() {
                @Override
                public void run() {
                    controller.setHeatSetpoint(descriptor.getServiceId(), descriptor.getNodeId(), temp);
                }
            };
            new Thread(heatUpOrDown).start();
        }
    }

    @Override
    public View buildView() {
        // Does nothing until onCreateView has stored the inflater and container; until then it
        // returns the current rootView, which starts as null.
        if (viewRequested) {
            rootView = inflater.inflate(R.layout.hvac_item, this.container, false);

            // Without a descriptor, viewBuilt stays false. Without a name, the layout is inflated
            // but no controls are wired, yet viewBuilt is still set.
            if (descriptor != null) {
                if (descriptor.getName() != null) {

                    // Makes the three fan toggles act as a single choice: a toggle becoming
                    // checked sends its command and unchecks the others. Those setChecked(false)
                    // calls re-enter this listener with isChecked false and so do nothing.
                    CompoundButton.OnCheckedChangeListener fanModeListener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                            if (ignoreChanges.get()) {
                                return;
                            }
                            if (isChecked) {
                                onControlClick(view);
                                if (view != fanAutoButton) {
                                    fanAutoButton.setChecked(false);
                                }
                                if (view != fanOffButton) {
                                    fanOffButton.setChecked(false);
                                }
                                if (view != fanOnButton) {
                                    fanOnButton.setChecked(false);
                                }
                            }
                        }
                    };

                    // Gives the four mode toggles the same single-choice behaviour.
                    CompoundButton.OnCheckedChangeListener modeListener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                            if (ignoreChanges.get()) {
                                return;
                            }
                            if (isChecked) {
                                onControlClick(view);
                                if (view != modeAutoButton) {
                                    modeAutoButton.setChecked(false);
                                }
                                if (view != modeOffButton) {
                                    modeOffButton.setChecked(false);
                                }
                                if (view != modeCoolButton) {
                                    modeCoolButton.setChecked(false);
                                }
                                if (view != modeHeatButton) {
                                    modeHeatButton.setChecked(false);
                                }
                            }
                        }
                    };

                    // Setpoint arrows are plain buttons and go straight to onControlClick.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onControlClick(view);
                        }
                    };

                    hvacLabel = rootView.findViewById(R.id.hvac_label);
                    hvacLabel.setText(descriptor.getName());

                    fanAutoButton = rootView.findViewById(R.id.fan_auto);
                    fanAutoButton.setOnCheckedChangeListener(fanModeListener);
                    fanOffButton = rootView.findViewById(R.id.fan_off);
                    fanOffButton.setOnCheckedChangeListener(fanModeListener);
                    fanOnButton = rootView.findViewById(R.id.fan_on);
                    fanOnButton.setOnCheckedChangeListener(fanModeListener);
                    fanLayout = rootView.findViewById(R.id.fan_layout);

                    modeAutoButton = rootView.findViewById(R.id.mode_auto);
                    modeAutoButton.setOnCheckedChangeListener(modeListener);
                    modeOffButton = rootView.findViewById(R.id.mode_off);
                    modeOffButton.setOnCheckedChangeListener(modeListener);
                    modeCoolButton = rootView.findViewById(R.id.mode_cool);
                    modeCoolButton.setOnCheckedChangeListener(modeListener);
                    modeHeatButton = rootView.findViewById(R.id.mode_heat);
                    modeHeatButton.setOnCheckedChangeListener(modeListener);

                    actualTempDisplay = rootView.findViewById(R.id.actual_temp_display);

                    coolLayout = rootView.findViewById(R.id.cool_temp_linearlayout);
                    coolSetTempDisplay = rootView.findViewById(R.id.cool_set_temp_display);
                    coolSetTempDisplay.setOnLongClickListener(tempLongClickListener);
                    coolUpButton = rootView.findViewById(R.id.cool_temp_up_button);
                    coolUpButton.setOnClickListener(clickListener);
                    coolDownButton = rootView.findViewById(R.id.cool_temp_down_button);
                    coolDownButton.setOnClickListener(clickListener);

                    heatLayout = rootView.findViewById(R.id.heat_temp_linearlayout);
                    heatSetTempDisplay = rootView.findViewById(R.id.heat_set_temp_display);
                    heatSetTempDisplay.setOnLongClickListener(tempLongClickListener);
                    heatUpButton = rootView.findViewById(R.id.heat_temp_up_button);
                    heatUpButton.setOnClickListener(clickListener);
                    heatDownButton = rootView.findViewById(R.id.heat_temp_down_button);
                    heatDownButton.setOnClickListener(clickListener);

                    // Fills the newly found controls from the descriptor's current state;
                    // ignoreChanges keeps this from triggering commands.
                    applyState(descriptor.getState());
                }
                viewBuilt = true;
            }
        }
        return rootView;
    }
}
