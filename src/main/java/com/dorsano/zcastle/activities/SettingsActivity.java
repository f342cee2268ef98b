package com.dorsano.zcastle.activities;

import android.preference.PreferenceActivity;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.fragments.AccountSettingsFragment;
import com.dorsano.zcastle.activities.fragments.DisplaySettingsFragment;

import java.util.List;

/**
 * The settings screen: its headers reach the account list and the display settings, and it hosts the
 * add-account wizard when started with it as the fragment to show
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return AddAccountWizardFragment.class.getName().equals(fragmentName)
                || AccountSettingsFragment.class.getName().equals(fragmentName)
                || DisplaySettingsFragment.class.getName().equals(fragmentName);
    }
}
