/*
 * Connects a DeviceController for the demo setup screen and tells the host, through an
 * AccountSavedListener, once the controller is usable. addDemoAccount then stores a fixed demo
 * Vera account and hub device through that controller. The host must call setHostCallback before
 * the view is created, since notifyCallback uses the listener without a null check. The controller
 * lives until onDestroy: onPause keeps it, and onResume runs setupManager again.
 */
package com.dorsano.zcastle.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.model.Account;
import app.core.model.DeviceRecord;
import app.core.model.HubDevice;
import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

public class DemoAccountFragment extends Fragment implements ConnectionListener {

    protected final static String TAG = DemoAccountFragment.class.getCanonicalName();

    protected View rootView;
    protected DeviceController accountManager;
    protected AccountSavedListener hostCallback;

    protected void notifyCallback() {
        hostCallback.onSaved(true);
    }

    /**
     * An already connected controller is connected again and the host is told at once. Otherwise
     * any old controller is disconnected and a new one is created and connected, and the host is
     * told later through onControllerReady.
     */
    protected void setupManager() {
        if (accountManager != null && accountManager.isConnected()) {
            accountManager.connect(getActivity().getApplicationContext());
            notifyCallback();
        } else {
            if (accountManager != null) {
                accountManager.disconnect();
            }
            accountManager = DeviceController.create(this, (getActivity().getApplicationContext()));
            accountManager.connect(getActivity().getApplicationContext());
        }
    }

    /**
     * Requires the controller from setupManager. Any earlier account with the same uuid is removed
     * before the new record is added. That fixed uuid is also what AccountSettingsFragment treats
     * as delete-only.
     */
    public void addDemoAccount() {
        Account account = new Account("vera");
        account.setUuid("demo-device-info");
        account.setUsername("demo-device-info");
        account.setPassword("demo-device-info");
        account.setManualDefined(true);
        account.setActive(true);
        account.setLocalOnly(true);
        accountManager.removeAccount(account.getUuid());
        HubDevice demoDevice = new HubDevice();
        demoDevice.setDeviceId("demo-device-info");
        demoDevice.setName(account.getUuid());
        DeviceRecord deviceRecord = new DeviceRecord(account, demoDevice);
        accountManager.addDevice(deviceRecord);
        Log.i(TAG, "Added Vera device: " + deviceRecord.toString());
    }

    @Override
    public void onControllerReady() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyCallback();

            }
        });
    }

    public void setHostCallback(AccountSavedListener hostCallback) {
        this.hostCallback = hostCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.demo_account_input, container, false);

        Log.i(TAG, "Initialized Manual Account Configuration Fragment");

        setupManager();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (accountManager != null) {
            accountManager.disconnect();
            accountManager = null;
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
        setupManager();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
