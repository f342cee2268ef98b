/*
 * Lists the saved device filters in a recycler and opens an editor for adding a new one. reload()
 * builds a new adapter on the calling thread, then loads the filters on a worker thread. The
 * worker hands a sorted copy to the UI thread, which refills the shared items list and refreshes
 * the adapter. That list is the same object the adapter reads and each row's DashboardItemActions
 * holds, so a row delete edits what is shown directly. The controller may arrive before or after
 * the view exists; setController rewires the add button and reloads only once the view has been
 * made.
 */
package com.dorsano.zcastle.activities.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.DeviceFilter;
import app.core.model.FilterComparator;
import app.dashboard.binding.DashboardChooserBinding;
import app.dashboard.binding.DashboardItemBinding;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashboardChooserFragment extends Fragment {
    protected DeviceController controller;
    protected View rootView = null;
    /**
     * One list object for the fragment's life. It is cleared and refilled rather than replaced, so
     * every adapter and row action built from it sees each reload.
     */
    protected List<DeviceFilter> items = new ArrayList<>();
    protected ChooserAdapter adapter;
    protected FloatingActionButton addButton;
    protected DashboardChooserBinding binding;

    /**
     * Holds the fragment and controller weakly, so the button's listener does not keep them
     * reachable. A click does nothing once either is gone or was never set.
     */
    private static class AddClickListener implements View.OnClickListener {
        WeakReference<Fragment> fragmentRef;
        WeakReference<DeviceController> controllerRef;

        public AddClickListener(Fragment fragment, DeviceController controller) {
            fragmentRef = new WeakReference<>(fragment);
            controllerRef =  new WeakReference<>(controller);
        }

        @Override
        public void onClick(View view) {
            Fragment fragment = fragmentRef.get();
            DeviceController controller = controllerRef.get();

            if (fragment == null || controller == null) return;

            // getFragmentManager gives null while the fragment is not attached; no transaction is
            // made then.
            FragmentManager fm = fragment.getFragmentManager();

            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // Open the editor in the data area.
                DashboardCreateFragment editor = new DashboardCreateFragment();
                editor.setController(controller);
                ft.replace(R.id.data_area, editor);
                // With the back stack entry, Back pops the editor and brings the chooser back in
                // the data area.
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }
    /**
     * Adapter over the list it is given. Each row binds DashboardItemBinding with its filter and
     * an actions presenter that can delete, edit or toggle it.
     */
    public class ChooserAdapter extends RecyclerView.Adapter<ChooserAdapter.ChooserViewHolder> {
        List<DeviceFilter> items;

        class ChooserViewHolder extends RecyclerView.ViewHolder {

            private DashboardItemBinding binding;

            ChooserViewHolder(DashboardItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(DeviceFilter deviceFilter) {
                binding.setItem(deviceFilter);
                // A new presenter on every bind, because holders are reused across positions and
                // the actions must capture the filter now at this position.
                binding.setPresenter(
                        new DashboardItemActions(deviceFilter, items, controller,
                                adapter, DashboardChooserFragment.this)
                );
                binding.executePendingBindings();
            }
        }

        public ChooserAdapter(List<DeviceFilter> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ChooserViewHolder holder, int position) {
            // A position past the end of the list leaves the holder with whatever it last showed.
            if (items.size() > position)
                holder.bind(items.get(position));
        }

        @Override
        public ChooserAdapter.ChooserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // attachToParent is false because the recycler adds row views itself.
            DashboardItemBinding binding = DashboardItemBinding.inflate(inflater, viewGroup,
                    false);

            return new ChooserViewHolder(binding);
        }
    }

    /**
     * Makes a new adapter on each call over the same items list, so rows still show the last
     * loaded filters until loadItems posts fresh ones.
     */
    private void setupRecycler() {
        RecyclerView recyclerView = binding.list;

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChooserAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the worker thread started by reload. If the controller is null or returns a null
     * list, the posted update empties the shown list. Without an activity nothing is posted and
     * the list stays as it was.
     */
    private void loadItems() {
        List<DeviceFilter> loaded = new ArrayList<>();

        if (controller != null) {
            List<DeviceFilter> dashboardFilterList = controller.getFilters();

            if (dashboardFilterList != null) {
                Collections.sort(dashboardFilterList, new FilterComparator());
                loaded.addAll(dashboardFilterList);
            }
        }

        Activity activity = getActivity();

        if (activity != null) {
            // The shown list changes on the UI thread only, as the recycler lays it out there
            activity.runOnUiThread(() -> {
                items.clear();
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
            });
        }
    }

    protected void reload() {
        setupRecycler();

        // The controller is read off the UI thread; only the final list swap goes back to it.
        new Thread(() -> loadItems()).start();
    }

    public void setController(DeviceController controller) {
        this.controller = controller;

        // Handed a new controller while shown: list and add with it
        if (addButton != null) {
            // The old listener still holds the previous controller, so a new listener is needed
            // for clicks to use this one.
            addButton.setOnClickListener(new AddClickListener(this, controller));
            reload();
        }
    }

    @Override
    public void onResume() {
        reload();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = getActivity();

        if (context != null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.dashboard_chooser, container, false);
            rootView = binding.getRoot();
            RecyclerView recyclerView = rootView.findViewById(R.id.dashboard_list);

            addButton = rootView.findViewById(R.id.dashboard_add_btn);
            // If the controller is not set yet, this listener holds null and clicks do nothing
            // until setController replaces it.
            addButton.setOnClickListener(new AddClickListener(this, controller));
        }

        // Loads once here, and onResume calls reload again, so a first show loads the list twice.
        reload();

        rootView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onPause() {

        super.onPause();
    }
}
