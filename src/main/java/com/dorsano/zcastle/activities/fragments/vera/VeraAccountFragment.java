/*
 * A fragment where the user enters Vera account credentials and a local-only option, then taps
 * find to search for Vera devices through the DeviceController. The search runs on a background
 * thread. Found devices are stored in veraDevices for saveVeraDevices and wrapped as checked
 * DeviceItems in veraItems, the list that backs the adapter, with UI updates posted back to the UI
 * thread. onCreateView creates and connects the controller and calls setupViews, which runs again
 * from onControllerReady.
 */
package com.dorsano.zcastle.activities.fragments.vera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;
import app.core.model.Account;
import app.core.model.DeviceRecord;
import app.ui.adapters.DeviceItem;
import app.ui.adapters.DeviceListAdapter;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.fragments.AccountSavedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VeraAccountFragment extends Fragment implements ConnectionListener {

    protected static final String TAG = VeraAccountFragment.class.getCanonicalName();

    protected Button findButton = null;
    protected View rootView;

    /**
     * Typed "vera"; its uuid is the connection_id argument when one is given, and saveVeraDevices
     * replaces the stored account with that uuid.
     */
    protected Account veraAccount = new Account("vera");
    /**
     * The records that saveVeraDevices stores; refilled on the UI thread after each successful
     * search.
     */
    protected List<DeviceRecord> veraDevices = new ArrayList<DeviceRecord>();
    protected TextView usernameView = null;
    protected TextView passwordView = null;
    protected CheckBox localConnectCheckBox = null;
    protected ListView veraListView = null;
    /**
     * The same list object the adapter displays; it is only changed on the UI thread, followed by
     * notifyDataSetChanged.
     */
    protected List<DeviceItem> veraItems = new ArrayList<DeviceItem>();

    protected DeviceListAdapter veraAdapter = null;

    protected TextView statusLabel = null;

    protected DeviceController connectionManager;
    protected String connectionId = null;
    protected String username = null;
    protected String password = null;
    protected boolean onlyConnectLocal = false;

    protected AccountSavedListener hostCallback;

    /**
     * Holds the fragment and activity weakly; a click after either is collected does nothing.
     */
    protected static class FindVerasClickListener implements Button.OnClickListener {
        protected WeakReference<VeraAccountFragment> fragmentRef;
        protected WeakReference<Activity> activityRef;
        public FindVerasClickListener(VeraAccountFragment fragment, Activity activity) {
            fragmentRef = new WeakReference<>(fragment);
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Performs the blocking device search off the UI thread, keeping strong references to the
         * fragment and activity until it finishes.
         */
        static class VeraSearchTask implements Runnable {
            final VeraAccountFragment fragment;
            final Activity activity;
            final View view;
            final String username;

            VeraSearchTask(FindVerasClickListener listener, VeraAccountFragment fragment, Activity activity, View view, String username) {
                this.fragment = fragment;
                this.activity = activity;
                this.view = view;
                this.username = username;
            }
            /**
             * Posted when the search returns null: refreshes the list as it is and hides the
             * status label.
             */
            static class VeraListRefreshRunnable implements Runnable {
                final VeraSearchTask task;
                VeraListRefreshRunnable(VeraSearchTask task) {
                    this.task = task;
                }
                @Override
                public void run() {
                     task.fragment.veraAdapter.notifyDataSetChanged();
                     task.fragment.statusLabel.setVisibility(View.INVISIBLE);
                }
            }

            /**
             * Posted after a successful search; it is queued behind the update that fills
             * veraItems, so the refresh shows the new items.
             */
            static class VeraListFoundRunnable implements Runnable {
                final VeraSearchTask task;
                VeraListFoundRunnable(VeraSearchTask task) {
                    this.task = task;
                }
                @Override
                public void run() {
                    task.fragment.veraListView = task.fragment.rootView.findViewById(R.id.vera_list);
                    Log.i(TAG, "Updating display with vera list");
                    task.fragment.statusLabel.setVisibility(View.INVISIBLE);
                    task.fragment.veraAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void run() {
                // Blocking call that uses veraAccount as set up in onClick, including its
                // username, password and local-only flag.
                List<DeviceRecord> devices = fragment.connectionManager.getVeraDevices
                        (activity.getApplicationContext(), fragment.veraAccount);
                Runnable listRunnable;

                if(devices != null) {
                    Log.i(TAG, "Found vera devices: " + devices.size());
                    // The list view reads the adapter's items on the UI thread: change them there
                    activity.runOnUiThread(() -> {
                        fragment.veraDevices.clear();
                        fragment.veraDevices.addAll(devices);
                        for (DeviceRecord device : devices) {
                            Log.i(TAG, "\t Device: " + device);
                            DeviceItem item = new DeviceItem(device);
                            item.setChecked(true);
                            fragment.veraItems.add(item);
                            // Called once per found device, so an empty result never reports the
                            // account as saved.
                            fragment.hostCallback.onSaved(true);
                        }
                    });
                    // Both the item update and this runnable go through runOnUiThread from the
                    // same thread, so they run in the order they were posted.
                    listRunnable = new VeraListFoundRunnable(VeraSearchTask.this);
                } else {
                    Log.i(TAG, "No vera devices found for user: " + username);
                    listRunnable = new VeraListRefreshRunnable(VeraSearchTask.this);
                }

                activity.runOnUiThread(listRunnable);
            }
        }

        @Override
        public void onClick(View v) {
            VeraAccountFragment fragment = fragmentRef.get();
            Activity activity = activityRef.get();

            if(fragment == null || activity == null) {
                return;
            }

            // Both lists are emptied on the UI thread before the search, so the earlier results
            // vanish even if the new search finds nothing.
            fragment.veraItems.clear();
            fragment.veraDevices.clear();

            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard from the focused view's window, or the username field's when
            // nothing has focus.
            if(activity.getCurrentFocus() != null && imm != null) {
                IBinder currentToken = activity.getCurrentFocus().getWindowToken();
                imm.hideSoftInputFromWindow(currentToken, InputMethodManager.HIDE_NOT_ALWAYS);
            } else if(fragment.usernameView.getWindowToken() != null && imm != null) {
                IBinder currentToken = fragment.usernameView.getWindowToken();
                imm.hideSoftInputFromWindow(currentToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Searches whenever both texts are non-null, including when they are empty.
            if(fragment.usernameView.getText() != null && fragment.passwordView.getText() != null) {
                String username = fragment.usernameView.getText().toString().trim();
                String password = fragment.passwordView.getText().toString().trim();
                boolean localConnect = fragment.localConnectCheckBox.isChecked();

                fragment.veraAccount.setUsername(username);
                fragment.veraAccount.setPassword(password);
                fragment.veraAccount.setLocalOnly(localConnect);

                fragment.statusLabel.setVisibility(View.VISIBLE);
                // Search for Vera devices in the background.
                final VeraSearchTask task = new VeraSearchTask(this, fragment, activity, v, username);
                Thread backgroundThread = new Thread(task);
                backgroundThread.start();
            }
        }
    }

    protected void setupViews() {
        // Only veraDevices is emptied; veraItems keeps any earlier results, and the new adapter
        // below wraps that same list.
        veraDevices.clear();

        findButton = rootView.findViewById(R.id.find_veras_button);
        usernameView = rootView.findViewById(R.id.account_username);
        passwordView = rootView.findViewById(R.id.account_password);
        statusLabel = rootView.findViewById(R.id.detecting_devices_status_label);
        TextView detectedDevicesLabel = rootView.findViewById(R.id.detected_devices_label);

        final FindVerasClickListener findButtonClickListener = new FindVerasClickListener(this, getActivity());

        findButton.setOnClickListener(findButtonClickListener);

        veraListView = rootView.findViewById(R.id.vera_list);

        veraAdapter = new DeviceListAdapter(getActivity().getApplicationContext(),
                                                  R.id.vera_list, veraItems);

        veraListView.setAdapter(veraAdapter);

        localConnectCheckBox = rootView.findViewById(R.id.local_connect_cb);
        // Initial state comes from the onlyConnectLocal argument; onClick copies it into
        // veraAccount's local-only flag.
        localConnectCheckBox.setChecked(onlyConnectLocal);

        // A username given in the arguments is locked so the account being edited keeps its
        // identity.
        if(username != null) {
            usernameView.setText(username);
            usernameView.setEnabled(false);
        }

        if(password != null) {
            passwordView.setText(password);
        }

        // The callback is null-checked here because setupViews also runs from onCreateView.
        if(hostCallback != null) {
            hostCallback.onSaved(false);
        }
    }

    /**
     * Replaces the stored account with the same uuid, then adds each device found by the last
     * search; a search that found nothing adds no devices.
     */
    public void saveVeraDevices() {
        connectionManager.removeAccount(veraAccount.getUuid());
        connectionManager.addAccount(veraAccount);
        for(DeviceRecord device : veraDevices) {
            connectionManager.addDevice(device);
        }
    }

    public void setHostCallback(AccountSavedListener listener) {
        this.hostCallback = listener;
    }

    @Override
    public void onControllerReady() {
        // setupViews touches views, so it is posted to the UI thread; it rebuilds the adapter over
        // the same veraItems list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupViews();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_input, container, false);

        Log.i(TAG, "Initialized Account Input Fragment");
        Bundle args = getArguments();
        if(args != null) {
            connectionId = args.getString("connection_id", null);
            if(connectionId != null) {
                veraAccount.setUuid(connectionId);
            }

            username = args.getString("username", null);
            password = args.getString("password", null);

            // Optional argument that sets the initial state of the local-only checkbox in
            // setupViews.
            onlyConnectLocal = args.getBoolean("onlyConnectLocal", false);
        }

        connectionManager = DeviceController.create(this,getActivity().getApplicationContext());
        connectionManager.connect(getActivity().getApplicationContext());

        // Views are set up right away here, without waiting for onControllerReady.
        setupViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        if(connectionManager != null) {
            connectionManager.disconnect();
            connectionManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is recreated if onDestroy cleared it, and it is connected again on every
        // resume.
        if(connectionManager == null) {
            connectionManager = DeviceController.create(this, getActivity().getApplicationContext());
        }
        connectionManager.connect(getActivity().getApplicationContext());
    }

    /**
     * Saves nothing; the form is rebuilt from the fragment arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
