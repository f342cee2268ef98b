/*
 * Shows one device's name, status text and status icon, hosts its control fragments, and keeps the
 * status current by polling. buildView inflates the layout, looks up the views, and asks
 * ControlLayoutBuilder to add controls for the descriptor into the controls layout. onCreateView
 * starts a background PollingRunnable that asks the controller for the same device every half
 * second. When that device's status text changes, the runnable swaps in the new descriptor and
 * calls refreshView, which redraws the status and icon on the main thread. setCacheDir and
 * setController need to be called before buildView and polling, because both use these values.
 */
package app.control.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dashboard.service.DeviceController;
import app.hub.cache.ImageCache;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceScope;
import app.core.model.DeviceState;
import app.core.model.SensorReading;
import app.ui.device.BaseDeviceFragment;

import com.dorsano.zcastle.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileDetailFragment extends BaseDeviceFragment {

    protected TextView labelView;
    protected TextView statusView;
    protected ImageView iconView;
    protected File cacheDir;
    protected DeviceController controller;
    protected Map<String, Fragment> fragments = new HashMap<>();
    protected ImageCache imageCache;
    protected LinearLayout controlsLayout;

    /**
     * Hides the icon first and shows it again only when a non-blank image path is found in the
     * image cache, so a missing image leaves no stale icon. Without a cache, the method returns
     * with the icon hidden and the status text unchanged; non-sensor states also leave the text as
     * it was.
     */
    private void refreshStatus () {
        String serviceId = descriptor.getServiceId();
        DeviceState state = descriptor.getState();

        this.iconView.setVisibility(View.INVISIBLE);

        if (this.imageCache == null) {
            return;
        }

        if (state instanceof SensorReading) {
            SensorReading sensor = (SensorReading) state;
            String iconPath = sensor.getStatusImage();

            if (iconPath != null  && ! iconPath.trim().isEmpty()) {
                String key = ImageCache.buildKey(serviceId, iconPath);
                Bitmap iconImage = this.imageCache.get(key);

                if (iconImage != null) {
                    this.iconView.setImageBitmap(iconImage);
                    this.iconView.setVisibility(View.VISIBLE);
                }

            }

            String value = sensor.getStatus();
            statusView.setText(value);

            // Hide the status text if it is empty.

            if (value == null || value.isEmpty()) {
                statusView.setVisibility(View.INVISIBLE);
            }
            else {
                statusView.setText(value);
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refreshView () {
        Runnable guiTask = new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        };

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            guiTask.run();
        } else if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(guiTask);
        }
    }

    @Override
    public void onResume() {
        // Mark as active so the polling thread keeps running.
        this.resumed = true;

        super.onResume();
    }

    /**
     * Prefers the sensor's value and falls back to its status when the value is null or empty; any
     * other kind of state yields null.
     */
    public String getDisplayLabel(final DeviceState state) {
        String detail = null;

        if (state instanceof SensorReading) {
            SensorReading sensor = (SensorReading) state;

            if (sensor.getValue() != null && ! sensor.getValue().isEmpty()) {
                detail = sensor.getValue();
            }
            else {
                detail = sensor.getStatus();
            }
        }

        return detail;
    }

    public void setCacheDir (File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setController (final DeviceController controller) {
        this.controller = controller;
    }

    /**
     * Each call starts another independent polling thread.
     */
    protected void startPolling() {
        Thread pollingThread = new Thread(new PollingRunnable(this));
        pollingThread.start();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        startPolling();

        return rootView;
    }

    @Override
    public View buildView () {
        View view = null;

        // Only the cache is created here. Without a cache dir, refreshStatus keeps the icon
        // hidden.
        if (this.cacheDir != null) {
            this.imageCache = ImageCache.getInstance(this.cacheDir);
        }

        // The layout and controls exist only when viewRequested is set. viewBuilt is set whenever
        // a descriptor is present, even if it has no name.
        if (this.viewRequested) {
            view = this.inflater.inflate(R.layout.tile_detail_item_status, this.container, false);

            if (this.descriptor != null) {

                if (this.descriptor.getName() != null) {
                    this.labelView = view.findViewById(R.id.tile_label);
                    this.labelView.setText(this.descriptor.getName());

                    this.statusView = view.findViewById(R.id.tile_status);
                    this.iconView = view.findViewById(R.id.tile_status_icon);
                    this.controlsLayout = view.findViewById(R.id.tile_detail_controls);

                    refreshStatus();

                    // The controls layout is shown only when addControls returns true. It receives
                    // the fragments map, the descriptor and the display label derived from the
                    // current state.
                    if (ControlLayoutBuilder.addControls(fragments, this.descriptor, getDisplayLabel(descriptor.getState()), getChildFragmentManager(), controlsLayout, inflater, cacheDir, this.controller)) {
                        this.controlsLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.controlsLayout.setVisibility(View.INVISIBLE);
                    }
                }

                this.viewBuilt = true;
            }
        }

        return view;
    }

    // We run this in a separate thread.
    static class PollingRunnable implements Runnable {

        /**
         * Held weakly so polling does not keep the fragment alive; once the fragment is collected,
         * the loop ends.
         */
        protected WeakReference<TileDetailFragment> ownerRef;

        public PollingRunnable(final TileDetailFragment fragment) {
            this.ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            while (true) {

                TileDetailFragment parent = this.ownerRef.get();

                // The loop ends the first time any check fails, including when resumed is false,
                // and it is not restarted here.
                if (parent != null && parent.resumed && parent.descriptor != null) {
                    DeviceFilter filter = new DeviceFilter(DeviceScope.SINGLE_DEVICE);
                    filter.setServiceId(parent.descriptor.getServiceId());
                    filter.setDeviceId(parent.descriptor.getNodeId());
                    filter.setType(parent.descriptor.getType());

                    // The filter narrows the query to the descriptor's service, node and type, and
                    // only the first result is used.
                    List<DeviceDescriptor> devices = parent.controller.getDevices(filter);

                    if (devices != null) {
                        if ( ! devices.isEmpty()) {
                            DeviceDescriptor descriptor = devices.iterator().next();

                            String status = null;
                            DeviceState state = descriptor.getState();

                            if (state instanceof SensorReading) {
                                SensorReading sensor = (SensorReading) state;

                                status = sensor.getStatus();
                            }

                            // A null status, or one equal to the text already shown, leaves the
                            // descriptor untouched, so refreshes happen only when the status
                            // changes.
                            if (status != null && ! status.equals(parent.statusView.getText().toString())) {
                                parent.descriptor = descriptor;
                                parent.refreshView();
                            }
                        }
                    }
                }
                else {
                    return; // If our parent is gone, stop.
                }

                try {
                    // An interrupt is ignored, and polling continues on the next pass.
                    Thread.sleep(500);
                } catch (InterruptedException e) {}
            }
        }
    }
}
