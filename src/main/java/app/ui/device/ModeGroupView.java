/*
 * Shows four mode buttons (Home, Away, Night, Vacation) as one group, highlights the active mode
 * and counts down after a mode change. Each bind records its descriptor by name and, on the UI
 * thread, highlights the button whose name matches the descriptor; buildView only inflates once at
 * least one descriptor has been recorded. A click looks up the recorded descriptor for that button
 * and sends setMode on a background thread. Clicks other than Home then call onReset, which
 * restarts a CountdownThread that ticks countdownText once a second and afterwards asks
 * DeviceController for a refresh. changeDelay is shared by the bound ChangeDelaySetting,
 * onDelayChanged and onReset.
 */
package app.ui.device;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.model.ChangeDelaySetting;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;

import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

import org.apache.commons.collections4.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class ModeGroupView extends BaseDeviceFragment implements StatusListener {

    protected static final String TAG = ModeGroupView.class.getCanonicalName();

    protected ImageButton homeButton;
    protected ImageButton awayButton;
    protected ImageButton nightButton;
    protected ImageButton vacaButton;

    protected LinearLayout homeParent;
    protected LinearLayout awayParent;
    protected LinearLayout nightParent;
    protected LinearLayout vacaParent;

    protected TextView countdownText;
    /**
     * -1 means no delay is known yet; onReset starts a countdown only while this is above zero.
     */
    protected int changeDelay = -1;
    /**
     * At most one countdown is tracked; onReset cancels the tracked one before replacing it.
     */
    protected CountdownThread countdownThread = null;

    /**
     * Keyed by descriptor name, and the first descriptor bound under a name is kept, so clicks
     * always use that first descriptor's service and node ids.
     */
    protected Map<String, DeviceDescriptor> statesByKey = new HashMap<>();
    protected ModeGroupClickListener clickListener = new ModeGroupClickListener();
    /**
     * Holds the name of the most recently bound descriptor, whether or not that mode is on.
     */
    protected String currentMode = null;

    @Override
    public void bind(HubRoom room, DeviceDescriptor descriptor) {

        // A later bind with the same name does not replace the stored entry.
        if (!statesByKey.containsKey(descriptor.getName())) {
            statesByKey.put(descriptor.getName(), descriptor);
        }

        final DeviceDescriptor bindDescriptor = descriptor;
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {

                // While the fragment is not resumed the update is dropped rather than queued.
                if (!resumed) return;

                currentMode = bindDescriptor.getName();

                ImageButton currentModeButton = null;
                LinearLayout currentModeParent = null;
                // Case-insensitive match; any other name leaves the button null, so
                // setModeHighlight returns without doing anything.
                if (currentMode.equalsIgnoreCase("Home")) {
                    currentModeButton = homeButton;
                    currentModeParent = homeParent;

                } else if (currentMode.equalsIgnoreCase("Away")) {
                    currentModeButton = awayButton;
                    currentModeParent = awayParent;

                } else if (currentMode.equalsIgnoreCase("Night")) {
                    currentModeButton = nightButton;
                    currentModeParent = nightParent;

                } else if (currentMode.equalsIgnoreCase("Vacation")) {
                    currentModeButton = vacaButton;
                    currentModeParent = vacaParent;
                }

                DeviceState state = bindDescriptor.getState();
                if (state instanceof ChangeDelaySetting) {
                    ChangeDelaySetting setting = (ChangeDelaySetting) state;
                    changeDelay = setting.getDelaySeconds();
                    // Clearing every highlight first leaves only one mode shown as selected; a
                    // state that is off only clears its own button.
                    if (setting.isStateOn()) {
                        resetHighlights();
                    }
                    setModeHighlight(currentModeButton, currentModeParent, setting.isStateOn());
                }

            }
        };

        // Runs immediately on the main thread, otherwise posts to the activity; with no activity
        // the update is lost.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateRunnable.run();
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(updateRunnable);
            }
        }

        super.bind(room, descriptor);
    }

    protected void resetHighlights() {
        setModeHighlight(homeButton, homeParent, false);
        setModeHighlight(awayButton, awayParent, false);
        setModeHighlight(nightButton, nightParent, false);
        setModeHighlight(vacaButton, vacaParent, false);
    }

    /**
     * Posts through runOnUiThread, which runs at once on the UI thread, so resetHighlights
     * followed by this call keeps its order. A null button does nothing, and a null parent changes
     * only the button's pressed state.
     */
    public void setModeHighlight(final ImageButton button, final LinearLayout parent, final boolean pressed) {

        if (button == null) return;

        Runnable highlightRunnable = new Runnable() {
            @Override
            public void run() {
                button.setPressed(pressed);
                button.invalidate();
                if (parent != null) {
                    parent.setBackgroundResource(pressed ?
                            R.drawable.mode_border_select : R.drawable.mode_border_deselect);
                    parent.invalidate();
                    rootView.invalidate();
                }
            }
        };

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(highlightRunnable);
        }
    }

    @Override
    public void onDelayChanged(int delay) {
        changeDelay = delay;
    }

    @Override
    public synchronized void onReset() {
        // Example: with changeDelay 30 a new thread shows 30 down to 1 over about 30 seconds; at 0
        // or -1 nothing starts. Synchronized so click threads calling this together cannot both
        // replace countdownThread.
        if (changeDelay > 0) {
            if (countdownThread != null) {
                // cancel only clears a flag, so the old thread may finish its current sleep and
                // still clear the text and request its own refresh.
                countdownThread.cancel();
            }
            countdownThread = new CountdownThread(changeDelay);
            countdownThread.start();
        }
    }

    protected class ModeGroupClickListener implements View.OnClickListener {

        public ModeGroupClickListener() {
        }

        @Override
        public void onClick(View view) {

            // Buttons are matched by identity; if no descriptor was recorded for that name,
            // setMode is skipped but the countdown still starts for non-Home buttons.
            DeviceDescriptor modeDescriptor = null;
            if (view == homeButton) {
                modeDescriptor = statesByKey.get("Home");
            } else if (view == awayButton) {
                modeDescriptor = statesByKey.get("Away");
            } else if (view == nightButton) {
                modeDescriptor = statesByKey.get("Night");
            } else if (view == vacaButton) {
                modeDescriptor = statesByKey.get("Vacation");
            }

            final DeviceDescriptor descriptor = modeDescriptor;
            Runnable changeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (descriptor != null) {
                        DeviceController controller = DeviceController
                                .getInstance(null, getContext());
                        controller.setMode(descriptor.getServiceId(), descriptor.getNodeId());
                    }
                    // Choosing Home never starts a countdown.
                    if (view != homeButton) {
                        onReset();
                    }
                }
            };

            // The controller call and onReset run on a new thread, not the UI thread.
            Thread changeThread = new Thread(changeRunnable);
            changeThread.start();
        }
    }

    @Override
    public String getLabel() {
        // Built from the service id of the descriptor held by the base class.
        return "modegroup/" + getDescriptor().getServiceId();
    }

    protected class CountdownThread extends Thread {

        protected int remaining;
        /**
         * Volatile so a cancel made from another thread is seen by the loop.
         */
        protected volatile boolean running = true;

        public CountdownThread(int delay) {
            this.remaining = delay;
        }

        public void cancel() {
            this.running = false;
        }

        @Override
        public void run() {
            // Read once at start; if null the loop still counts down and a refresh is still
            // requested, but no text is shown.
            Activity activity = getActivity();
            // The posted runnable reads remaining when it runs, so it can show the value after the
            // decrement below.
            while (remaining > 0 && running) {
                try {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                String timeText = String.format(
                                        getString(R.string.mode_change_time_remaining),
                                        String.valueOf(remaining));
                                countdownText.setText(timeText);
                            }
                        }
                    };
                    if (activity != null) {
                        activity.runOnUiThread(runnable);
                    }

                    remaining--;
                    Thread.sleep(1000);

                } catch (InterruptedException ex) {
                    // An interrupt ends the loop early, but the text is still cleared and a
                    // refresh requested.
                    running = false;
                }
            }

            Runnable noTextRunnable = new Runnable() {
                @Override
                public void run() {
                    if (resumed) {
                        countdownText.setText(R.string.no_text);
                    }
                }
            };
            if (activity != null) {
                activity.runOnUiThread(noTextRunnable);
            }

            // Waits one second on its own thread before refreshing; any failure is logged, not
            // thrown.
            Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    try {
                        DeviceController controller = DeviceController
                                .getInstance(null, getContext());
                        controller.requestRefresh();
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to request refresh", ex);
                    }
                }
            };

            Thread refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }
    }

    @Override
    public void refreshView() {
        // Do nothing, place holder
    }

    @Override
    public View buildView() {
        View ret = null;

        // Needs both a requested view and at least one bound descriptor; otherwise nothing is
        // inflated.
        if (viewRequested && MapUtils.isNotEmpty(statesByKey)) {
            ret = inflater.inflate(R.layout.mode_group, container, false);

            homeButton = ret.findViewById(R.id.mode_home_button);
            homeButton.setOnClickListener(clickListener);

            awayButton = ret.findViewById(R.id.mode_away_button);
            awayButton.setOnClickListener(clickListener);

            nightButton = ret.findViewById(R.id.mode_night_button);
            nightButton.setOnClickListener(clickListener);

            vacaButton = ret.findViewById(R.id.mode_vaca_button);
            vacaButton.setOnClickListener(clickListener);

            homeParent = ret.findViewById(R.id.mode_home_parent);
            awayParent = ret.findViewById(R.id.mode_away_parent);
            nightParent = ret.findViewById(R.id.mode_night_parent);
            vacaParent = ret.findViewById(R.id.mode_vaca_parent);

            countdownText = ret.findViewById(R.id.mode_countdown_timer_text);

            // setModeHighlight invalidates rootView, and later buildView calls return it.
            rootView = ret;
            viewBuilt = true;
        }

        // Returns rootView, not ret, so a call that builds nothing returns the previous view, or
        // null if none was built.
        return rootView;
    }
}
