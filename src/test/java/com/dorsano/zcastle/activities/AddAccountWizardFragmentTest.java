/*
 * Runs the add-account wizard through SettingsScreens: choosing the demo type, moving to its page,
 * finishing, and checking the result code and the demo devices that were stored.
 */
package com.dorsano.zcastle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.fragments.DemoAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wizard as NoDataFragment opens it: a type chosen, its page, and the wizard closing with its result. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountWizardFragmentTest {

    private final SettingsScreens screens = new SettingsScreens();

    @Test
    public void demoChosenFromTheTypesIsSavedAndItsDevicesReported() throws InterruptedException {
        // Opened with null, as NoDataFragment opens it.
        screens.openWizard(null);
        // Picking the demo type and pressing next must show DemoAccountFragment.
        screens.click(R.id.demo_type_button).click(R.id.acct_type_next_btn);
        assertTrue(screens.page() instanceof DemoAccountFragment);

        // Finishing saves the account; the activity then closes with RESULT_OK and devices are
        // recorded under "demo-device-info".
        screens.finish();

        assertTrue(screens.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screens.activity).getResultCode());
        assertFalse(screens.devicesOf("demo-device-info").isEmpty());
    }
}
