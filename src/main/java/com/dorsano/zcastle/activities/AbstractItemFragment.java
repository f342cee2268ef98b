/*
 * Base fragment that shows one child fragment per device, laid out in rows of equal-width cells,
 * and keeps them current from a background loop. A polling thread calls refreshItems, which
 * collects and sorts the devices of the subclass's types and compares them with the itemFragments
 * map. If they differ, the layout is rebuilt on the UI thread through fillLayout; otherwise each
 * existing child is rebound to its room status and redrawn. onResume starts polling; onPause,
 * onStop and onDestroyView stop it and drop the children, with the attached and dirty flags gating
 * and forcing that work.
 */
package com.dorsano.zcastle.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.IdGenerator;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceType;
import app.core.model.RoomKey;
import app.core.model.Tag;
import app.dashboard.service.DeviceController;
import app.ui.device.BaseDeviceFragment;
import app.ui.device.DeviceComparator;
import app.ui.device.DeviceFragmentFactory;

import com.dorsano.zcastle.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractItemFragment extends Fragment {
    protected Activity activity;
    protected View rootView = null;
    protected File cacheDir;
    protected CancellableThread pollThread = null;
    /**
     * Gates polling, layout building and status loading; cleared whenever polling stops.
     */
    protected boolean attached = true;
    /**
     * Synchronized because the polling thread reads it while the UI thread rebuilds or clears it.
     */
    protected Map<DeviceDescriptor, Fragment> itemFragments =
            Collections.synchronizedMap(new HashMap<DeviceDescriptor, Fragment>());
    protected Map<RoomKey, HubRoom> itemStatuses = new HashMap<RoomKey, HubRoom>();
    /**
     * Keeps a second refreshItems call from running while one is in progress.
     */
    protected AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Forces a full rebuild on the next refresh; set by lifecycle events and cleared only at the
     * end of fillLayout.
     */
    protected boolean dirty = false;

    public AbstractItemFragment() {
    }

    /**
     * Returns a fresh copy, so callers get an empty list rather than null when the controller has
     * no tags.
     */
    public List<Tag> loadTags() {
        List<Tag> list = new ArrayList<Tag>();
        DeviceController controller = DeviceController.getInstance(null, getContext());
        List<Tag> tags = controller.getTags();
        if (tags != null) {
            list.addAll(tags);
        }
        return list;
    }

    /**
     * Nothing is written to the bundle and the superclass method is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    protected void refreshItems() {
        if (updating.get()) {
            return;
        }
        if (isActive()) {
            updating.set(true);
            final List<DeviceDescriptor> items = collectItems();
            Collections.sort(items, new DeviceComparator());
            for (DeviceDescriptor itemDescriptor : items) {
                Fragment itemWrapper = itemFragments.get(itemDescriptor);
                if (itemWrapper == null) {
                    dirty = true;
                    break;
                }
            }
            // Every current device has a child, so only extra children (devices that have gone
            // away) can still make the layout stale.
            if (! dirty) {
                List<DeviceDescriptor> keyList = new ArrayList<DeviceDescriptor>(itemFragments.keySet());
                for (DeviceDescriptor itemDescriptor : items) {
                    // remove drops the first equal key, so what is left are children whose device
                    // is no longer listed.
                    keyList.remove(itemDescriptor);
                }
                if (! keyList.isEmpty()) {
                    dirty = true;
                }
            }
            if (dirty) {
                if (getActivity() != null) {
                    // View and fragment changes must run on the UI thread, while this method
                    // usually runs on the polling thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cacheDir = createInflater().getContext().getCacheDir();
                            fillLayout(items,
                                    createInflater(),
                                    createContainer(),
                                    getPathPrefix(),
                                    getItemSpacing());
                        }
                    });
                }
            } else {
                for (DeviceDescriptor itemDescriptor : items) {
                    Fragment itemWrapper = itemFragments.get(itemDescriptor);
                    if (itemWrapper instanceof BaseDeviceFragment) {
                        BaseDeviceFragment device = (BaseDeviceFragment) itemWrapper;
                        HubRoom status = getItemStatuses().get(new RoomKey(itemDescriptor.getServiceId(),
                                itemDescriptor.getRoomId()));
                        device.bind(status, itemDescriptor);
                        if (isAdded()) {
                            device.refreshView();
                        }
                    }
                }
            }
            // Cleared as soon as the rebuild is posted, before the UI thread has run fillLayout.
            updating.set(false);
        }
    }

    protected static class PollingThread extends CancellableThread {
        protected boolean running = true;
        /**
         * Weak, so a running thread does not keep a discarded fragment alive; the loop ends once
         * it is collected.
         */
        protected WeakReference<AbstractItemFragment> fragmentRef;

        public PollingThread(AbstractItemFragment fragment) {
            fragmentRef = new WeakReference<AbstractItemFragment>(fragment);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void cancel() {
            running = false;
        }

        @Override
        public void run() {
            while (true) {
                AbstractItemFragment fragment = fragmentRef.get();
                if (fragment == null || ! running) {
                    break;
                }
                try {
                    // Refresh while no tags are loaded, waiting longer after each refresh
                    boolean yield = false;
                    // A refresh happens only while no tags are loaded and the fragment is
                    // attached; otherwise the thread just checks again after 250 ms.
                    if (fragment.loadTags().isEmpty()
                            && fragment.attached) {
                        fragment.refreshItems();
                        yield = true;
                    }
                    if (! yield) {
                        Thread.sleep(250);
                    } else {
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    running = false;
                    break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // Kept up to date here and on configuration changes because fillLayout passes it to every
        // new device fragment.
        cacheDir = context.getCacheDir();
    }

    @Override
    public void onResume() {
        attached = true;
        // Marked dirty so the first refresh after resuming rebuilds all children.
        dirty = true;
        super.onResume();
        restartPolling();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        attached = true;
        dirty = true;
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dirty = true;
        Context context = getContext();
        if (context != null) {
            this.cacheDir = context.getCacheDir();
        }
    }

    @Override
    public void onDestroyView() {
        stopPolling();
        attached = false;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        stopPolling();
        attached = false;
        super.onStop();
    }

    protected void fillLayout(List<DeviceDescriptor> items,
                              LayoutInflater inflater,
                              LinearLayout parent, String rootLabel, int padding) {
        // With no container or after detaching, nothing is built, yet dirty is still cleared
        // below.
        if (parent != null && attached) {
            removeFragments();
            DeviceController controller = DeviceController.getInstance(null, getContext());
            try {
                // The cast applies to the dimension before doubling: with padding 10 and a
                // dimension of 8, each cell is 10 + 8 * 2 = 26 pixels wide.
                int defaultWidth = padding + (int) getResources().getDimension(R.dimen.standardItemPadding) * 2;
                int totalWidth = parent.getWidth();
                int rowWidth = 0;
                // With a width of 100 this gives 3 cells per row and rounding (100 - 78) / 3 = 7
                // spare pixels per cell. Before the container is measured its width is 0, giving 1
                // cell per row.
                int countInRow = Math.max(totalWidth / defaultWidth, 1);
                int rounding = (totalWidth - countInRow * defaultWidth) / countInRow;
                LinearLayout parentRow = createRow();
                parent.addView(parentRow);
                for (DeviceDescriptor device : items) {
                    FragmentManager manager = getFragmentManager();
                    BaseDeviceFragment deviceWrapper = DeviceFragmentFactory.create(device, cacheDir, controller, null);
                    if (deviceWrapper != null
                            && manager != null
                            && device.buildIdentifier() != null) {
                        // Tracing width 100 and cell 26: totals run 26, 52, 78, then 104 exceeds
                        // 100, so the fourth cell opens a new row and the total restarts at 26.
                        // With width 0 the first item already exceeds it, leaving the first row
                        // empty.
                        rowWidth += defaultWidth;
                        // Start a new row once the current one is full
                        if (rowWidth > totalWidth) {
                            parentRow = createRow();
                            parent.addView(parentRow);
                            rowWidth = defaultWidth;
                        }
                        // The cell gets a fresh id before it is added to the row, because the
                        // transaction below places the fragment by that container id.
                        LinearLayout cell = createCell(rounding, countInRow);
                        parentRow.addView(cell);
                        String deviceLabel = rootLabel + "/" + deviceWrapper.getLabel();
                        try {
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(cell.getId(), deviceWrapper, deviceLabel);
                            transaction.commit();
                            // Recorded only after a commit that did not throw, so the map lists
                            // just the children actually placed.
                            itemFragments.put(device, deviceWrapper);
                        } catch (Exception e) {
                            Log.d(getLogTag(), "Unable to update view {}", e);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                Log.d(getLogTag(), "Unable to update fragment", e);
            }
        }
        dirty = false;
    }

    protected LinearLayout createCell(int rounding, int countInRow) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setId(IdGenerator.getInstance().nextId());
        // Half the spare width goes on the left, e.g. 7 / 2 = 3 pixels.
        cell.setPadding(rounding / 2, 0, 0, 0);
        return cell;
    }

    protected boolean isActive() {
        return attached;
    }

    /**
     * Any running thread is cancelled and interrupted before its replacement starts, so only one
     * loop polls this fragment.
     */
    protected void restartPolling() {
        this.attached = true;
        if (pollThread != null
                && pollThread.isRunning()) {
            pollThread.cancel();
            pollThread.interrupt();
            pollThread = null;
        }
        pollThread = new PollingThread(this);
        pollThread.start();
    }

    protected LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getActivity());
        row.setId(IdGenerator.getInstance().nextId());
        return row;
    }

    protected abstract LinearLayout createContainer();

    protected abstract LayoutInflater createInflater();

    public void stopPolling() {
        if (pollThread != null
                && pollThread.isRunning()) {
            pollThread.cancel();
            pollThread.interrupt();
        }
        pollThread = null;
        // Child fragments are removed as well, so the next resume rebuilds them all.
        removeFragments();
        this.attached = false;
    }

    protected void removeFragments() {
        FragmentManager manager = getFragmentManager();
        // the polling thread reads the map meanwhile
        synchronized (itemFragments) {
            Iterator<Map.Entry<DeviceDescriptor, Fragment>> iterator = itemFragments.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<DeviceDescriptor, Fragment> entry = iterator.next();
                try {
                    // The entry leaves the map before the transaction, so it is dropped even if
                    // the remove transaction fails.
                    iterator.remove();
                    if (manager != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.remove(entry.getValue());
                        transaction.commit();
                    }
                } catch (Exception e) {
                    Log.d(getLogTag(), "Unable to update view {}", e);
                }
            }
        }
    }

    public abstract String getLogTag();

    @Override
    public void onPause() {
        if (pollThread != null
                && pollThread.isRunning()) {
            pollThread.cancel();
            pollThread.interrupt();
        }
        pollThread = null;
        stopPolling();
        this.attached = false;
        super.onPause();
    }

    public Map<RoomKey, HubRoom> getItemStatuses() {
        // Loaded once, on the first call that finds the map empty while attached; later calls
        // return the same map without asking the controller again.
        if (itemStatuses.isEmpty()
                && attached) {
            List<HubRoom> deviceStatusList = DeviceController.getInstance(null, getContext()).getRooms();
            for (HubRoom status : deviceStatusList) {
                itemStatuses.put(status.getRoomKey(), status);
            }
        }
        return itemStatuses;
    }

    /**
     * Devices appear in the order of the subclass's type list and then the controller's order;
     * refreshItems sorts them afterwards.
     */
    protected List<DeviceDescriptor> collectItems() {
        List<DeviceDescriptor> list = new ArrayList<DeviceDescriptor>();
        DeviceController controller = DeviceController.getInstance(null, getContext());
        List<DeviceType> deviceTypeList = getSourceList();
        for (DeviceType deviceType : deviceTypeList) {
            List<DeviceDescriptor> sourceList = controller.getDevicesOfType(deviceType);
            if (sourceList != null) {
                for (DeviceDescriptor source : sourceList) {
                    // Skips devices equal to ones already listed, so a device reported under
                    // several types gets only one cell.
                    if (! list.contains(source)) {
                        list.add(source);
                    }
                }
            }
        }
        return list;
    }

    protected abstract int getItemSpacing();

    protected abstract List<DeviceType> getSourceList();

    protected abstract String getPathPrefix();
}
