package com.dorsano.zcastle.activities.fragments.wink;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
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

/** The Wink page, opened for an account of type wink, signing in and listing hubs against the Wink cloud's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WinkAccountFragmentTest {

    private final SettingsScreens screens = new SettingsScreens();
    @Rule
    public final Hubs.WinkCloud cloud = new Hubs.WinkCloud();

    @Test
    public void wrongPasswordShowsTheMessageThenTheFoundHubIsSaved() throws InterruptedException {
        // The extras AccountSettingsFragment puts in when a wink account is edited
        Bundle args = new Bundle();
        args.putString("account_type", "wink");
        args.putBoolean("AUTO_ACCT", false);
        args.putBoolean("MANUAL_ACCT", true);
        args.putString("connection_id", "wink-1");
        args.putString("username", WinkStandIn.USER);
        args.putString("password", "wrong");
        screens.openWizard(args);
        WinkAccountFragment page = (WinkAccountFragment) screens.page();
        screens.ready(() -> page.connectionManager);

        screens.click(R.id.find_wink_button);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screens.context.getString(R.string.get_wink_hubs_fail_for_user, page.account),
                ShadowToast.getTextOfLatestToast());
        assertFalse(screens.activity.findViewById(R.id.acct_type_next_btn).isEnabled());

        screens.type(R.id.account_password, WinkStandIn.PASSWORD).click(R.id.find_wink_button);
        screens.finish();

        assertEquals(1, ((ListView) screens.activity.findViewById(R.id.wink_list)).getCount());
        assertTrue(screens.activity.isFinishing());
        assertFalse(screens.devicesOf(WinkStandIn.HUB_ID).isEmpty());
    }
}
