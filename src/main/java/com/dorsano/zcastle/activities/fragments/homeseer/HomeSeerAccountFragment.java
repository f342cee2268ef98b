/*
 * A fragment that lets the user enter a HomeSeer hub's address, an optional proxy host,
 * credentials and a device name, test the connection, and then save the hub through the
 * DeviceController. onCreateView reads the connection id, username and password from the arguments
 * and then calls ensureConnected. The form is filled either directly, when the controller is
 * already connected, or from onControllerReady, with values from the first device of the matching
 * account. A click on the connect button copies the form into hubAccount and hubConfig and tells
 * hostCallback. It then probes the hub's getstatus JSON endpoint on a background thread: first
 * over http at the entered host, then over https at the proxy host, with the result shown on
 * statusLabel. addHomeSeerHub later stores a DeviceRecord built from hubAccount and hubConfig.
 */
package com.dorsano.zcastle.activities.fragments.homeseer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;
import app.core.model.Account;
import app.core.model.DeviceRecord;
import app.core.model.HubDevice;
import app.device.control.SharedHolder;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.fragments.AccountSavedListener;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeSeerAccountFragment extends Fragment implements ConnectionListener {

    protected static final String TAG = HomeSeerAccountFragment.class.getCanonicalName();

    protected Button connectButton = null;
    protected View rootView;

    /**
     * Typed "homeseer"; its uuid comes from the connection_id argument or, for a new hub, from the
     * entered device name.
     */
    protected Account hubAccount = new Account("homeseer");
    protected DeviceRecord hub = null;
    protected TextView deviceNameView = null;
    protected TextView homeseerHostView = null;
    protected TextView myhsProxyHostView = null;
    protected TextView usernameView = null;
    protected TextView passwordView = null;
    protected CheckBox includeFloorCheckBox = null;

    protected TextView statusLabel = null;

    protected DeviceController connectionManager;
    protected String connectionId = null;
    protected String username = null;
    protected String password = null;

    protected String host = null;
    protected String proxyHost = null;

    protected String deviceName = null;
    protected boolean includeFloor = false;

    /**
     * Loaded from an existing hub in setupViews or created on the first connect click;
     * addHomeSeerHub dereferences it, so one of these must happen first.
     */
    protected HubDevice hubConfig = null;

    protected AccountSavedListener hostCallback;

    /**
     * Holds the activity and fragment only weakly so the button does not keep them alive; a click
     * after either is collected does nothing.
     */
    protected static class ConnectClickListener implements Button.OnClickListener {
        protected WeakReference<Activity> activityRef;
        protected WeakReference<HomeSeerAccountFragment> fragmentRef;
        public ConnectClickListener(Activity activity, HomeSeerAccountFragment fragment) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.fragmentRef = new WeakReference<HomeSeerAccountFragment>(fragment);
        }
        @Override
        public void onClick(View v) {
            Activity activity = activityRef.get();
            HomeSeerAccountFragment fragment = fragmentRef.get();

            if(activity == null || fragment == null) {
                return;
            }

            // Hides the keyboard using the focused view's window token, or the username field's
            // token when nothing has focus.
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                if (activity.getCurrentFocus() != null) {
                    IBinder currentToken = activity.getCurrentFocus().getWindowToken();
                    imm.hideSoftInputFromWindow(currentToken, InputMethodManager.HIDE_NOT_ALWAYS);
                } else if (fragment.usernameView.getWindowToken() != null) {
                    IBinder currentToken = fragment.usernameView.getWindowToken();
                    imm.hideSoftInputFromWindow(currentToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            String homeseerHost = null;
            String username = null;
            String password = null;

            // Everything below runs only when the host field's text is non-null; every field is
            // trimmed before use.
            if(fragment.homeseerHostView.getText() != null) {
                homeseerHost = fragment.homeseerHostView.getText().toString().trim();
                if(fragment.usernameView.getText() != null) {
                    username = fragment.usernameView.getText().toString().trim();
                }
                if(fragment.passwordView.getText() != null) {
                    password = fragment.passwordView.getText().toString().trim();
                }
                String deviceName = null;
                if(fragment.deviceNameView.getText() != null) {
                    deviceName = fragment.deviceNameView.getText().toString().trim();
                }
                if(fragment.myhsProxyHostView.getText() != null) {
                    // Kept on the fragment rather than in a local because the background thread
                    // reads fragment.proxyHost for the fallback URL.
                    fragment.proxyHost = fragment.myhsProxyHostView.getText().toString().trim();
                }

                fragment.hubAccount.setUsername(username);
                fragment.hubAccount.setPassword(password);
                fragment.hubAccount.setManualDefined(true);

                // The account uuid is taken from the device name only when a new hubConfig is
                // created; an existing hub keeps its uuid, and a new name only changes the display
                // name.
                if(fragment.hubConfig == null) {
                    fragment.hubConfig = new HubDevice();
                    if(!TextUtils.isEmpty(deviceName)) {
                        fragment.hubAccount.setUuid(deviceName);
                    }
                }
                // The name falls back to the host text, port included, when no device name was
                // entered.
                if(!TextUtils.isEmpty(deviceName)) {
                    fragment.hubConfig.setName(deviceName);
                } else {
                    fragment.hubConfig.setName(homeseerHost);
                }

                // The device id keeps the full host text with any port, while the internal IP is
                // stripped of the port below.
                fragment.hubConfig.setDeviceId(homeseerHost);
                fragment.hubConfig.setInternalIp(homeseerHost);
                fragment.hubConfig.setServerDeviceHost(fragment.proxyHost);
                fragment.hubConfig.setActive(fragment.includeFloorCheckBox.isChecked());

                int localPort = -1;
                int colonPos = homeseerHost.indexOf(":");
                if(colonPos != -1) {
                    String portString = homeseerHost.substring(colonPos + 1);
                    fragment.hubConfig.setInternalIp(homeseerHost.substring(0, colonPos));
                    try {
                        localPort = Integer.parseInt(portString);
                    } catch (NumberFormatException nfe) {
                        localPort = -1;
                    }
                }

                if(localPort != -1) {
                    fragment.hubConfig.setLocalPort(localPort);
                } else {
                    fragment.hubConfig.setLocalPort(80);
                }

                // Reports the form as saved before the connection test runs, so the host is told
                // whatever the test's outcome.
                fragment.hostCallback.onSaved(true);

                fragment.statusLabel.setVisibility(View.VISIBLE);

                final String hostFinal = homeseerHost;

                Thread connectThread = new Thread() {
                    @Override
                    public void run() {
                        // Starts from the shared client's configuration, with 10 second connect
                        // and read timeouts and redirects followed.
                        OkHttpClient.Builder builder = SharedHolder.getShared().newBuilder();
                        builder.retryOnConnectionFailure(true);
                        builder.readTimeout(10, TimeUnit.SECONDS);
                        builder.connectTimeout(10, TimeUnit.SECONDS);
                        builder.followRedirects(true);
                        builder.followSslRedirects(true);

                        // Answer authentication challenges with the entered credentials
                        builder.authenticator((route, response) -> {
                            // The credentials are read from hubAccount when the challenge arrives,
                            // so they are the values this click just stored.
                            String credential = Credentials.basic(fragment.hubAccount.getUsername(), fragment.hubAccount.getPassword());
                            Request.Builder authenticatedRequest = response.request().newBuilder();
                            authenticatedRequest.header("Authorization", credential);
                            return authenticatedRequest.build();
                        });

                        OkHttpClient client = builder.build();

                        // Every path below overwrites this value.
                        boolean success = true;

                        String localTestUrl = "http://" + hostFinal + "/JSON?request=getstatus";
                        // Only an exception, such as a timeout or refused connection, leads to the
                        // proxy attempt; an HTTP error response like 401 sets success to false
                        // without trying the proxy.
                        try {
                            Request.Builder localRequest = new Request.Builder();
                            localRequest.addHeader("Connection", "close");
                            localRequest.url(localTestUrl);
                            localRequest.get();
                            try (Response response = client.newCall(localRequest.build()).execute()) {
                                success = response.isSuccessful();
                            }
                        } catch(Exception e) {
                            try {
                                // The proxy is tried over https at the host from the proxy field,
                                // with no port taken from the local host text.
                                String proxyTestUrl = "https://" + fragment.proxyHost + "/JSON?request=getstatus";
                                Request.Builder proxiedRequest = new Request.Builder();
                                proxiedRequest.addHeader("Connection", "close");
                                proxiedRequest.url(proxyTestUrl);
                                proxiedRequest.get();
                                try (Response response = client.newCall(proxiedRequest.build()).execute()) {
                                    success = response.isSuccessful();
                                }
                            } catch(Exception e2) {
                                Log.i(TAG, "Unable to test connection", e2);
                                success = false;
                            }
                        }

                        final boolean succeeded = success;

                        // Views may only be changed on the UI thread, so the outcome is posted
                        // there.
                        Runnable connectRunnable = () -> {
                            if(succeeded) {
                                fragment.statusLabel.setText(R.string.connect_success);
                            } else {
                                fragment.statusLabel.setText(R.string.connect_failed);
                            }
                        };

                        activity.runOnUiThread(connectRunnable);
                    }
                };
                connectThread.start();
            }
        }
    }

    /**
     * Binds the form's views and the connect listener, loads the existing hub when a connectionId
     * was given, and fills the fields from the arguments and the hub config. It ends with
     * onSaved(false), so hostCallback must already be set.
     */
    protected void setupViews() {
        hub = null;
        deviceNameView = rootView.findViewById(R.id.device_name);
        myhsProxyHostView = rootView.findViewById(R.id.myhs_proxy_host);
        homeseerHostView = rootView.findViewById(R.id.homeseer_host);
        usernameView = rootView.findViewById(R.id.account_username);
        passwordView = rootView.findViewById(R.id.account_password);
        connectButton = rootView.findViewById(R.id.test_connect_button);
        statusLabel = rootView.findViewById(R.id.detecting_devices_status_label);
        includeFloorCheckBox = rootView.findViewById(R.id.include_floor);
        TextView detectedDevicesLabel = rootView.findViewById(R.id.detected_devices_label);

        final ConnectClickListener connectClickListener = new ConnectClickListener(getActivity(), this);

        connectButton.setOnClickListener(connectClickListener);

        if(connectionId != null) {
            List<Account> accounts = connectionManager.getAccounts();
            if(accounts != null) {
                for(Account account : accounts) {
                    // The loop does not stop at the first match; each account whose uuid matches
                    // and has devices replaces hub and hubConfig with its first device.
                    if(account.getUuid().equals(connectionId)) {
                        // Only use the first hub.
                        List<DeviceRecord> hubDevice = connectionManager.getDevices(account);
                        if (hubDevice != null && !hubDevice.isEmpty()) {
                            hub = hubDevice.iterator().next();
                            hubConfig = hub.getDevice();
                        }
                    }
                }
            }
        }

        if(username != null) {
            usernameView.setText(username);
        }

        if(password != null) {
            passwordView.setText(password);
        }

        if(hubConfig != null) {
            proxyHost = hubConfig.getServerDeviceHost();
            host = hubConfig.getInternalIp();

            // The name shown is the account uuid, not hubConfig's name, which addHomeSeerHub also
            // sets to the uuid.
            deviceName = hubAccount.getUuid();
            includeFloor = hubConfig.isActive();
            includeFloorCheckBox.setChecked(includeFloor);

            int localPort = hubConfig.getLocalPort();
            if(localPort == 80) {
                host = host.split(":")[0];
            } else {
                host += ":" + localPort;
            }

            if(host != null) {
                homeseerHostView.setText(host);
            }

            // Disabled so an existing hub's uuid cannot be edited from the form.
            if(deviceName != null) {
                deviceNameView.setText(deviceName);
                deviceNameView.setEnabled(false);
            }
        }

        hostCallback.onSaved(false);
    }

    /**
     * When already connected, connects again and sets up the views directly. Otherwise it drops
     * any old controller and creates a new one with this fragment as listener, leaving setupViews
     * to onControllerReady.
     */
    protected void ensureConnected() {
        if(connectionManager != null && connectionManager.isConnected()) {
            connectionManager.connect(getActivity().getApplicationContext());
            setupViews();
        } else {
            if(connectionManager != null) {
                connectionManager.disconnect();
            }
            connectionManager = DeviceController.create(this, getActivity().getApplicationContext());
            connectionManager.connect(getActivity().getApplicationContext());
        }
    }

    @Override
    public void onControllerReady() {
        // setupViews touches views, so it is posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            setupViews();
        });
    }

    /**
     * Removes any account with the same uuid first, so saving again replaces the hub rather than
     * adding a second one. It overwrites the name set on the connect click with the uuid.
     */
    public void addHomeSeerHub() {
        connectionManager.removeAccount(hubAccount.getUuid());
        hubConfig.setName(hubAccount.getUuid());
        hubConfig.setHubType("homeseer");
        hub = new DeviceRecord(hubAccount, hubConfig);
        connectionManager.addHub(hub);
        Log.i(TAG, "Added HomeSeer hub: " + hub);
    }


    public void setHostCallback(AccountSavedListener listener) {
        this.hostCallback = listener;
    }

    /**
     * Saves nothing; the form is rebuilt from the fragment arguments and the controller.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.hs_manual_account_input, container, false);

        // Reads the optional arguments "connection_id", "username" and "password"; a given
        // connection id becomes hubAccount's uuid and later selects the existing hub in
        // setupViews.
        Bundle args = getArguments();
        if(args != null) {
            connectionId = args.getString("connection_id", null);
            if(connectionId != null) {
                hubAccount.setUuid(connectionId);
            }

            username = args.getString("username", null);
            password = args.getString("password", null);
        }

        Log.i(TAG, "Initialized Manual Account Input Fragment");
        ensureConnected();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The controller is nulled after disconnecting so that a later ensureConnected creates a
        // new one.
        if(connectionManager != null) {
            connectionManager.disconnect();
            connectionManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the first display calls ensureConnected both here and in
        // onCreateView; an already-connected controller also re-runs setupViews.
        ensureConnected();
    }
}
