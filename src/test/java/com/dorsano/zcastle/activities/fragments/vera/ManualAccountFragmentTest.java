/*
 * Drives the wizard's manual Vera page under Robolectric against a local Vera unit server. The
 * first connection test uses the port of a unit that has already been stopped, so the page shows
 * its failure status. The second uses the live unit's port, and the page then reports success. The
 * test finishes the wizard and checks that the saved connection and the unit's devices came from
 * the live port.
 */
package com.dorsano.zcastle.activities.fragments.vera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hubs.VeraUnit;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.SettingsScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page that adds a Vera unit by its address, against the unit's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManualAccountFragmentTest {

    /**
     * Opens and drives the screens; its activity and context are read in the asserts.
     */
    private final SettingsScreens screens = new SettingsScreens();
    /**
     * Set only inside the test; stopUnit stops it after each test.
     */
    private VeraUnit unit;

    @After
    public void stopUnit() {
        unit.stop();
    }

    @Test
    public void failedTestIsShownThenTheAnsweringAddressIsSaved() throws Exception {
        // Started and stopped at once, so its port has no server and the first connection test
        // fails.
        VeraUnit gone = VeraUnit.start();
        gone.stop();
        unit = VeraUnit.start();
        String host = "127.0.0.1:" + unit.port();
        screens.openWizard(null);
        screens.click(R.id.acct_type_next_btn).click(R.id.vera_add_type_manual_btn).click(R.id.acct_type_next_btn);
        ManualAccountFragment page = (ManualAccountFragment) screens.page();
        // Waits for the page's connection manager before typing, since clicks before then have
        // nothing to reach.
        screens.ready(() -> page.connectionManager);

        screens.type(R.id.device_name, "house").type(R.id.account_username, "owner")
                .type(R.id.account_password, "secret");
        screens.type(R.id.vera_host, "127.0.0.1:" + gone.port()).click(R.id.test_connect_button);
        screens.awaitStatus(R.string.connect_failed);

        screens.type(R.id.vera_host, host).click(R.id.test_connect_button);
        screens.awaitStatus(R.string.connect_success);
        screens.finish();

        assertTrue(screens.activity.isFinishing());
        // The saved connection keeps the port that answered, not the one that failed.
        assertEquals(unit.port(), page.connection.getLocalPort());
        assertFalse(screens.devicesOf(host).isEmpty());
    }
}
