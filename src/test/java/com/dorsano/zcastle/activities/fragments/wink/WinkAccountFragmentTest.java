package com.dorsano.zcastle.activities.fragments.wink;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import hubs.Hubs;
import hubs.WinkStandIn;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.SettingsScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Wink page, chosen in the wizard's type list and reopened with Edit, signing in and listing hubs against the
 * Wink cloud's stand-in, a search that finds nothing after one that found a hub leaving none to add.
 */
@RunWith(RobolectricTestRunner.class)
public class WinkAccountFragmentTest {

    private final SettingsScreens screens = new SettingsScreens();
    @Rule
    public final Hubs.WinkCloud cloud = new Hubs.WinkCloud();

    @Test
    public void chosenInTheWizardWrongPasswordShowsTheMessageThenTheFoundHubIsSavedAndEditReopensIt() throws Exception {
        screens.openWizard(null);
        screens.click(R.id.wink_type_button).click(R.id.acct_type_next_btn);
        WinkAccountFragment page = (WinkAccountFragment) screens.page();
        screens.ready(() -> page.connectionManager);

        screens.type(R.id.account_username, WinkStandIn.USER).type(R.id.account_password, "wrong");
        screens.click(R.id.find_wink_button);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screens.context.getString(R.string.get_wink_hubs_fail_for_user, page.account),
                ShadowToast.getTextOfLatestToast());
        // Next stays disabled until a hub has been found.
        assertFalse(screens.activity.findViewById(R.id.acct_type_next_btn).isEnabled());

        screens.type(R.id.account_password, WinkStandIn.PASSWORD).click(R.id.find_wink_button)
                .awaitRows(R.id.wink_list);
        // a search that then finds nothing (another user's) leaves no hub to add
        ListView list = screens.activity.findViewById(R.id.wink_list);
        screens.type(R.id.account_username, "other").click(R.id.find_wink_button);
        await(() -> list.getCount() == 0);
        // The empty search also clears the page's found hubs, not only the list.
        assertTrue(page.foundDevices.isEmpty());
        // The first user is searched again, so there is a hub to finish with.
        screens.type(R.id.account_username, WinkStandIn.USER).click(R.id.find_wink_button).awaitRows(R.id.wink_list);
        screens.finish();

        assertEquals(1, list.getCount());
        assertTrue(screens.activity.isFinishing());
        assertFalse(screens.devicesOf(WinkStandIn.HUB_ID).isEmpty());

        // Settings -> Accounts -> the Wink account -> Edit
        screens.openAccounts();
        // The Wink account is the only one stored in this test.
        await(() -> screens.rows().size() == 1);
        // Action 1 on the row opens Edit.
        screens.pick(WinkStandIn.USER + " (wink)", 1);
        screens.open(shadowOf(screens.activity).getNextStartedActivity());
        assertTrue(screens.page() instanceof WinkAccountFragment);
        // The reopened page starts with the saved username filled in.
        assertEquals(WinkStandIn.USER, screens.text(R.id.account_username));
    }
}
