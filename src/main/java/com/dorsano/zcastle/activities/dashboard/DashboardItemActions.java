/*
 * Row presenter for one filter in the chooser, offering delete, edit and enable-toggle. The list,
 * controller, adapter and fragment are held weakly, so each step is skipped if its target is gone.
 * Only the filter is held strongly.
 */
package com.dorsano.zcastle.activities.dashboard;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.model.DeviceFilter;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class DashboardItemActions {
    protected WeakReference<List<DeviceFilter>> itemsRef;
    protected DeviceFilter filter;
    protected WeakReference<DeviceController> controllerRef;
    protected WeakReference<DashboardChooserFragment.ChooserAdapter> adapterRef;
    protected WeakReference<Fragment> fragmentRef;

    public DashboardItemActions(DeviceFilter filter, List<DeviceFilter> items,
                                DeviceController controller,
            DashboardChooserFragment.ChooserAdapter adapter, Fragment fragment) {
        this.filter = filter;
        this.itemsRef = new WeakReference<>(items);
        this.controllerRef = new WeakReference<>(controller);
        this.adapterRef = new WeakReference<>(adapter);
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Removes the filter through the controller, then from the list shared with the fragment, then
     * refreshes the adapter. Each step runs only if its target is still reachable.
     */
    public void onDelete(View view) {
        DeviceController controller = controllerRef.get();

        if (controller != null)
            controller.removeFilter(filter);

        List<DeviceFilter> items = itemsRef.get();

        if (items != null)
            items.remove(filter);

        DashboardChooserFragment.ChooserAdapter adapter = adapterRef.get();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onEdit(View view) {
        // Hidden filters cannot be edited; the click does nothing.
        if (!filter.isHidden()) {
            Fragment fragment = fragmentRef.get();
            DeviceController controller = controllerRef.get();

            if (fragment == null || controller == null) return;

            FragmentManager fm = fragment.getFragmentManager();

            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // Open the editor for this filter in the data area.
                DashboardCreateFragment editor = new DashboardCreateFragment();
                editor.setController(controller);
                editor.setFilter(filter);
                ft.replace(R.id.data_area, editor);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

    public void onToggle(View view) {
        // Flips the same object the row shows, then saves it. Without a controller the change
        // stays in memory only.
        filter.setEnabled(!filter.isEnabled());

        DeviceController controller = controllerRef.get();

        if (controller != null)
            controller.saveFilter(filter);
    }
}
