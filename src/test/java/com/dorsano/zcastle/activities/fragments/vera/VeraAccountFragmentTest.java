/*
 * Runs the wizard's automatic Vera path under Robolectric against local account and unit servers.
 * It first searches with no password and checks the failure toast and the disabled next button.
 * Then it searches with the password, and the one unit found is listed and saved. A new
 * controller, created after the wizard finishes, must see the signed-in account.
 */
package com.dorsano.zcastle.activities.fragments.vera;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.dashboard.service.DeviceController;
import hubs.Hubs;
import hubs.VeraUnit;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.SettingsScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The automatic Vera page of the wizard against the Vera account servers' and unit's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VeraAccountFragmentTest {

    private final SettingsScreens screens = new SettingsScreens();
    /**
     * Starts the account server and unit before each test, with sign-in pointed at them, and
     * restores both afterwards.
     */
    @Rule
    public final Hubs.VeraCloud vera = new Hubs.VeraCloud();

    @Test
    public void emptyPasswordShowsTheMessageThenTheFoundUnitIsSaved() throws InterruptedException {
        screens.openWizard(null);
        // Vera, then finding units with the account, are the checked choices
        screens.click(R.id.acct_type_next_btn).click(R.id.acct_type_next_btn);
        VeraAccountFragment page = (VeraAccountFragment) screens.page();
        screens.ready(() -> page.connectionManager);

        // No password is typed, so the search must fail with the toast below.
        screens.type(R.id.account_username, "owner").click(R.id.find_veras_button);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is formatted with the page's own account value, so both sides use the same
        // argument.
        assertEquals(screens.context.getString(R.string.get_veras_fail_for_user, page.veraAccount),
                ShadowToast.getTextOfLatestToast());
        // Next stays disabled while no unit has been found.
        assertFalse(screens.activity.findViewById(R.id.acct_type_next_btn).isEnabled());

        // The account server was started for "owner" and "secret", so this search lists its one
        // unit.
        screens.type(R.id.account_password, "secret").click(R.id.find_veras_button).awaitRows(R.id.vera_list);
        screens.finish();

        assertEquals(1, ((ListView) screens.activity.findViewById(R.id.vera_list)).getCount());
        assertTrue(screens.activity.isFinishing());
        // The found unit is saved under the unit's fixed serial, not its address.
        assertFalse(screens.devicesOf(VeraUnit.SERIAL).isEmpty());
        // A controller created now with no listener reads the stored accounts, which shows the
        // wizard's account persisted.
        DeviceController controller = DeviceController.create(null, screens.context);
        await(controller::isConnected);
        assertEquals("owner", controller.getAccounts().get(0).getUsername());
    }
}
