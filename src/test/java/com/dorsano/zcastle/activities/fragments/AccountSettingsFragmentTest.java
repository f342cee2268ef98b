/*
 * Sets up two accounts, the demo one through the wizard pages and a second by handing a
 * DeviceController a DeviceRecord for a VeraUnit on loopback. The test then opens the account list
 * and checks its rows. It edits the second account through the wizard that the row's dialog
 * starts, delivers the result back to the list, and removes the demo account. The VeraUnit is
 * stopped after the test.
 */
package com.dorsano.zcastle.activities.fragments;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.core.model.Account;
import app.core.model.DeviceRecord;
import app.core.model.HubDevice;
import app.dashboard.service.DeviceController;
import app.license.ApiVersion;
import hubs.VeraUnit;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.SettingsScreens;
import com.dorsano.zcastle.activities.fragments.vera.ManualAccountFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account list reached from the settings headers: accounts shown, one edited through the wizard, one removed. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFragmentTest {

    private final SettingsScreens screens = new SettingsScreens();
    private VeraUnit unit;

    @After
    public void stopUnit() {
        unit.stop();
    }

    @Test
    public void listShowsAccountsEditsOneThroughTheWizardAndRemovesOne() throws Exception {
        // The demo account added through the wizard, and a Vera unit added by address as its page stores it
        screens.openWizard(null);
        // finish waits until the demo page enables the close button, then presses it.
        screens.click(R.id.demo_type_button).click(R.id.acct_type_next_btn).finish();
        unit = VeraUnit.start();
        HubDevice hub = new HubDevice();
        // Host and port, the same text the edit page later shows in vera_host.
        hub.setDeviceId("127.0.0.1:" + unit.port());
        hub.setName("house");
        hub.setInternalIp("127.0.0.1");
        hub.setLocalPort(unit.port());
        hub.setApiVersion(ApiVersion.UI6);
        hub.setHubType("vera");
        DeviceController controller = DeviceController.create(null, screens.context);
        // The record is added only once the controller is connected.
        await(controller::isConnected);
        controller.addDevice(new DeviceRecord(new Account("vera", "house", "owner", "secret", true, false), hub));

        screens.openAccounts();
        Activity accounts = screens.activity;
        await(() -> screens.rows().size() == 2);
        assertEquals(List.of("demo-device-info (vera)", "owner (vera)"), screens.rows());

        // Entry 1 of the row's dialog starts the edit activity; entry 0, used below, removes the
        // account.
        screens.pick("owner (vera)", 1);
        Intent edit = shadowOf(accounts).getNextStartedActivity();
        screens.open(edit);
        assertTrue(screens.page() instanceof ManualAccountFragment);
        await(() -> screens.text(R.id.vera_host).equals(hub.getDeviceId()));
        // When an existing account is edited, its device name cannot be changed.
        assertFalse(screens.activity.findViewById(R.id.device_name).isEnabled());
        // The connection test comes before finish, which waits for the page to offer to close.
        screens.type(R.id.account_username, "owner2").click(R.id.test_connect_button);
        screens.finish();
        // open(edit) replaced the activity, so the list's activity is put back before reading
        // rows.
        screens.activity = accounts;
        AccountSettingsFragment page = (AccountSettingsFragment) accounts.getFragmentManager().getFragments().stream()
                .filter(AccountSettingsFragment.class::isInstance).findFirst().get();
        // Waits for the page's controller to connect before capturing it; the assertion after the
        // result checks that this same controller was disconnected.
        screens.ready(() -> page.accountManager);
        DeviceController shown = page.accountManager;
        shadowOf(accounts).receiveResult(edit, Activity.RESULT_OK, null);
        await(() -> screens.rows().contains("owner2 (vera)"));
        // the list let go of the controller it had shown the accounts with
        assertFalse(shown.isConnected());

        screens.pick("demo-device-info (vera)", 0);
        assertEquals(List.of("owner2 (vera)"), screens.rows());
        // A controller made separately still sees just the edited account.
        assertEquals(1, controller.getAccounts().size());
    }
}
