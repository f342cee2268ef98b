/*
 * Each test starts a HomeSeerStandIn server, kept in a field so teardown stops it, and opens the
 * wizard's HomeSeer page. It types the fields, presses the test button and waits for the status
 * label. A failed test comes first, then a successful one, then finish, and the test checks that a
 * new controller lists devices for the server's host:port.
 */
package com.dorsano.zcastle.activities.fragments.homeseer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import hubs.HomeSeerStandIn;
import hubs.VeraUnit;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.SettingsScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HomeSeer page of the wizard: its test-and-save path against the HomeSeer server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeSeerAccountFragmentTest {

    private final SettingsScreens screens = new SettingsScreens();
    private HomeSeerStandIn server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The wizard's HomeSeer page, once its controller is ready */
    private HomeSeerAccountFragment openPage() throws InterruptedException {
        screens.openWizard(null);
        screens.click(R.id.homeseer_type_button).click(R.id.acct_type_next_btn);
        HomeSeerAccountFragment page = (HomeSeerAccountFragment) screens.page();
        // ready waits until the page's connectionManager is connected, then lets the main looper
        // run what it was handed.
        screens.ready(() -> page.connectionManager);
        return page;
    }

    @Test
    public void wrongPasswordFailsTheTestThenTheServerIsSaved() throws Exception {
        HomeSeerStandIn proxy = HomeSeerStandIn.start();
        // Stopped at once, so the proxy field points to a loopback port where nothing answers.
        proxy.stop();
        server = HomeSeerStandIn.start();
        // Also the service id under which devicesOf finds the saved server's devices.
        String host = "127.0.0.1:" + server.port();
        openPage();

        screens.type(R.id.device_name, "hs").type(R.id.homeseer_host, host)
                .type(R.id.myhs_proxy_host, "127.0.0.1:" + proxy.port())
                .type(R.id.account_username, HomeSeerStandIn.USER).type(R.id.account_password, "wrong");
        screens.click(R.id.test_connect_button);
        // Polls the status label until it reads the connect_failed text.
        screens.awaitStatus(R.string.connect_failed);

        screens.type(R.id.account_password, HomeSeerStandIn.PASSWORD).click(R.id.test_connect_button);
        screens.awaitStatus(R.string.connect_success);
        // Close is offered only after a successful test, so finish comes last.
        screens.finish();

        assertTrue(screens.activity.isFinishing());
        assertFalse(screens.devicesOf(host).isEmpty());
    }

    /** A server that answers, but not as HomeSeer does, fails the test; left empty, the name is not the account's id. */
    @Test
    public void otherServerFailsTheTestThenTheServerIsSavedWithoutAName() throws Exception {
        // Answers on loopback but does not reply as the HomeSeer page expects.
        VeraUnit other = VeraUnit.start();
        server = HomeSeerStandIn.start();
        String host = "127.0.0.1:" + server.port();
        // The page is kept so its hubAccount can be read after saving.
        HomeSeerAccountFragment page = openPage();

        screens.type(R.id.homeseer_host, "127.0.0.1:" + other.port())
                .type(R.id.account_username, HomeSeerStandIn.USER).type(R.id.account_password, HomeSeerStandIn.PASSWORD);
        screens.click(R.id.test_connect_button);
        screens.awaitStatus(R.string.connect_failed);
        // Stopped here because teardown stops only the server field.
        other.stop();

        screens.type(R.id.homeseer_host, host).click(R.id.test_connect_button);
        screens.awaitStatus(R.string.connect_success);
        screens.finish();

        assertFalse(screens.devicesOf(host).isEmpty());
        // device_name was never typed, yet the saved account's id is not empty.
        assertNotEquals("", page.hubAccount.getUuid());
    }
}
