/*
 * Shows a channel's options in a single-choice spinner, keeps its selection in step with the last
 * reported value, and sends the control value of the option the user picks. The AtomicBoolean
 * acceptSelections is cleared around each step that can change the selection by code: view
 * creation, resume, refresh and initial population. This lets the selection listener tell those
 * changes from real user picks. The listener sends only when both ready and acceptSelections are
 * set; an event arriving at any other time sets ready instead and sends nothing. Each pick sends
 * its command on a new background thread, and refreshView reselects the current value on the main
 * thread.
 */
package app.control.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.model.DeviceInfo;
import app.core.model.DeviceType;

import com.dorsano.zcastle.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpinnerControlFragment extends ControlFragment {

    private Spinner spinner;
    private List<DeviceInfo> options;
    private SpinnerAdapter adapter;
    private AtomicBoolean acceptSelections = new AtomicBoolean();

    /**
     * Selects the first option that matches lastValue; with no match, the selection is left alone.
     * It clears acceptSelections but never sets it again, so each caller must restore the flag
     * itself.
     */
    private void selectCurrentValue () {
        if (this.lastValue == null) {
            return;
        }

        this.acceptSelections.set(false);
        int optionIndex = 0;
        for (DeviceInfo option : this.options) {
            // For example, lastValue "1.0" and option value "1" both parse to 1.0 and match within
            // 0.0001.
            try { // Compare numerically first so float formats match.
                Float lastNumber = Float.parseFloat(this.lastValue);
                Float optionNumber = Float.parseFloat(option.getControlValue());

                if (Math.abs(lastNumber - optionNumber) < 0.0001) {
                    this.spinner.setSelection(optionIndex);
                    return;
                }
            }
            catch (NumberFormatException ex) {
                // NOOP
            }
            // Values that are not numbers, or numbers that differ, fall back to exact string
            // matching on the description or the control value.
            if (option.getDescription().equals(this.lastValue) || option.getControlValue().equals(this.lastValue)) {
                this.spinner.setSelection(optionIndex);
                break;
            }
            optionIndex++;
        }
    }

    @Override
    public void onResume() {
        // The flag is off only while super.onResume runs, so a selection event delivered during
        // that call is not sent.
        this.acceptSelections.set(false);
        super.onResume();
        this.acceptSelections.set(true);
    }

    @Override
    public void refreshView() {
        // Runs with the flag cleared so the reselection below does not come back to the listener
        // as a user pick.
        final Runnable guiTask = () -> {
                this.acceptSelections.set(false);
                this.spinner.invalidate();

                // Also need to trigger a change in the selection.
                selectCurrentValue();
                this.acceptSelections.set(true);
        };

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            guiTask.run();
        } else if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(guiTask);
        }
    }

    public void setOptions(final List<DeviceInfo> options) {
        this.options = options;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.acceptSelections.set(false);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        this.acceptSelections.set(true);

        return view;
    }

    @Override
    public String buildKey() {
        // Same key format as the multi-select control, for example "s1/7/list_items".
        return this.serviceId  + "/" + this.nodeId + "/" + "list_items";
    }

    @Override
    public View createView () {
        View view = null;
        SpinnerSelectionListener selectionListener = new SpinnerSelectionListener(this);

        if (this.viewCreated) {
            this.acceptSelections.set(false);

            view = inflater.inflate(R.layout.control_list, container, false);

            // Without options, only the inflated layout is returned and no listener is attached.
            if (this.options != null && ! this.options.isEmpty()) {

                this.spinner = view.findViewById(R.id.listview_id);
                this.spinner.setOnItemSelectedListener(null); // Clear the listener while populating.

                this.adapter = new SpinnerAdapter(inflater.getContext(), android.R.layout.simple_list_item_1, options);
                this.spinner.setAdapter(this.adapter);
                // The current value is selected before the listener is attached, and while the
                // flag is cleared, so this initial selection is not sent.
                this.selectCurrentValue();

                this.spinner.setOnItemSelectedListener(selectionListener);

            }
            this.acceptSelections.set(true);
        }

        return view;
    }

    /**
     * Both the closed spinner and the drop-down rows show the option's description in the same
     * one-line layout.
     */
    class SpinnerAdapter extends ArrayAdapter<DeviceInfo> {

        protected LayoutInflater inflater;
        protected List<DeviceInfo> items;

        public SpinnerAdapter(Context context, int textViewResourceId, List<DeviceInfo> objects) {
            super(context, textViewResourceId, objects);
            this.inflater = LayoutInflater.from(context);
            this.items = objects;
        }

        @Override
        public int getCount(){
            return this.items.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(android
                        .R.layout.simple_dropdown_item_1line, parent, false);
            }
            DeviceInfo option = this.items.get(position);
            ((TextView) convertView).setText(option.getDescription());

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(android
                        .R.layout.simple_dropdown_item_1line, parent, false);
            }
            DeviceInfo option = this.items.get(position);
            ((TextView) convertView).setText(option.getDescription());
            return convertView;
        }
    }

    static class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        /**
         * A weak reference lets the fragment be collected while the spinner still holds this
         * listener; any event after that returns early.
         */
        protected WeakReference<SpinnerControlFragment> ownerRef;

        public SpinnerSelectionListener(final SpinnerControlFragment fragment) {
            this.ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void onItemSelected(
                AdapterView<?> adapterView,
                View view,
                int position,
                long id) {

            final SpinnerControlFragment owner = this.ownerRef.get();

            if (owner == null) {
                return;
            }

            // position indexes the fragment's options list, which is the same list the adapter
            // shows.
            if (owner.ready && owner.acceptSelections.get()) {
                final DeviceInfo option = owner.options.get(position);

                Runnable task = () -> {
                        // Falls back to DeviceType.GENERIC when the fragment has no channel.
                        owner.sendCommand(owner.channel == null ? DeviceType.GENERIC : owner.channel.getDeviceType(), owner.serviceId, owner.nodeId, option.getControlValue());
                };
                new Thread(task).start();
            }
            else {
                // A suppressed event still marks the fragment ready, so later events that arrive
                // while the flag is set will be sent.
                owner.ready = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // NOOP
        }
    }
}
