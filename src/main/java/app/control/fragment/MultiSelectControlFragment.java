/*
 * Shows a list of DeviceInfo options in a multi-select spinner and sends one command for each
 * chosen option. setOptions must be called before createView, because the spinner and its adapter
 * are built, and the fragment marked ready, only when the options list is non-empty. The adapter
 * shows each option by its description. The selection listener maps each checked index back to the
 * same list and sends that option's control value on its own background thread. refreshView only
 * redraws the spinner, on the main thread.
 */
package app.control.fragment;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.model.DeviceInfo;

import com.dorsano.zcastle.R;
import com.thomashaertel.widget.MultiSpinner;

import java.util.List;

public class MultiSelectControlFragment extends ControlFragment {

    private MultiSpinner multiSpinner;
    private List<DeviceInfo> options;
    private MultiSelectAdapter adapter;

    @Override
    public void refreshView() {
        final Runnable guiTask = new Runnable() {
            @Override
            public void run() {
                multiSpinner.invalidate();
            }
        };

        // On the main thread the redraw runs at once. From any other thread it is posted to the
        // activity, and it is dropped if the fragment has no activity.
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
    public String buildKey() {
        // With serviceId "s1" and nodeId "7" the key is "s1/7/list_items".
        return this.serviceId  + "/" + this.nodeId + "/" + "list_items";
    }

    @Override
    public View createView() {
        View view = null;

        if (this.viewCreated) {

            view = this.inflater.inflate(R.layout.control_list, this.container, false);

            // A null or empty option list returns the inflated layout without wiring the spinner
            // and leaves ready unset.
            if (this.options != null && ! this.options.isEmpty()) {

                this.multiSpinner = view.findViewById(R.id.listview_id);

                this.adapter = new MultiSelectAdapter(this.inflater.getContext(), android.R.layout.simple_list_item_1, options);
                this.multiSpinner.setAdapter(this.adapter, false, selectionListener);

                this.ready = true;
            }
        }

        return view;
    }

    private MultiSpinner.MultiSpinnerListener selectionListener = new MultiSpinner.MultiSpinnerListener() {

        @Override
        public void onItemsSelected(boolean[] vals) {

            // Index i of vals matches index i of options, so vals {true, false, true} starts two
            // threads, sending the control values of options 0 and 2.
            for (int i = 0; i < vals.length; i++) {
                if (vals[i]) {
                    String controlValue = options.get(i).getControlValue();

                    Runnable task = new Runnable() {

                        @Override
                        public void run() {
                            sendCommand(channel.getDeviceType(), serviceId, nodeId, controlValue);
                        }
                    };

                    new Thread(task).start();
                }
            }
        }
    };

    /**
     * getView and getDropDownView both inflate the same one-line row and fill it with the option's
     * description. The count is read from the list passed in, so it follows that list.
     */
    static class MultiSelectAdapter extends ArrayAdapter<DeviceInfo> {

        protected LayoutInflater inflater;
        protected List<DeviceInfo> items;

        public MultiSelectAdapter(Context context, int textViewResourceId, List<DeviceInfo> objects) {
            super(context, textViewResourceId, objects);
            this.inflater = LayoutInflater.from(context);
            this.items = objects;
        }

        @Override
        public int getCount(){

            return items.size();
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
}
