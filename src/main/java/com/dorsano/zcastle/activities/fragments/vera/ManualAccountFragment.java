/*
 * Lets the user enter a Vera hub's host (optionally with a port), credentials and a device name,
 * turns them into an account plus a HubDevice, and checks in the background whether the hub
 * answers. onCreateView reads the arguments and starts a DeviceController, and setupView binds the
 * views and, for an existing connection id, fills them from the stored device record. The connect
 * button's listener writes the form into the shared account and connection fields, notifies the
 * saved listener and starts a thread whose result is posted back to the UI thread as status text.
 * addVeraDevice stores that connection, so it needs onClick or setupView to have set it first.
 */
package com.dorsano.zcastle.activities.fragments.vera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.core.model.Account;
import app.core.model.DeviceRecord;
import app.core.model.HubDevice;
import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;
import app.license.ApiVersion;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.fragments.AccountSavedListener;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Implements ConnectionListener so the controller's onControllerReady callback can rebuild the
 * view from stored data.
 */
public class ManualAccountFragment extends Fragment implements ConnectionListener {

    /**
     * Handles the connect button: copies the form into the fragment's account and connection, then
     * launches a reachability check.
     */
    protected static class ConnectClickListener implements View.OnClickListener {

        /**
         * Checks in the background whether the hub answers at the given host
         */
        protected static class ConnectCheckThread extends Thread {
            final String host;                                  // Host to connect to
            final Activity activity;                            // Parent activity
            final ManualAccountFragment fragment;                      // Parent fragment

            ConnectCheckThread(final String host, final ManualAccountFragment fragment,
                               final Activity activity) {
                this.host = host;
                this.fragment = fragment;
                this.activity = activity;
            }

            @Override
            public void run() {
                // The host text goes into the URL as entered, so a port in it, such as
                // "myhub:8080", becomes part of the URL authority.
                final String statusUrl = "http://" + host + "/port_3480/data_request?id=lu_status2&output_format=xml";
                boolean connectionSuccess = false;
                URL url = null;
                URLConnection conn = null;

                // Success only means connect() returned without an exception; the response is
                // never read. Any exception, including a malformed URL from odd host text, leaves
                // the flag false.
                try {
                    url = new URL(statusUrl);
                    conn = url.openConnection();
                    conn.connect();
                    connectionSuccess = true;
                    ((HttpURLConnection) conn).disconnect();
                }
                catch (Exception e) {
                }

                // The result is handed to the UI thread because the status view may only be
                // changed there.
                ConnectResultRunnable onConnectRunnable = new ConnectResultRunnable(this, connectionSuccess);

                activity.runOnUiThread(onConnectRunnable);
            }

            /**
             * Shows the result of the connection check
             */
            protected static class ConnectResultRunnable implements Runnable {
                /**
                 * Gives access to the fragment whose status view receives the message.
                 */
                final ConnectCheckThread thread;
                final boolean connected;

                ConnectResultRunnable(final ConnectCheckThread thread,
                                      final boolean connected) {
                    this.thread = thread;
                    this.connected = connected;
                }

                @Override
                public void run() {
                    if (connected) {
                        thread.fragment.statusView.setText(R.string.connect_success);
                    }
                    else {
                        thread.fragment.statusView.setText(R.string.connect_failed);
                    }
                }
            }
        }

        /**
         * Weak references let the fragment and activity be collected while the button still holds
         * this listener; onClick does nothing once either is gone.
         */
        protected WeakReference<ManualAccountFragment> fragmentRef;         // Weak reference to parent fragment
        protected WeakReference<Activity> activityRef;

        public ConnectClickListener(final ManualAccountFragment fragment, final Activity activity) {
            fragmentRef = new WeakReference<ManualAccountFragment>(fragment);
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onClick(View v) {
            // Get our fragment
            ManualAccountFragment fragment = fragmentRef.get();
            Activity activity = activityRef.get();
            String host = null;
            String username = null;
            String password = null;
            String device = null;

            // The click is ignored unless both the fragment and the activity are still reachable.
            if ((fragment != null) && (activity != null)) {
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

                // Without host text there is nothing to connect to, so the click ends here before
                // any state changes.
                if (fragment.hostView.getText() != null) {
                    host = fragment.hostView.getText().toString().trim();
                }
                else {
                    return;
                }

                // Username, password and device stay null when their fields have no text, and are
                // trimmed otherwise.
                if (fragment.usernameView.getText() != null) {
                    username = fragment.usernameView.getText().toString().trim();
                }

                if (fragment.passwordView.getText() != null) {
                    password = fragment.passwordView.getText().toString().trim();
                }

                if (fragment.deviceNameView.getText() != null) {
                    device = fragment.deviceNameView.getText().toString().trim();
                }

                // These go into the shared account, which addVeraDevice later stores.
                fragment.account.setUsername(username);
                fragment.account.setPassword(password);
                fragment.account.setManualDefined(true);

                // Only a brand-new connection takes the device name as the account uuid; an
                // existing one keeps the uuid from the arguments, and setupView disables the name
                // field for it.
                if (fragment.connection == null) {
                    // New connection
                    fragment.connection = new HubDevice();

                    if (!TextUtils.isEmpty(device)) {
                        fragment.account.setUuid(device);
                    }
                }

                // The display name falls back to the host text, port included, when no device name
                // was entered; addVeraDevice later overwrites it with the account uuid.
                if (!TextUtils.isEmpty(device)) {
                    fragment.connection.setName(device);
                }
                else {
                    fragment.connection.setName(host);
                }

                // The device id keeps the full host text, while the internal ip keeps only the
                // part before the first colon.
                fragment.connection.setDeviceId(host);
                fragment.connection.setApiVersion(ApiVersion.UI6);
                int port = -1;
                fragment.connection.setInternalIp(host.split(":")[0]);

                // For example, "myhub:8080" gives split 5 and port 8080. "myhub" has no colon, and
                // "myhub:abc" fails to parse, so both leave port at -1.
                int split = host.indexOf(":");
                String portString = null;

                if (split != -1) {
                    portString = host.substring(split + 1);

                    try {
                        port = Integer.parseInt(portString);
                    }
                    catch (NumberFormatException e) {}
                }

                // Here -1 means no usable port was found, and 80 is the value setupView shows
                // without a ":port" suffix.
                if (port == -1) {
                    // Assume we're on the default port
                    port = 80;
                }

                fragment.connection.setLocalPort(port);
                // The listener is told the form is saved before the check runs, so saving does not
                // depend on the hub answering.
                fragment.hostCallback.onSaved(true);

                fragment.statusView.setVisibility(View.VISIBLE);

                // The check opens a network connection, so it runs on its own thread rather than
                // the UI thread.
                ConnectCheckThread checkThread = new ConnectCheckThread(host, fragment, activity);

                checkThread.start();
            }
        }
    }

    protected static final String TAG = ManualAccountFragment.class.getCanonicalName();                                     // Debug TAG

    // Vera connection callback
    protected AccountSavedListener hostCallback;                         // Vera connection listener
    /**
     * Created or replaced in connectController and dropped in onDestroy; it is null until
     * onCreateView runs.
     */
    protected DeviceController connectionManager;

    // Found devices, login & connection state
    protected DeviceRecord device = null;                                              // The connection device
    protected View rootView = null;                                                 // View container

    // UI Views
    protected Button connectButton = null;                                  // Connect button
    /**
     * Its uuid comes from the connection id argument or, for a new connection, from the device
     * name; addVeraDevice removes any stored account with that uuid first.
     */
    protected Account account = new Account("vera");                            // The parent account
    protected TextView deviceNameView = null;
    protected TextView hostView = null;
    protected TextView usernameView = null;
    protected TextView passwordView = null;
    protected TextView statusView = null;

    // State vars
    protected String connectionId = null;                                          // Unique connection id
    protected String username = null;                                              // Username
    protected String password = null;                                              // Password
    protected String host = null;
    protected String deviceName = null;

    /**
     * Null until onClick creates one or setupView loads one from a stored device record;
     * addVeraDevice needs it set.
     */
    protected HubDevice connection = null;

    /**
     * Binds the views and fills them from the saved connection, if any
     */
    protected void setupView() {
        // Cleared so a rebuild starts fresh; it is set again only when a stored record matches the
        // connection id.
        this.device = null;

        // Init the view
        this.deviceNameView = rootView.findViewById(R.id.device_name);
        this.hostView = rootView.findViewById(R.id.vera_host);
        this.usernameView = rootView.findViewById(R.id.account_username);
        this.passwordView = rootView.findViewById(R.id.account_password);
        this.connectButton = rootView.findViewById(R.id.test_connect_button);
        this.statusView = rootView.findViewById(R.id.detecting_devices_status_label);

        TextView label = rootView.findViewById(R.id.detected_devices_label);
        ConnectClickListener connectListener = new ConnectClickListener(this, this.getActivity());

        connectButton.setOnClickListener(connectListener);

        // With a connection id, the stored accounts are searched for the matching uuid, and that
        // account's first device record supplies the connection. The loop does not stop early, so
        // if several accounts matched, a later one with devices would win.
        if (connectionId != null) {
            List<Account> userAccounts = connectionManager.getAccounts();

            if (userAccounts != null) {
                for (Account userAccount : userAccounts) {
                    if (userAccount.getUuid().equals(connectionId)) {
                        // Load the existing device and connection of this account
                        List<DeviceRecord> foundDevices = connectionManager.getDevices(userAccount);

                        if ((foundDevices != null) && (!foundDevices.isEmpty())) {
                            device = foundDevices.iterator().next();
                            connection = device.getDevice();
                        }
                    }
                }
            }
        }

        // The credentials shown come from the fragment arguments, not from the stored account.
        if (username != null) {
            usernameView.setText(username);
        }

        if (password != null) {
            passwordView.setText(password);
        }

        // The host field is rebuilt from the internal ip and the port: port 8080 shows
        // "myhub:8080", while port 80 shows just "myhub", the inverse of what onClick parsed.
        if (connection != null) {
            host = connection.getInternalIp();
            // The device name is the account uuid, which onCreateView set from the connection id;
            // when present, the field is locked so it cannot change.
            deviceName = account.getUuid();

            int port = connection.getLocalPort();

            if (port != 80) {
                host = host + ":" + port;
            }
            else {
                host = host.split(":")[0];
            }

            if (host != null) {
                hostView.setText(host);
            }

            if (deviceName != null) {
                deviceNameView.setText(deviceName);
                deviceNameView.setEnabled(false);
            }
        }

        // Reports an unsaved state each time the view is built or rebuilt.
        hostCallback.onSaved(false);
    }

    /**
     * Refreshes the device controller if it is connected, otherwise creates and connects a new one
     */
    protected void connectController() {
        // An already connected controller is connected again and the view refreshed at once.
        // Otherwise any old controller is disconnected and a new one is created, and this branch
        // makes no setupView call itself.
        if ((connectionManager != null) && (connectionManager.isConnected())) {
            connectionManager.connect(this.getActivity().getApplicationContext());
            setupView();
        }
        else {
            if (connectionManager != null) {
                connectionManager.disconnect();
            }

            connectionManager = DeviceController.create(this, this.getActivity().getApplicationContext());
            connectionManager.connect(this.getActivity().getApplicationContext());
        }
    }

    /**
     * Stores the entered connection as a Vera device
     */
    public void addVeraDevice() {
        // Requires a connection set by onClick or setupView, whose name is replaced here with the
        // account uuid before it is wrapped in a new record.
        connectionManager.removeAccount(account.getUuid());
        this.connection.setName(this.account.getUuid());
        this.connection.setHubType("vera");
        this.device = new DeviceRecord(this.account, this.connection);
        connectionManager.addDevice(this.device);

        Log.i(TAG, "Added Vera device: " + this.device);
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

    public void setHostCallback(final AccountSavedListener listener) {
        this.hostCallback = listener;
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
        super.onCreate(savedInstanceState);
        // Inflated without attaching, since the fragment machinery adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.manual_account_input, container, false);

        // Restore state
        Bundle args = getArguments();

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

        Log.i(TAG, "Initialized Manual Account Input Fragment");

        // The views are not bound here; setupView runs from connectController's connected branch
        // or from onControllerReady.
        connectController();

        return rootView;
    }

    /**
     * Called when the fragment is being destroyed
     */
    @Override
    public void onDestroy() {
        // Disconnecting and clearing the field makes the next connectController call build a fresh
        // controller.
        if (connectionManager != null) {
            connectionManager.disconnect();
            connectionManager = null;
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

        // onResume also follows onCreateView, so the first resume calls connectController again on
        // the controller just created, and its connected state picks the branch.
        connectController();
    }

    /**
     * Called when the parent activity wants the fragment to save its state
     *
     * @param outState Bundle for storing the state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
