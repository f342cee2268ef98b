/*
 * Collects Wink account credentials, searches the account's hubs through a DeviceController on a
 * background thread, and lists the found hubs so they can be stored. The find button's listener
 * writes the username and password into the shared account, clears both result lists and starts
 * the search. The search copies its results into foundDevices and the adapter's item list on the
 * UI thread, then posts a second runnable that hides the status label and refreshes the list.
 * addSelectedDevices stores the account and every hub in foundDevices, so it belongs after a
 * finished search.
 */
package com.dorsano.zcastle.activities.fragments.wink;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.core.model.Account;
import app.core.model.DeviceRecord;
import app.core.model.HubDevice;
import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;
import app.ui.adapters.WinkDeviceAdapter;
import app.ui.adapters.WinkDeviceItem;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.fragments.AccountSavedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives onControllerReady from the controller created in onCreateView or onResume.
 */
public class WinkAccountFragment extends Fragment implements ConnectionListener {

    /**
     * Holds the fragment and activity weakly; a click after either has been collected does
     * nothing.
     */
    protected static class WinkClickListener implements View.OnClickListener {

        /**
         * Searches the account's wink hubs in the background
         */
        protected static class WinkSearchRunnable implements Runnable {
            final WinkAccountFragment fragment;                     // Parent fragment
            final Activity activity;                                // Parent activity
            final View view;                                        // Our View
            final String username;                                  // Wink username

            WinkSearchRunnable(final WinkClickListener listener, final WinkAccountFragment fragment,
                               final Activity activity, final View view, final String username) {
                this.fragment = fragment;
                this.activity = activity;
                this.view = view;
                this.username = username;
            }

            @Override
            public void run() {
                // Runs on the search thread. A null result takes the no-hubs branch, while an
                // empty list takes the found branch with nothing to add.
                List<DeviceRecord> foundDevices = fragment.connectionManager.getWinkHubs(
                        activity.getApplicationContext(), fragment.account);

                Runnable onSearchRunnable = null;

                if (foundDevices != null) {
                    Log.i(TAG, "Found wink hubs: " + foundDevices.size());
                    // The list view reads the adapter's items on the UI thread: change them there
                    activity.runOnUiThread(() -> {
                        // foundDevices is replaced rather than appended to, and each hub also
                        // becomes a pre-selected list item.
                        fragment.foundDevices.clear();
                        fragment.foundDevices.addAll(foundDevices);

                        for (DeviceRecord foundDevice : foundDevices) {
                            Log.i(TAG, "\t Device: " + foundDevice);

                            // Add foundDevice to the adapter for the view
                            WinkDeviceItem wink = new WinkDeviceItem(foundDevice);

                            wink.setSelected(true);
                            fragment.devices.add(wink);
                            // The saved listener is told once per hub, so an empty result never
                            // reports a saved state.
                            fragment.hostCallback.onSaved(true);
                        }
                    });

                    onSearchRunnable = new WinkDeviceUiUpdateRunnable(this);
                }
                else {
                    Log.i(TAG, "No wink hubs found for user: " + username);
                    onSearchRunnable = new WinkNoHubsUiRunnable(this);
                }

                // Posted after the list update, so it runs after the lists are filled, because
                // runOnUiThread from a background thread queues posts in order.
                activity.runOnUiThread(onSearchRunnable);
            }

            /**
             * Shows the found hubs
             */
            protected static class WinkDeviceUiUpdateRunnable implements Runnable {
                final WinkSearchRunnable search;

                WinkDeviceUiUpdateRunnable(final WinkSearchRunnable search) {
                    this.search = search;
                }

                @Override
                public void run() {
                    // Looks the list view up again and tells the adapter its items changed; the
                    // adapter shares the devices list that was just filled.
                    search.fragment.deviceList = search.fragment.rootView.findViewById(R.id.wink_list);
                    Log.i(TAG, "Updating display with wink list");
                    search.fragment.statusView.setVisibility(View.INVISIBLE);
                    search.fragment.adapter.notifyDataSetChanged();
                }
            }

            /**
             * Ends the search display when no hubs were found
             */
            protected static class WinkNoHubsUiRunnable implements Runnable {
                final WinkSearchRunnable search;

                WinkNoHubsUiRunnable(final WinkSearchRunnable search) {
                    this.search = search;
                }

                @Override
                public void run() {
                    // Both lists were cleared in onClick, so this refresh shows an empty list.
                    search.fragment.adapter.notifyDataSetChanged();
                    search.fragment.statusView.setVisibility(View.INVISIBLE);
                }
            }
        }

        protected WeakReference<WinkAccountFragment> fragmentRef;             // Weak refrence to parent fragment
        protected WeakReference<Activity> activityRef;                  // Weak refrence to parent activity

        public WinkClickListener(final WinkAccountFragment fragment, final Activity activity) {
            fragmentRef = new WeakReference<WinkAccountFragment>(fragment);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onClick(View v) {
            // Get our fragment
            WinkAccountFragment fragment = fragmentRef.get();
            Activity activity = activityRef.get();
            String username = null;
            String password = null;

            // The click is ignored once the fragment or the activity is gone.
            if ((fragment != null) && (activity != null)) {
                // Clear existing list items
                fragment.devices.clear();
                // Both lists are emptied on the UI thread before the search starts, so results
                // never mix with those of a previous search.
                fragment.foundDevices.clear();

                // Hide the keyboard
                InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard from the focused view's window, or from the username field's
                // window when nothing has focus.
                if ((activity.getCurrentFocus() != null) && (inputMgr != null)) {
                    inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                else {
                    if ((fragment.usernameView.getWindowToken() != null) && (inputMgr != null)) {
                        // Fallback
                        inputMgr.hideSoftInputFromWindow(fragment.usernameView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                // Stops before the account is changed if either field has no text.
                if ((fragment.usernameView.getText() == null) || (fragment.passwordView.getText() == null)) {
                    return;
                }

                username = fragment.usernameView.getText().toString().trim();
                password = fragment.passwordView.getText().toString().trim();

                // This shared account is what getWinkHubs searches with and what
                // addSelectedDevices stores.
                fragment.account.setUsername(username);
                fragment.account.setPassword(password);
                fragment.account.setManualDefined(true);
                // The status label stays visible until one of the UI runnables hides it.
                fragment.statusView.setVisibility(View.VISIBLE);

                WinkSearchRunnable searchRunnable = new WinkSearchRunnable(this, fragment,
                        activity, v, username);

                // getWinkHubs runs on a new thread so the UI thread stays free during the search.
                new Thread(searchRunnable).start();
            }
        }
    }

    protected static final String TAG = WinkAccountFragment.class.getCanonicalName();                                     // Debug TAG

    // Wink connection callback
    protected DeviceController connectionManager;
    /**
     * Told false when the view is built and true for each found hub.
     */
    protected AccountSavedListener hostCallback;                         // Account saved listener

    protected Button findButton = null;                                  // Find button
    protected Account account = new Account("wink");                            // The parent account
    protected TextView usernameView = null;
    protected TextView passwordView = null;
    protected ListView deviceList = null;
    /**
     * Item list shared with the adapter: change it only on the UI thread, then call
     * notifyDataSetChanged.
     */
    protected List<WinkDeviceItem> devices = new ArrayList<WinkDeviceItem>();
    protected WinkDeviceAdapter adapter = null;
    protected TextView statusView = null;
    protected View rootView = null;                                                 // View container

    // Found devices, login & connection state
    protected String connectionId = null;                                          // Unique connection id
    protected String username = null;                                              // Username
    protected String password = null;                                              // Password

    protected List<DeviceRecord> foundDevices = new ArrayList<DeviceRecord>();            // Hubs found by the last search

    /**
     * Binds the views and fills them from the saved state
     */
    protected void setupView() {
        // Only foundDevices is cleared; the devices list keeps its items, and the new adapter
        // below shows them.
        foundDevices.clear();

        // Init the view
        findButton = rootView.findViewById(R.id.find_wink_button);
        usernameView = rootView.findViewById(R.id.account_username);
        passwordView = rootView.findViewById(R.id.account_password);
        this.statusView = rootView.findViewById(R.id.detecting_devices_status_label);

        TextView statusLabel = rootView.findViewById(R.id.detected_devices_label);
        WinkClickListener onClickListener = new WinkClickListener(this, this.getActivity());

        // Init the find button
        this.findButton.setOnClickListener(onClickListener);

        // Init list view
        this.deviceList = rootView.findViewById(R.id.wink_list);
        // A new adapter is built on every setupView call, but always over the same devices list.
        this.adapter = new WinkDeviceAdapter(this.getActivity().getApplicationContext(), R.id.wink_list, this.devices);
        this.deviceList.setAdapter(this.adapter);

        // A username from the arguments fills and locks the field, so an existing account keeps
        // its login name.
        if (this.username != null) {
            this.usernameView.setText(this.username);
            this.usernameView.setEnabled(false);
        }

        if (this.password != null) {
            this.passwordView.setText(this.password);
        }

        // Null-checked because the callback is only set through setHostCallback.
        if (this.hostCallback != null) {
            this.hostCallback.onSaved(false);
        }
    }

    /**
     * Replaces the stored account and adds the found hubs
     */
    public void addSelectedDevices() {
        // Removes any stored account with this uuid, then adds this one and each hub from
        // foundDevices; with no search results, only the account is added.
        this.connectionManager.removeAccount(this.account.getUuid());
        this.connectionManager.addAccount(this.account);

        for (DeviceRecord eachDevice : this.foundDevices) {
            this.connectionManager.addDevice(eachDevice);
        }
    }

    public void setHostCallback(final AccountSavedListener listener) {
        this.hostCallback = listener;
    }

    @Override
    public void onControllerReady() {
        // setupView touches views, so it is posted to the UI thread whatever thread delivers this
        // callback.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupView();
            }
        });
    }

    /**
     * Called when the fragment should inflate it's view
     *
     * @param inflater           Inflater from the parent fragment
     * @param container          Container for inflating the view
     * @param savedInstanceState Previously saved instance, if any
     *
     * @return The inflated fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Init the view
        rootView = inflater.inflate(R.layout.wink_account_input, container, false);
        Log.i(TAG, "Initialized Account Input Fragment");

        // Restore state
        Bundle args = this.getArguments();

        if (args != null) {
            // The arguments carry the connection id of an account being edited plus its saved
            // credentials; missing keys stay null.
            connectionId = args.getString("connection_id", null);

            if (connectionId != null) {
                account.setUuid(connectionId);
            }

            username = args.getString("username", null);
            password = args.getString("password", null);
        }

        // Init device controller
        this.connectionManager = DeviceController.create(this,
                this.getActivity().getApplicationContext());
        this.connectionManager.connect(this.getActivity().getApplicationContext());

        // The views are bound at once here, and onControllerReady binds them again with a fresh
        // adapter over the same list.
        this.setupView();

        return rootView;
    }

    /**
     * Called when the fragment is being destroyed
     */
    @Override
    public void onDestroy() {
        // Clearing the field lets onResume create a new controller.
        if (this.connectionManager != null) {
            this.connectionManager.disconnect();
            this.connectionManager = null;
        }

        super.onDestroy();
    }

    /**
     * Called when the fragment is paused
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reuses the controller from onCreateView when present; connect is called either way, so
        // on the first resume it is called a second time.
        if (connectionManager == null) {
            this.connectionManager = DeviceController.create(this,
                    this.getActivity().getApplicationContext());
        }

        this.connectionManager.connect(this.getActivity().getApplicationContext());
    }

    /**
     * Called when the parent activity wants the fragment to save its state
     *
     * @param outState Bundle for storing the state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Called when the fragment is started
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the fragment is stopped
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
