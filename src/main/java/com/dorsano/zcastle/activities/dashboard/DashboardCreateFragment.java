/*
 * Creates or edits one device filter. It shows root devices grouped into titled sections (Cameras,
 * Scenes, Devices), each with a check, beside name and enabled fields. On save it writes the
 * identifiers of the checked devices as a DEVICE_IDS filter through the controller. reload() makes
 * a fresh sectioned adapter and fills the fields from the filter being edited. loadSections then
 * runs on a worker thread and queues each change to the adapter on the main thread. Every
 * DashboardItem keeps its own selected flag: it is set from the filter at load, flipped per
 * section by SectionCheckListener, and read back by saveFilter. setController and setFilter are
 * read when the view is made, so they take effect only if called before that.
 */
package com.dorsano.zcastle.activities.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRole;
import app.core.model.DeviceScope;
import app.core.model.DeviceType;
import app.dashboard.binding.DescriptorItemBinding;
import app.dashboard.binding.DescriptorSectionBinding;
import app.dashboard.binding.DashboardEditBinding;
import app.dashboard.service.DeviceController;
import app.ui.device.DeviceComparator;

import com.dorsano.zcastle.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DashboardCreateFragment extends Fragment {
    protected DeviceController controller;
    protected DeviceFilter filter;
    protected List<DeviceSectionAdapter> sections = new ArrayList<>();
    protected SectionedRecyclerViewAdapter sectionAdapter;
    protected View rootView;
    protected Switch enabledSwitch;
    protected EditText nameField;
    protected Button saveButton;
    protected DashboardEditBinding binding;
    /**
     * Orders section items by their devices, delegating to DeviceComparator.
     */
    class DashboardItemComparator implements Comparator<DashboardItem> {
        DeviceComparator comparator = new DeviceComparator();

        @Override
        public int compare(DashboardItem d1, DashboardItem d2) {
            return comparator.compare(d1.getDevice(), d2.getDevice());
        }
    }
    /**
     * Row holder for one device; the DashboardItem itself is the row's presenter.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private DescriptorItemBinding binding;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = DescriptorItemBinding.bind(itemView);
        }

        void bind(DashboardItem dashboardItem) {
            binding.setPresenter(dashboardItem);
            binding.executePendingBindings();
        }
    }
    class SectionViewHolder extends RecyclerView.ViewHolder {

        private DescriptorSectionBinding binding;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = DescriptorSectionBinding.bind(itemView);
        }

        /**
         * The presenter gets the title, the section's item list and the adapter, so the header
         * check can select every item and redraw that section by its title.
         */
        void bind(String title, List<DashboardItem> items, SectionedRecyclerViewAdapter parent) {
            binding.setTitle(title);
            binding.setPresenter(new SectionCheckListener(title, items, parent));
            binding.executePendingBindings();
        }
    }
    /**
     * One section of the sectioned adapter. expanded is never changed here, so all items show.
     * Equality uses the title alone, the same title used as the section's key in addSection.
     */
    class DeviceSectionAdapter extends Section {
        String title;
        List<DashboardItem> items;
        boolean expanded = true;

        public DeviceSectionAdapter(String title, List<DashboardItem> items) {
            super(newConfig());

            setItems(items);
            setTitle(title);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder)holder;

            // Reads the fragment's current sectionAdapter at bind time, not one captured when the
            // section was made.
            sectionViewHolder.bind(title, items, sectionAdapter);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!items.isEmpty()) {
                if (position < items.size()) {
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder)holder;
                    DashboardItem dashboardItem = items.get(position);

                    deviceViewHolder.bind(dashboardItem);
                }
            }
        }

        public List<DashboardItem> getItems() {
            return items;
        }

        public void setItems(List<DashboardItem> items) {
            // A null list becomes an immutable empty list, so counting and iterating never meet
            // null.
            this.items = items != null ? items : Collections.emptyList();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getContentItemsTotal() {
            // A collapsed section reports zero items, which leaves only its header.
            return expanded? items.size() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DeviceSectionAdapter that = (DeviceSectionAdapter) o;
            return Objects.equals(title, that.title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new SectionViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new DeviceViewHolder(view);
        }
    }
    /**
     * Goes back to the previous screen only when saveFilter succeeds; on a taken name it stays,
     * with the toast shown.
     */
    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (saveFilter()) {
                FragmentManager fm = getFragmentManager();
                Activity activity = getActivity();

                if (fm != null && activity != null) {
                    // The click already runs on the UI thread, so runOnUiThread pops the back
                    // stack at once.
                    activity.runOnUiThread(fm::popBackStack);
                }
            }
        }
    };
    /**
     * Compares case-insensitively by lowercasing both sides: "Scenes", "Cameras", "Devices" sort
     * as Cameras, Devices, Scenes.
     */
    class SectionNameComparator implements Comparator<String> {
        @Override
        public int compare(String left, String right) {
            return left.toLowerCase().compareTo(right.toLowerCase());
        }
    }

    // Section layout parameters shared by all device sections.
    private static SectionParameters newConfig() {
        // Device rows use the item layout, which DeviceViewHolder binds as DescriptorItemBinding.
        // The header uses the section layout, which SectionViewHolder binds as
        // DescriptorSectionBinding.
        SectionParameters.Builder builder = SectionParameters.builder();
        builder.itemResourceId(R.layout.dashboard_create_descriptor_item);
        builder.headerResourceId(R.layout.dashboard_create_descriptor_section);

        return builder.build();
    }

    /**
     * Runs on the worker thread started by reload. It fetches every device with an ALL-scope
     * filter and keeps ROOT-role ones. It groups them by section title, sorts names and items,
     * then queues each addSection and one final notify. The removal below is queued on the main
     * thread before any of these, so it runs first.
     */
    private void loadSections() {
        // The recycler lays its adapter out on the UI thread: change the adapter there only
        new Handler(Looper.getMainLooper()).post(sectionAdapter::removeAllSections);

        // With no controller the list is only emptied.
        if (controller == null) return;

        DeviceFilter deviceFilter = new DeviceFilter(DeviceScope.ALL);
        List<DeviceDescriptor> devices = controller.getDevices(deviceFilter);
        Map<String, List<DashboardItem>> sectionMap = new HashMap<>();
        List<String> sectionNames;
        Activity activity = getActivity();

        for (DeviceDescriptor device: devices) {
            if (device.getRole() == DeviceRole.ROOT) {
                addDevice(device, sectionMap);
            }
        }

        sectionNames = new ArrayList<>(sectionMap.keySet());
        Collections.sort(sectionNames, new SectionNameComparator());

        for (String sectionName: sectionNames) {
            List<DashboardItem> items = sectionMap.get(sectionName);

            // Every key was put together with its list, so this is never null here.
            if (items != null) {
                Collections.sort(items, new DashboardItemComparator());

                DeviceSectionAdapter section = new DeviceSectionAdapter(sectionName, items);

                sections.add(section);

                if (activity != null) {
                    activity.runOnUiThread(
                            () -> sectionAdapter.addSection(sectionName, section)
                    );

                }
            }
        }

        if (activity != null) {
            // One refresh after all sections are queued, rather than one per section.
            activity.runOnUiThread(() -> sectionAdapter.notifyDataSetChanged());
        }
    }

    /**
     * A new filter (null) leaves both fields as the layout sets them.
     */
    private void fillFields() {
        if (filter != null) {
            nameField.setText(filter.getName());
            enabledSwitch.setChecked(filter.isEnabled());
        }
    }

    /**
     * Collects identifiers of selected items from a copy of the adapter's section map, in that
     * map's order. It then saves unless the name is taken. Returns false only for a taken name,
     * which keeps the editor open.
     */
    private boolean saveFilter() {
        String name = nameField.getText().toString();
        boolean enabled = enabledSwitch.isChecked();
        List<String> devices = new ArrayList<>();
        Map<String, Section> sectionMap = sectionAdapter.getCopyOfSectionsMap();

        for (Section sectionItem: sectionMap.values()) {
            // Every section added in loadSections is a DeviceSectionAdapter.
            DeviceSectionAdapter section = (DeviceSectionAdapter)sectionItem;
            List<DashboardItem> items = section.getItems();

            for (DashboardItem dashboardItem: items) {
                if (dashboardItem.isSelected()) {
                    DeviceDescriptor device = dashboardItem.getDevice();

                    devices.add(device.buildIdentifier());
                }
            }
        }

        if (!isNameTaken(name)) {
            DeviceFilter filter = new DeviceFilter(DeviceScope.DEVICE_IDS);

            if (this.filter != null) {
                // Carries the edited filter's id onto the new object; a new filter gets no id set
                // here.
                filter.setId(this.filter.getId());
            }

            filter.setName(name);
            filter.setEnabled(enabled);
            // Not hidden, so the chooser's edit action will open it again.
            filter.setHidden(false);
            filter.setDeviceIds(devices);

            controller.saveFilter(filter);
        } else {
            showToast("Filter name: " + name + " taken, please choose another");
            return false;
        }

        return true;
    }

    /**
     * A new adapter on each reload discards earlier sections and their selections.
     */
    private void setupRecycler() {
        RecyclerView recyclerView = binding.list;

        sectionAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(sectionAdapter);
    }

    /**
     * Skips types whose title is null (MODE). Otherwise it creates the section's list on first use
     * and adds the item, preselected when the filter being edited names the device.
     */
    private void addDevice(DeviceDescriptor device, Map<String, List<DashboardItem>> sectionMap) {
        String sectionName = sectionTitle(device.getType());

        if (sectionName != null) {
            List<DashboardItem> sectionItems = sectionMap.get(sectionName);

            if (sectionItems == null) {
                sectionItems = new ArrayList<>();
                sectionMap.put(sectionName, sectionItems);
            }

            DashboardItem dashboardItem = new DashboardItem(device);

            dashboardItem.setSelected(isInFilter(device));

            sectionItems.add(dashboardItem);
        }
    }

    /**
     * Matches by buildIdentifier, the same form saveFilter writes, so a saved device comes back
     * checked. With no filter being edited, nothing is preselected.
     */
    private boolean isInFilter(DeviceDescriptor device) {
        if (filter != null) {
            List<String> devices = filter.getDeviceIds();

            return devices.contains(device.buildIdentifier());
        }

        return false;
    }

    /**
     * Keeping the edited filter's own name is allowed. Otherwise any exact, case-sensitive match
     * among the controller's filters counts. Editing "Home" and saving as "Home" gives false; a
     * new "home" beside "Home" also gives false.
     */
    private boolean isNameTaken(String name) {
        if (filter != null) {
            if (filter.getName().equals(name))
                return false;
        }

        List<DeviceFilter> filters = controller.getFilters();

        for (DeviceFilter filter: filters) {
            if (filter.getName().equals(name))
                return true;
        }

        return false;
    }

    /**
     * MODE gives null and is left out; CAMERA gives Cameras, SCENE gives Scenes, and every other
     * type gives Devices.
     */
    private String sectionTitle(DeviceType deviceType) {
        String title = null;

        switch (deviceType) {
            case MODE:
                title = null;
                break;

            case CAMERA:
                title = "Cameras";
                break;

            case SCENE:
                title = "Scenes";
                break;

            default:
                title = "Devices";
                break;

        }

        return title;
    }

    /**
     * The adapter is made before the worker starts, so loadSections always has one to post to.
     * fillFields stays on this thread because it touches views.
     */
    protected void reload() {
        setupRecycler();
        fillFields();

        new Thread(() -> loadSections()).start();
    }

    @Override
    public void onResume() {
        // Loaded once its view is made: on a return, keep the user's unsaved edits
        if (sectionAdapter == null) reload();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public void setFilter(DeviceFilter filter) {
        this.filter = filter;
    }

    public void setController(DeviceController controller) {
        this.controller = controller;
    }

    /**
     * Posts to the main looper so a toast can be asked for from any thread; the context is read
     * when the post runs.
     */
    protected void showToast(String message) {
        (new Handler(Looper.getMainLooper())).post(() -> {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Context context = getActivity();

        if (context != null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.dashboard_create, container,
                    false);
            rootView = binding.getRoot();
            RecyclerView recyclerView = rootView.findViewById(R.id.dashboard_descriptor_list);

            nameField = rootView.findViewById(R.id.dashboard_name);
            enabledSwitch = rootView.findViewById(R.id.enabled_switch);
            saveButton = rootView.findViewById(R.id.save_btn);
            saveButton.setOnClickListener(new SaveClickListener());
        }

        // Loads here, so the first onResume finds sectionAdapter set and does not load again.
        reload();

        rootView.setVisibility(View.VISIBLE);

        return rootView;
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
