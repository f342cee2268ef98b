package com.dorsano.zcastle.activities;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceScope;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

import hubs.Hubs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Opens the settings screens as the app does and works their views as a user would. */
public class SettingsScreens {

    public final Context context = RuntimeEnvironment.getApplication();
    public Activity activity;

    /** The service outlives a test: start it again on this test's application. */
    public SettingsScreens() {
        Hubs.restartService(context);
    }

    /** Opens the wizard in SettingsActivity with the extras AccountSettingsFragment and NoDataFragment put in. */
    public SettingsScreens openWizard(Bundle args) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AddAccountWizardFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // args may be null, as when NoDataFragment opens the wizard.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        return open(intent);
    }

    public SettingsScreens open(Intent intent) {
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return this;
    }

    /** Opens the settings and their first header, the account list, as a user does. */
    public SettingsScreens openAccounts() {
        open(new Intent(context, SettingsActivity.class));
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0L);
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** The rows the account list shows. */
    public List<String> rows() {
        ListView list = activity.findViewById(R.id.account_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The adapter is null until the list is filled; rows() is then empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView with no view to reuse builds a fresh row, whose name view holds the shown
            // text.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    /** Presses a row of the account list and picks an entry of the dialog it opens. */
    public void pick(String row, int entry) {
        ((ListView) activity.findViewById(R.id.account_list)).performItemClick(null, rows().indexOf(row), 0L);
        // The latest dialog is the one this press opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }

    /** The page the wizard shows. */
    public Fragment page() {
        // The wizard's pages are framework fragments, found through getFragmentManager, not the
        // support manager.
        return activity.getFragmentManager().findFragmentById(R.id.page_contents);
    }

    public SettingsScreens type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        return this;
    }

    public SettingsScreens click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return this;
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the page's status line shows the message. */
    public void awaitStatus(int message) throws InterruptedException {
        String text = context.getString(message);
        await(() -> text(R.id.detecting_devices_status_label).equals(text));
    }

    /**
     * Waits, at most 20 seconds, until the list view shows rows. Its adapter changes on the UI thread only, where the
     * list view is told: checked each time before the main looper runs what background threads handed it.
     */
    public SettingsScreens awaitRows(int id) throws InterruptedException {
        ListView list = activity.findViewById(id);
        // Deadline 20 seconds from now. Each pass sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000L;
        while (list.getCount() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50L);
            // The list keeps its own count and updates it only when told on the UI thread. The
            // check runs before the looper runs, so a change made elsewhere is caught before it is
            // handed over.
            assertEquals("rows changed off the UI thread", list.getCount(), list.getAdapter().getCount());
            ShadowLooper.idleMainLooper();
        }
        return this;
    }

    /** Waits until the wizard offers to close (the page told it that it can save), then presses that button. */
    public SettingsScreens finish() throws InterruptedException {
        String close = context.getString(R.string.close);
        // The same button reads "next" and "close". Both checks are needed, since the label can
        // change before the button is enabled.
        await(() -> activity.findViewById(R.id.acct_type_next_btn).isEnabled() && text(R.id.acct_type_next_btn).equals(close));
        return click(R.id.acct_type_next_btn);
    }

    /** Waits until the page's controller is connected and the page has been told, as a user waits for the page. */
    public SettingsScreens ready(Supplier<DeviceController> controller) throws InterruptedException {
        await(() -> controller.get() != null && controller.get().isConnected());
        // After connecting, the page is told through the main looper. The pause gives background
        // threads time to post that, and idling runs it.
        Thread.sleep(200L);
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** The devices a newly connected controller reports for the hub, as the main grid gets them. */
    public List<DeviceDescriptor> devicesOf(String hub) throws InterruptedException {
        DeviceController controller = DeviceController.create(null, context);
        await(controller::isConnected);
        List<DeviceDescriptor> found = new ArrayList<>();
        await(() -> {
            // Cleared on each pass so retries do not add the same devices twice.
            found.clear();
            for (DeviceDescriptor device : controller.getDevices(new DeviceFilter(DeviceScope.ALL))) {
                if (hub.equals(device.getServiceId())) {
                    found.add(device);
                }
            }
            // Empty until the new controller has the hub's devices.
            return !found.isEmpty();
        });
        return found;
    }
}
