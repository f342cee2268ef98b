/*
 * Drives a seek bar from a channel's numeric readings and sends the chosen value back as a
 * command. Readings give a low, a high and a decimal precision. Values are scaled by ten to the
 * power of the precision, so the bar's integer progress counts steps up from the low end.
 * syncSeekBar turns the last reported value into progress on the main thread, animating when
 * called through refreshView and jumping straight there when the view is first built. The change
 * listener reverses the scaling only for user drags, clamps the result to the reading range and
 * sends it on a background thread.
 */
package app.control.fragment;

import android.animation.ObjectAnimator;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import app.core.model.Readings;

import com.dorsano.zcastle.R;

import java.lang.ref.WeakReference;

public class SeekBarControlFragment extends ControlFragment {

    private static final String TAG = SeekBarControlFragment.class.getCanonicalName();

    private SeekBar seekBar;

    private void animateProgress(final int start, final int end) {
        // Animates the bar's "progress" property from start to end over two seconds, slowing as it
        // nears the end.
        ObjectAnimator animator = ObjectAnimator.ofInt(this.seekBar, "progress", start, end);
        animator.setDuration(2 * 1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        this.seekBar.clearAnimation();
    }

    private void syncSeekBar(final boolean animate) {
        Runnable guiTask = new Runnable() {

            @Override
            public void run() {
                Readings readings = channel.getReadings();

                if (readings != null) {
                    Double min = readings.getLow();
                    Double max = readings.getHigh();
                    Double precisionScaler = Math.pow(10, readings.getPrecision());

                    // Example: low 1.5, high 3.0 and precision 1 give a scaler of 10, alignments
                    // of 15 and 30 and a max of 15. A last value of "2.2" then maps to progress 22
                    // - 15 = 7. The int casts truncate any digits beyond the precision.
                    int lowAlignment = (int) (min * precisionScaler);
                    int highAlignment = (int) (max * precisionScaler);

                    seekBar.setMax(highAlignment - lowAlignment);

                    try {
                        if (lastValue != null) {
                            int newProgress = (int) (Double.valueOf(lastValue) * precisionScaler) - lowAlignment;
                            if (animate) {
                                int currentProgress = seekBar.getProgress();
                                animateProgress(currentProgress, newProgress);
                            }
                            else {
                                seekBar.setProgress(newProgress);
                            }
                        }
                    }
                    catch (NumberFormatException ex) {

                        // A status that is not a number is only logged. The max has already been
                        // updated, but the progress stays where it was.
                        Log.d(TAG, "Unable to parse status into Double for slider: " + lastValue, ex);
                    }
                }
            }
        };

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            guiTask.run();
        } else if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(guiTask);
        }
    }

    @Override
    public void refreshView() {
        syncSeekBar(true);
    }

    @Override
    public View createView () {
        View view = null;
        SeekBarChangeListener changeListener = new SeekBarChangeListener(this);

        if (this.viewCreated) {
            view = this.inflater.inflate(R.layout.control_seekbar, this.container, false);

            // The seek bar is wired only when the channel has a description, yet the fragment is
            // marked ready for any non-null channel.
            if (this.channel != null) {
                if (this.channel.getDescription() != null) {
                    this.seekBar = view.findViewById(R.id.seekbar_id);
                    syncSeekBar(false); // Initial will just set without animation.
                    this.seekBar.setOnSeekBarChangeListener(changeListener);
                }
                this.ready = true;
            }
        }

        return view;
    }

    static class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Held weakly so the listener does not keep the fragment alive; once the fragment is
         * collected, changes are ignored.
         */
        protected WeakReference<SeekBarControlFragment> ownerRef;

        public SeekBarChangeListener(final SeekBarControlFragment fragment) {
            this.ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgressChanged(
                SeekBar seekBar,
                int progress,
                boolean fromUser) {
            final SeekBarControlFragment fragment = this.ownerRef.get();
            // Changes made by code, including syncSeekBar's setProgress and its animation, report
            // fromUser as false and so never send a command.
            if (fromUser && fragment != null) { // If it's updated by the user.
                Readings readings = fragment.channel.getReadings();

                if (readings != null) {
                    int precisionScale = readings.getPrecision();
                    Double precisionScaler = Math.pow(10, precisionScale);
                    final int lowAlignment = (int) (readings.getLow() * precisionScaler);
                    // Continuing the example, progress 7 gives (7 + 15) / 10 = 2.2, which is then
                    // clamped into the range [1.5, 3.0].
                    Double fprogress = (progress + lowAlignment) / precisionScaler;
                    final double correctedProgress = Math.max(readings.getLow(), fprogress);
                    final double finalizedProgress = Math.min(readings.getHigh(), correctedProgress);
                    // With precision 0 the value is sent as an integer string, for example "2"
                    // rather than "2.0". Otherwise it is sent as the double's string, for example
                    // "2.2".
                    final String command = precisionScale == 0 ? String.valueOf((int) finalizedProgress) : String.valueOf(finalizedProgress);

                    Runnable task = new Runnable() {

                        @Override
                        public void run() {
                            fragment.sendCommand(fragment.channel.getDeviceType(), fragment.serviceId, fragment.nodeId, command);
                        }
                    };

                    // Every progress change made by a drag starts its own thread, so one long drag
                    // sends many commands.
                    new Thread(task).start();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

}
