/*
 * Shows the saved accounts in a list and lets the user add, edit or delete them through a
 * DeviceController that the fragment creates, connects and drops with its lifecycle. Creating the
 * view, resuming and returning from the account wizard all go through reloadAccounts, which builds
 * a fresh connected controller. When that controller reports ready, onControllerReady posts
 * populateAccounts to the UI thread, which reads the accounts into the list behind the adapter.
 * Pausing or destroying disconnects the controller and clears the field. Adding, editing and
 * opening details all start the same wizard with request code 1, and any result triggers a reload.
 */
package com.dorsano.zcastle.activities.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.model.Account;
import app.ui.adapters.AccountAdapter;
import app.ui.adapters.AccountItem;
import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.AddAccountWizardFragment;
import com.dorsano.zcastle.activities.SettingsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsFragment extends Fragment implements ConnectionListener {

    protected View rootView;
    /**
     * Null while the fragment is paused or destroyed; populateAccounts rebuilds it through
     * recreateManager if it finds it null.
     */
    protected DeviceController accountManager;
    protected FloatingActionButton addAccountButton;
    protected ListView accountList = null;
    /**
     * Backing list shared with the adapter; item clicks and deletions edit this same list, so
     * adapter.notifyDataSetChanged must follow any change to it.
     */
    protected List<AccountItem> accounts = new ArrayList<>();
    protected AccountAdapter adapter = null;
    protected TextView accountsInfoLabel;

    /**
     * Builds a controller on the activity and calls onControllerReady at once if it already
     * reports connected. It then replaces that controller with one built on the application
     * context and connects it. Only this last controller stays in accountManager.
     */
    protected void recreateManager() {
        // Let go of the controller made before, as a new one replaces it
        if (accountManager != null) {
            accountManager.disconnect();
        }
        accountManager = DeviceController.create(this, getActivity());
        if (accountManager.isConnected()) {
            onControllerReady();
        }

        if (accountManager != null) {
            accountManager.disconnect();
            accountManager = null;
        }

        // The fragment passes itself as listener, so a ready report from the controller lands in
        // onControllerReady.
        accountManager = DeviceController.create(this, (getActivity().getApplicationContext()));
        accountManager.connect(getActivity().getApplicationContext());
    }

    /**
     * Removes the account from the controller by uuid and refreshes the adapter on the UI thread.
     * It does not touch the accounts list, so callers remove the item from it themselves. When the
     * fragment is detached, getActivity is null and the refresh is skipped.
     */
    public void deleteAccount(final Account account) {
        accountManager.removeAccount(account.getUuid());
        Runnable notifyDataSetChangedRunnable = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };

        if (getActivity() != null) {
            getActivity().runOnUiThread(notifyDataSetChangedRunnable);
        }
    }

    /**
     * Clears the list, then binds the views, adapter, item-click dialog and add button from the
     * current controller's accounts.
     */
    protected void populateAccounts() {
        accounts.clear();
        addAccountButton = rootView.findViewById(R.id.add_new_account_button);
        accountList = rootView.findViewById(R.id.account_list);
        accountsInfoLabel = rootView.findViewById(R.id.accounts_info_add_label);
        // Covers a call after onPause has nulled the controller: recreateManager supplies a new
        // one before getAccounts is read.
        if (null == accountManager) {
            recreateManager();
        }
        // This local shadows the field, which is why the list shown is written as this.accounts
        // below.
        List<Account> accounts = accountManager.getAccounts();

        // A null or empty result shows the label prompting the user to add an account; otherwise
        // the label is hidden.
        if (null == accounts || accounts.isEmpty()) {
            accountsInfoLabel.setVisibility(View.VISIBLE);
        } else {
            accountsInfoLabel.setVisibility(View.INVISIBLE);
            for (Account account : accounts) {
                AccountItem item = new AccountItem(account, account.getPlatform());
                // An item equal to one already in the list is skipped, so an account appears once
                // even if reported twice.
                if (!this.accounts.contains(item)) {
                    this.accounts.add(item);
                }
            }
        }

        if (accountList != null) {
            // A new adapter is built on every populate, wrapping the same field list.
            adapter = new AccountAdapter(rootView.getContext(), R.id.account_list, this.accounts);
            accountList.setAdapter(adapter);
            accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    final AccountItem item = adapter.getItem(position);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // The demo account can only be deleted, not edited
                    if (item != null && item.getAccount() != null && !item.getAccount().getUuid().equals("demo-device-info")) {
                        // Option indexes follow the array order: 0 is delete, 1 is edit.
                        builder.setItems(new CharSequence[]{getString(R.string.delete), getString(R.string.edit)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The item is looked up again by the captured position when an
                                // option is picked.
                                AccountItem item = adapter.getItem(position);

                                if (which == 0) {
                                    if (item != null) {
                                        deleteAccount(item.getAccount());
                                        AccountSettingsFragment.this.accounts.remove(item);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (which == 1) {
                                    // Accounts flagged as manually defined open the manual form;
                                    // the others open the automatic form with their stored
                                    // details.
                                    if (item != null && item.getAccount() != null && item.getAccount().isManualDefined()) {
                                        openManualAccount(item);
                                    } else {
                                        openAccountDetails(item);
                                    }
                                }
                            }
                        });
                    }else {
                        // Reached for the demo account's fixed uuid, which DemoAccountFragment
                        // creates, or for an item without an account; only delete is offered, so
                        // which can only be 0.
                        builder.setItems(new CharSequence[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                AccountItem item = adapter.getItem(position);

                                if (which == 0) {
                                    if (item != null) {
                                        deleteAccount(item.getAccount());
                                        AccountSettingsFragment.this.accounts.remove(item);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });

                    }

                    builder.create().show();
                }
            });
        }

        if (addAccountButton != null) {
            addAccountButton.setOnClickListener(new AddAccountClickListener());
        }
    }

    @Override
    public void onControllerReady() {
        // Posted to the UI thread because populateAccounts touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateAccounts();
            }
        });
    }

    protected void reloadAccounts() {
        recreateManager();
    }

    protected void openAccountDetails(AccountItem item) {
        Intent wizardIntent = new Intent(getActivity(), SettingsActivity.class);
        // Both wizard launchers show AddAccountWizardFragment inside SettingsActivity without the
        // header list; the bundle becomes that fragment's arguments.
        wizardIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AddAccountWizardFragment.class.getName());
        wizardIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        Bundle bundle = new Bundle();
        // AUTO_ACCT true with MANUAL_ACCT false selects the automatic form, prefilled with the
        // account's uuid, credentials and local-only flag.
        bundle.putBoolean("AUTO_ACCT", true);
        bundle.putBoolean("MANUAL_ACCT", false);
        bundle.putString("connection_id", item.getAccount().getUuid());
        bundle.putString("username", item.getAccount().getUsername());
        bundle.putString("password", item.getAccount().getPassword());
        bundle.putBoolean("onlyConnectLocal", item.getAccount().isLocalOnly());
        wizardIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, bundle);
        startActivityForResult(wizardIntent, 1);
    }

    protected void openManualAccount(AccountItem item) {
        Intent wizardIntent = new Intent(getActivity(), SettingsActivity.class);
        wizardIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AddAccountWizardFragment.class.getName());
        wizardIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        Bundle bundle = new Bundle();

        String type = item.getAccount().getPlatform();

        // Only these three platforms carry credentials into the form. For example, platform "vera"
        // adds username and password, while any other value passes just account_type and
        // connection_id.
        switch (type) {
            case "homeseer":
            case "vera":
            case "wink":
                bundle.putString("username", item.getAccount().getUsername());
                bundle.putString("password", item.getAccount().getPassword());
                break;
        }

        bundle.putString("account_type", type);
        bundle.putBoolean("AUTO_ACCT", false);
        bundle.putBoolean("MANUAL_ACCT", true);
        bundle.putString("connection_id", item.getAccount().getUuid());
        wizardIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, bundle);
        startActivityForResult(wizardIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so every return, including a cancelled wizard,
        // clears the list and rebuilds the controller.
        accounts.clear();
        reloadAccounts();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pref_accounts, container, false);
        reloadAccounts();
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
        // Dropping the controller here pairs with onResume, which builds a new one.
        if (accountManager != null) {
            accountManager.disconnect();
            accountManager = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        reloadAccounts();
        super.onResume();
    }

    /**
     * Opens the wizard with no arguments, for a new account.
     */
    protected class AddAccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent wizardIntent = new Intent(getActivity(), SettingsActivity.class);
            wizardIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AddAccountWizardFragment.class.getName());
            wizardIntent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            AccountSettingsFragment.this.startActivityForResult(wizardIntent, 1);
        }

    }

}
