/*
 * Shows a row of filter tabs and, under them, a grid of tile fragments for the root devices that
 * the selected filter returns. onCreateView inflates the layout and calls initFilters, which
 * restores the last chosen filter from shared preferences and starts one refresh pass. onResume
 * then starts a RefreshThread that calls refreshDisplay about once a second while the display is
 * visible. Each pass loads room statuses, rebuilds the tabs and the current filter, then either
 * posts a full relayout to the UI thread or rebinds the tiles already shown. The atomic flags make
 * a pass skip while a filter change or a layout is running. onPause and onDestroyView save the
 * filter and stop the thread.
 */
package com.dorsano.zcastle.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.IdGenerator;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceRole;
import app.core.model.RoomKey;
import app.dashboard.service.DeviceController;
import app.ui.device.BaseDeviceFragment;
import app.ui.device.DeviceComparator;
import app.ui.device.DeviceFragmentFactory;

import com.dorsano.zcastle.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilteredDeviceFragment extends Fragment {
  protected static final String TAG = FilteredDeviceFragment.class.getCanonicalName();
  /**
   * Assigned in initFilters; getFilters, fetchDevices, loadStatuses and isFilterEnabled all
   * dereference it, so initFilters must run before any refresh pass.
   */
  protected DeviceController dataStore;

  /**
   * Cleared by resetFilter and onSaveInstanceState, set again by onCreateView and
   * startRefreshThread; while false, refresh, layout and tab recolouring are skipped.
   */
  protected boolean visible = true;
  /**
   * When true, updateFragments posts a full layoutFragments instead of rebinding; onResume,
   * onConfigurationChanged and a cache mismatch set it, and layoutFragments clears it.
   */
  protected boolean needsRebuild = false;
  protected AtomicBoolean updatingFilter = new AtomicBoolean(false), layoutInProgress = new AtomicBoolean(false);

  protected DeviceFilter deviceFilter = null;
  protected int tileWidth;
  protected LinearLayout filterTabLayout;
  protected LinearLayout favoritesLayout;
  protected View rootView = null;
  protected File cacheDir;
  protected String[] filterNames;

  /**
   * Weak references let a collected fragment show up as a null get(), which forces a rebuild; code
   * that iterates this map locks on the map itself, as a synchronized map requires.
   */
  protected Map<DeviceDescriptor, WeakReference<Fragment>> fragmentCache = Collections.synchronizedMap(new HashMap<>());
  /**
   * Replaced as a whole on each pass by loadStatuses, so readers see either the old map or the new
   * one.
   */
  protected Map<RoomKey, HubRoom> statusByKey = new HashMap<>();

  protected RefreshThread refreshThread;

  /**
   * Name of the chosen filter, stored under "LastSelectedFilter" and looked up by name in
   * filterMap on every pass.
   */
  protected String selectedFilter = null;
  /**
   * Compared with the freshly built list in refreshFilters; any difference rebuilds the tab views.
   */
  protected List<DeviceFilter> displayedFilters = new ArrayList<>();
  /**
   * Maps each tab view to its filter; the click listener and highlightView both read it.
   */
  protected Map<View,DeviceFilter> viewFilterMap = new HashMap<>();
  protected Map<String,DeviceFilter> filterMap = new HashMap<>();
  /**
   * Last device list fetched; a pass reuses it while resuming is set instead of querying the data
   * store.
   */
  protected List<DeviceDescriptor> cachedDevices = new ArrayList<>();

  /**
   * Set in onResume and cleared at the end of refreshDisplay; while set, the first pass reuses
   * cachedDevices, and setDeviceFilter does not fall back to the first filter.
   */
  protected AtomicBoolean resuming = new AtomicBoolean(false);


  /**
   * Writes only when a filter has been chosen and the fragment still has a context; apply()
   * commits the value asynchronously.
   */
  private void saveSelectedFilter() {
    if (selectedFilter != null) {
      Context context = getContext();
      if (context != null) {
        SharedPreferences sp = context.getSharedPreferences("com.dorsano.zcastle_preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LastSelectedFilter", selectedFilter);
        editor.apply();
      }
    }
  }

  /**
   * Returns null when detached, and callers skip that view. The click handler looks up its filter
   * in viewFilterMap at click time, so the view only works once updateFilterViews has registered
   * it. Selection runs on a FilterSelectionThread, off the UI thread.
   */
  protected View createFilterView(final DeviceFilter deviceFilter) {
    Context context = getContext();
    if (context == null) return null;

    TextView tv = new TextView(context);
    tv.setText(deviceFilter.getName());
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    tv.setPadding(20, 5, 20, 5);
    tv.setOnClickListener(view -> {
      DeviceFilter filter = viewFilterMap.get(view);
      new FilterSelectionThread(FilteredDeviceFragment.this, filter).start();
    });

    if (visible)
      tv.setTextColor(getResources().getColor(R.color.menu_deselect_color));
    return tv;
  }

  /**
   * Rebuilds filterMap from the data store and returns a copy of its values, so the order is that
   * of the HashMap, not that of the store.
   */
  protected List<DeviceFilter> getFilters() {
    List<DeviceFilter> filters = dataStore.getFilters();
    loadFilterMap(filters);
    return new ArrayList<>(filterMap.values());
  }

  /**
   * Keyed by filter name; null entries and disabled filters are skipped, and an empty or null list
   * gives an empty map.
   */
  protected Map<String, DeviceFilter> collectEnabledFilters() {
    Map<String, DeviceFilter> visibleFilters = new HashMap<>();
    final List<DeviceFilter> filterList = getFilters();
    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(filterList)) {
      for (DeviceFilter filter : filterList) {
        if (filter != null) {
          if (!filter.isEnabled())
            continue;
          visibleFilters.put(filter.getName(), filter);
        }
      }
    }
    return visibleFilters;
  }

  @Override
  public void onResume() {
    // resuming is set before resetFilter stops the old thread, and needsRebuild forces a full
    // layout on the first pass; startRefreshThread then sets visible back to true.
    resuming.set(true);
    visible = true;
    needsRebuild = true;
    resetFilter();
    super.onResume();
    startRefreshThread();
  }

  protected String[] getFilterNames() {
    return filterNames;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Hides the display before state is saved, so later passes stop adding or removing fragments,
    // which FragmentManager rejects after state is saved.
    visible = false;
    saveSelectedFilter();
    super.onSaveInstanceState(savedInstanceState);
  }

  protected LinearLayout createRow() {
    LinearLayout ll = new LinearLayout(getContext());
    ll.setId(IdGenerator.getInstance().nextId());
    return ll;
  }


  public HubRoom getStatus(RoomKey roomKey) {
    return statusByKey.get(roomKey);
  }

  public String getSelectedFilter() {
    return selectedFilter;
  }

  /**
   * Known filter names come first in their fixed order, and the rest follow alphabetically; see
   * FilterNameComparator.
   */
  protected List<String> sortFilterNames(Set<String> filterNames) {
    ArrayList<String> sortedNames = new ArrayList<>(filterNames);
    Collections.sort(sortedNames, new FilterNameComparator());
    return sortedNames;
  }

  /**
   * The generated id serves as the container id for the fragment transaction in layoutFragments.
   * The left padding is half the leftover width per column: availWidth 30 gives padding 15.
   */
  protected LinearLayout createIndentedRow(int availWidth, int numColumns) {
    LinearLayout layout = new LinearLayout(getContext());
    int id = IdGenerator.getInstance().nextId();
    layout.setId(id);
    int padding = availWidth / 2;
    layout.setPadding(padding, 0, 0, 0);
    return layout;
  }

  /**
   * Repaints every tab: the given view in the select colour and all others in the deselect colour;
   * nothing changes while the display is hidden.
   */
  protected void highlightView(View v) {
    for (Map.Entry<View,DeviceFilter> entry : viewFilterMap.entrySet()) {
      View view = entry.getKey();
      if (view instanceof TextView) {
        TextView tv = (TextView)view;
        if (visible) {
          int color = getResources().getColor(R.color.menu_deselect_color);
          if (v == view) {
            color = getResources().getColor(R.color.menu_select_color);
          }
          tv.setTextColor(color);
        }
      }
    }
  }

  public void initFilters() {
    dataStore = DeviceController.getInstance(null, getContext());
    Context context = getContext();
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences("com.dorsano.zcastle_preferences", Context.MODE_MULTI_PROCESS);
      // The default is the plain MODES string; filterNames below is upper-cased because
      // FilterNameComparator compares upper-cased names.
      selectedFilter = sp.getString("LastSelectedFilter", getResources().getString(R.string.modes));
    }
    filterNames = new String[] {
        getResources().getString(R.string.modes).toUpperCase(),
        getResources().getString(R.string.scenes).toUpperCase(),
        getResources().getString(R.string.devices).toUpperCase(),
        getResources().getString(R.string.switches).toUpperCase(),
        getResources().getString(R.string.hvac).toUpperCase(),
        getResources().getString(R.string.sensors).toUpperCase(),
        getResources().getString(R.string.locks).toUpperCase(),
        getResources().getString(R.string.cameras).toUpperCase()
    };

    // Runs a first refresh pass off the UI thread; it goes through the same guards as the thread's
    // passes.
    new Thread(this::refreshDisplay).start();
  }

  /**
   * Must run on the UI thread because it adds views and commits fragment transactions. Each tile
   * takes tileWidth plus padding on both sides. For example, a tile of 200, padding of 10 and
   * layout width of 1000 give usableWidth 220, 4 columns, 120 spare, availWidth 30 and an indent
   * of 15. A layout narrower than one tile still gets one column, which avoids division by zero.
   */
  protected void layoutFragments(List<DeviceDescriptor> deviceList, LinearLayout filterTabLayout, int actualWidth) {
    layoutInProgress.set(true);
    // With no container or a hidden display, nothing is laid out and the rebuild request is
    // dropped; onResume sets it again.
    if (filterTabLayout == null || !visible) {
      layoutInProgress.set(false);
      needsRebuild = false;
      return;
    }

    Log.d(TAG, "Layout fragment called. Cleaning up existing display");
    // Removes and forgets every previously added device fragment before the rows are rebuilt.
    clearFragments();

    try {
      int fillerWidth = (int) getResources().getDimension(R.dimen.standardItemPadding);
      int usableWidth = actualWidth + fillerWidth * 2;
      final int layoutWidth = filterTabLayout.getWidth();
      int numColumns = layoutWidth / usableWidth;
      if (numColumns == 0)
        ++numColumns;
      int totalWidth = layoutWidth - (numColumns * usableWidth);
      int availWidth = totalWidth / numColumns;

      LinearLayout layout = createRow();
      filterTabLayout.addView(layout);
      // Running x position of the end of the next tile in the current row; it starts one tile in.
      int ptr = usableWidth;

      FragmentManager fm = getFragmentManager();
      for (DeviceDescriptor deviceDescriptor : deviceList) {
        if (fm == null || deviceDescriptor.buildIdentifier() == null) {
          Log.d(TAG, "Didn't create UI fragment for: " + deviceDescriptor.buildIdentifier());
          continue;
        }

        WeakReference<Fragment> ref = fragmentCache.get(deviceDescriptor);
        Fragment fragment = null;
        if (ref != null)
          fragment = ref.get();
        if (fragment == null) {
          BaseDeviceFragment deviceFragment = DeviceFragmentFactory.create(deviceDescriptor, cacheDir, dataStore, statusByKey);
          if (deviceFragment == null)
            continue;
          String tag = "data/" + deviceFragment.getLabel();
          LinearLayout ll = createIndentedRow(availWidth, numColumns);
          layout.addView(ll);

          // the position only advances once the fragment was added
          int nextPtr = ptr + usableWidth;
          if (nextPtr > layoutWidth) {
            layout = createRow();
            filterTabLayout.addView(layout);
            nextPtr = usableWidth;
          }
          try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(ll.getId(), deviceFragment, tag);
            // If the commit fails, the device is not cached and ptr does not advance, so the next
            // device takes the same slot.
            ft.commit();
            fragmentCache.put(deviceDescriptor, new WeakReference<>(deviceFragment));
            ptr = nextPtr;
          }
          catch (IllegalStateException ise) {
            Log.i(TAG, "Unable to update view {}", ise);
          }
        }
        else {
          // A fragment that is still alive is only redrawn, not re-added.
          if (fragment instanceof BaseDeviceFragment) {
            BaseDeviceFragment deviceFragment = (BaseDeviceFragment)fragment;
            deviceFragment.refreshView();
          }
        }
      }
    }
    catch (IllegalStateException ise) {
      Log.d(TAG, "Unable to update fragment", ise);
    }
    layoutInProgress.set(false);
    needsRebuild = false;
  }

  /**
   * Raising updatingFilter makes concurrent refreshDisplay calls return at once. Outside a resume,
   * a null filter is replaced by the first filter from getFilters. If none exists, selectedFilter
   * keeps its old value.
   */
  public void setDeviceFilter(DeviceFilter deviceFilter) {
    updatingFilter.set(true);
    this.deviceFilter = deviceFilter;
    Log.d(TAG, "New Device Filter set, cleaning up existing displayed icons");
    clearFragments();

    if (!resuming.get()) {
      if (deviceFilter == null) {
        if (getFilters().iterator().hasNext())
          deviceFilter = this.deviceFilter = getFilters().iterator().next();
      }
    }

    if (deviceFilter == null) {
      updatingFilter.set(false);
      return;
    }

    DeviceFilter filter = deviceFilter;
    // Matches tabs by case-insensitive name and posts the highlight to the UI thread, since this
    // may run on a background thread.
    Runnable updateFilterText = () -> {
      for (Map.Entry<View, DeviceFilter> entry : viewFilterMap.entrySet()) {
        if (entry.getValue().getName().equalsIgnoreCase(filter.getName()))
          highlightView(entry.getKey());
      }
    };
    Activity activity = getActivity();
    if (activity != null)
      activity.runOnUiThread(updateFilterText);

    selectedFilter = deviceFilter.getName();

    updatingFilter.set(false);
  }

  protected boolean isDisplayActive() {
    return visible;
  }

  /**
   * Cancels and interrupts any running thread first; the interrupt wakes it from sleep so it sees
   * the cancel at once.
   */
  protected void startRefreshThread() {
    visible = true;
    if (refreshThread != null && refreshThread.isRunning()) {
      refreshThread.cancel();
      refreshThread.interrupt();
      refreshThread = null;
    }
    refreshThread = new RefreshThread(this);
    refreshThread.start();
  }

  protected void stopRefreshThread() {
    if (refreshThread != null && refreshThread.isRunning()) {
      refreshThread.cancel();
      refreshThread.interrupt();
    }
    refreshThread = null;
  }

  /**
   * Synchronized so the initFilters thread and the RefreshThread never run a pass together. The
   * order matters: statuses are needed for binding, and refreshFilters sets deviceFilter, which
   * fetchDevices uses. resuming is cleared only when the pass is not skipped.
   */
  protected synchronized void refreshDisplay() {
    if (updatingFilter.get() || layoutInProgress.get())
      return;

    if (isDisplayActive()) {
      updatingFilter.set(true);
      loadStatuses();
      refreshFilters();
      updateFragments();
      updatingFilter.set(false);
    }
    resuming.set(false);
  }

  /**
   * Holds the fragment weakly so the loop does not keep it alive; the loop ends once the fragment
   * is collected or cancel() is called.
   */
  protected static class RefreshThread extends CancellableThread {
    protected boolean running = true;
    protected WeakReference<FilteredDeviceFragment> fragmentRef;

    public RefreshThread(FilteredDeviceFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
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
      long restartTime = System.currentTimeMillis() + (1000 * 60 * 60); // exit and re-launch after an hour
      while (true) {
        FilteredDeviceFragment fragment = fragmentRef.get();
        if (fragment == null) break;
        if (!running) break;
        // After an hour restartApp is called on every pass. If it returns early for lack of an
        // activity or AlarmManager, the loop keeps refreshing.
        if (System.currentTimeMillis() > restartTime)
          restartApp(); // exit and re-launch the app
        try {
          boolean visible = false;
          if (fragment.visible) {
            fragment.refreshDisplay();
            visible = true;
          }
          // Sleeps 1000 ms after a refresh and 250 ms while hidden, so a hidden display notices
          // that it is visible again quickly. An interrupt only ends the sleep, and the loop
          // rechecks running.
          if (!visible)
            Thread.sleep(250);
          else
            Thread.sleep(1000);
        }
        catch (InterruptedException ie) {
          Log.v(TAG, "Thread waiting interrupted", ie);
        }
      }
    }

    /**
     * Schedules MainControlActivity to start 100 ms later with an RTC alarm, then finishes the
     * activity and ends the process. FLAG_CANCEL_CURRENT replaces any pending intent with the same
     * request code.
     */
    private void restartApp() {
      Fragment fragment = fragmentRef.get();
      if (fragment == null) return;
      Activity activity = fragment.getActivity();
      if (activity == null) return;

      Context context = activity.getApplicationContext();
      PendingIntent restartIntent = PendingIntent.getActivity(context, 123456, new Intent(context, MainControlActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
      AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      if (manager != null) {
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // set restart to 100ms from now
        activity.finish();
        System.exit(0);
      }
    }
  }

  /**
   * Keeps a filter only when it is enabled and the data store matches it; a later filter with the
   * same name overwrites an earlier one.
   */
  protected void loadFilterMap(final List<DeviceFilter> filters) {
    filterMap.clear();
    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(filters)) {
      for (DeviceFilter deviceFilter : filters) {
        if (deviceFilter.isEnabled()) {
          if (isFilterEnabled(deviceFilter))
            filterMap.put(deviceFilter.getName(), deviceFilter);
        }
      }
    }
  }

  protected void updateFragments() {
    List<DeviceDescriptor> devices = cachedDevices;
    // While resuming, the cached list is reused. Otherwise the cache is refilled from the store
    // and left empty if the store gives null.
    if (!resuming.get()) {
      devices = fetchDevices();
      cachedDevices.clear();
      if (devices == null)
        return;
      cachedDevices.addAll(devices);
    }

    List<DeviceDescriptor> rootDevices = new ArrayList<>();
    // Only ROOT devices get tiles, ordered by DeviceComparator.
    for (DeviceDescriptor dev : devices) {
      if (dev.getRole() == DeviceRole.ROOT) {
        rootDevices.add(dev);
      }
    }
    Collections.sort(rootDevices, new DeviceComparator());

    // Any root device without a live cached fragment forces a rebuild.
    if (!needsRebuild) {
      for (DeviceDescriptor device : rootDevices) {
        WeakReference<Fragment> ref = fragmentCache.get(device);
        Fragment fragment = null;
        if (ref != null)
          fragment = ref.get();
        if (fragment == null) {
          needsRebuild = true;
          break;
        }
      }
    }

    // The cache holding devices that are no longer listed also forces one: a cache of {A,B,C}
    // against root devices {A,B} leaves C, so the grid is rebuilt.
    if (!needsRebuild) {
      synchronized(fragmentCache) {
        List<DeviceDescriptor> deviceList = new ArrayList<>(fragmentCache.keySet());
        for (DeviceDescriptor device : rootDevices) {
          deviceList.remove(device);
        }
        if (!deviceList.isEmpty()) {
          needsRebuild = true;
        }
      }
    }

    if (needsRebuild) {
      // layoutInProgress is only raised when the posted layout actually runs on the UI thread.
      Activity activity = getActivity();
      if (activity != null)
        activity.runOnUiThread(() -> layoutFragments(rootDevices, filterTabLayout, tileWidth));
    }
    else {
      // Otherwise each tile is rebound to its device and the fresh room status found by service
      // and room id, then redrawn when visible.
      for (DeviceDescriptor device : rootDevices) {
        WeakReference<Fragment> ref = fragmentCache.get(device);
        Fragment fragment = null;
        if (ref != null)
          fragment = ref.get();
        if (fragment instanceof BaseDeviceFragment) {
          BaseDeviceFragment deviceFragment = (BaseDeviceFragment)fragment;
          HubRoom status = getStatus(new RoomKey(device.getServiceId(), device.getRoomId()));
          deviceFragment.bind(status, device);
          if (visible)
            deviceFragment.refreshView();
        }
      }
    }
  }

  protected void updateFilterViews(final List<DeviceFilter> deviceFilters) {
    final Activity activity = getActivity();
    if (activity != null) {
      // Runs on the UI thread: old tab views are removed before new ones are added, and filters
      // with no name are logged and skipped.
      activity.runOnUiThread(() -> {
          for (View view : viewFilterMap.keySet()) {
            favoritesLayout.removeView(view);
          }
          viewFilterMap.clear();
          displayedFilters.clear();
          for (DeviceFilter deviceFilter : deviceFilters) {
            if (deviceFilter != null && deviceFilter.getName() != null) {
              View view = createFilterView(deviceFilter);
              if (view != null) {
                favoritesLayout.addView(view);
                viewFilterMap.put(view, deviceFilter);
                displayedFilters.add(deviceFilter);
              }
            }
            else
              Log.e(TAG, "Unable to get filter view for: " + deviceFilter);
          }
          favoritesLayout.invalidate();
          // displayedFilters ends up as the passed list, and the next refreshFilters compares
          // against it.
          displayedFilters = deviceFilters;
      });
    }
  }

  /**
   * The local filterMap hides the field of the same name. The tabs are rebuilt only when the set
   * of filters changed, since isEqualCollection ignores order. Then the selected name is looked up
   * in the field, and setDeviceFilter is reapplied whenever it differs from the current filter. A
   * missing name passes null, which falls back to the first filter.
   */
  protected void refreshFilters() {
    List<DeviceFilter> filters = new ArrayList<>();
    Map<String, DeviceFilter> filterMap = new HashMap<>(collectEnabledFilters());

    // first build by name
    List<String> sortedNames = sortFilterNames(filterMap.keySet());
    DeviceFilter filter;

    for (String name : sortedNames) {
      filter = filterMap.get(name);
      if (filter != null) {
        filters.add(filter);
        filterMap.remove(name);
      }
    }

    if (!org.apache.commons.collections4.CollectionUtils.isEqualCollection(displayedFilters, filters))
      updateFilterViews(filters);
    filter = this.filterMap.get(selectedFilter);
    if (deviceFilter == null || !deviceFilter.equals(filter))
      setDeviceFilter(filter);
  }

  /**
   * Gives an empty list when there is no filter or the store returns null.
   */
  protected List<DeviceDescriptor> fetchDevices() {
    if (deviceFilter != null) {
      Log.v(TAG, "Getting data for fragment with filter: " + deviceFilter);
      List<DeviceDescriptor> items = dataStore.getDevices(deviceFilter);
      if (items != null)
        Log.v(TAG, "Return data for fragment");
      if (items == null)
        return Collections.emptyList();
      return items;
    }
    return Collections.emptyList();
  }

  /**
   * A null list gives an empty map; statuses without a service or room id are dropped.
   */
  protected void loadStatuses() {
    List<HubRoom> statuses = dataStore.getRooms();
    if (statuses == null) {
      statusByKey = Collections.emptyMap();
      return;
    }

    statusByKey = new HashMap<>(statuses.size());
    for (HubRoom status : statuses) {
      if (status.getServiceId() != null && status.getRoomId() != null) {
        RoomKey roomKey = new RoomKey(status.getServiceId(), status.getRoomId());
        statusByKey.put(roomKey, status);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.filter_tab, container, false);
    filterTabLayout = rootView.findViewById(R.id.filter_tab_layout);
    favoritesLayout = rootView.findViewById(R.id.filter_favorites_layout);

    // Base tile width that layoutFragments uses to work out the columns.
    tileWidth = (int) getResources().getDimension(R.dimen.standardTileWidth);

    if (getActivity() != null) {
      cacheDir = getActivity().getCacheDir();
    }

    Log.i(TAG, "Initialized Filtered Device Fragment");
    // initFilters needs the attached context, so it runs after the views are found.
    initFilters();

    visible = true;
    return rootView;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The column count depends on the width, so the next pass lays out the grid again.
    needsRebuild = true;
  }

  @Override
  public void onDestroyView() {
    saveSelectedFilter();
    resetFilter();
    super.onDestroyView();
  }

  /**
   * Clearing displayedFilters and deviceFilter makes the next refreshFilters rebuild the tabs and
   * reselect a filter.
   */
  public void resetFilter() {
    displayedFilters.clear();
    deviceFilter = null;
    stopRefreshThread();
    visible = false;
  }

  /**
   * Each fragment is removed in its own transaction under the map lock. An entry is dropped even
   * when its fragment was already collected. A failing entry stays cached and the loop moves on.
   * With no FragmentManager, nothing is removed.
   */
  protected void clearFragments() {
    Log.d(TAG, "Cleaning up fragment display, resuming: " + resuming.get());
    FragmentManager fm = getFragmentManager();
    synchronized (fragmentCache) {
      Iterator<Map.Entry<DeviceDescriptor, WeakReference<Fragment>>> iter = fragmentCache.entrySet().iterator();
      if (fm != null) {
        while (iter.hasNext()) {
          Map.Entry<DeviceDescriptor, WeakReference<Fragment>> entry = iter.next();
          try {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = entry.getValue().get();
            if (fragment != null) {
              ft.remove(fragment);
              ft.commit();
            }
            iter.remove();
          }
          catch (Exception ise) {
            Log.e(TAG, "Unable to update view {}", ise);
          }
        }
        Log.d(TAG, "Fragment display cleaned up, resuming: " + resuming.get());
      }
    }
  }

  @Override
  public void onPause() {
    saveSelectedFilter();
    resetFilter();
    super.onPause();
  }

  protected boolean isFilterEnabled(DeviceFilter filter) {
    return dataStore.matches(filter);
  }


  /**
   * Orders filter names for the tab row by position in filterNames, which initFilters must have
   * filled.
   */
  class FilterNameComparator implements Comparator<String> {

    /**
     * Known filter names are ordered by their position in the filter name list
     * and come before all others, which are ordered by name ignoring case.
     */
    @Override
    public int compare(String o1, String o2) {
      int index1 = indexOfMode(o1);
      int index2 = indexOfMode(o2);

      // With MODES at 0 and SCENES at 1, "modes" sorts before "Scenes", "Scenes" before "Kitchen",
      // and "attic" before "Kitchen".
      if (index1 > -1 && index2 > -1)
        return Integer.compare(index1, index2);

      if (index1 == -1 && index2 > -1)
        return 1;
      if (index1 > -1 && index2 == -1)
        return -1;

      return o1.toUpperCase().compareTo(o2.toUpperCase());
    }

    int indexOfMode(String item) {
      // Upper-cases the item and compares it exactly with the upper-cased filterNames; no match
      // gives -1.
      for(int i = 0; i < getFilterNames().length; ++i) {
        if (item.toUpperCase().equals(getFilterNames()[i]))
          return i;
      }
      return -1;
    }
  }

}
