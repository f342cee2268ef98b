/*
 * Placeholder screen that offers an add-account button. Tapping it opens SettingsActivity on
 * AddAccountWizardFragment without headers. A RESULT_OK reply removes this fragment. It lists no
 * items, so the AbstractItemFragment hooks return null, zero or an empty list. attached is set
 * when the view is created or the screen resumes, and cleared on stop and before state is saved.
 */
package com.dorsano.zcastle.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.model.DeviceType;

import com.dorsano.zcastle.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;
import java.util.List;

public class NoDataFragment extends AbstractItemFragment {
  protected static final String TAG = NoDataFragment.class.getCanonicalName();
  protected LayoutInflater layoutInflater = null;

  @Override
  protected LayoutInflater createInflater() {
    return layoutInflater;
  }

  @Override
  protected LinearLayout createContainer() {
    return null;
  }

  @Override
  protected int getItemSpacing() {
    return 0;
  }

  @Override
  public void onResume() {
    super.onResume();
    restartPolling();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    attached = false;
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  @Override
  public void onStop() {
    super.onStop();
    attached = false;
  }

  @Override
  protected String getPathPrefix() {
    return null;
  }

  @Override
  protected void restartPolling() {
    attached = true;
  }

  public void setupAddAccountButton() {
    // Needs rootView, so it is called from onCreateView after inflation.
    FloatingActionButton addAccountButton = rootView.findViewById(R.id.add_new_account_button);
    addAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(NoDataFragment.this.getContext(), SettingsActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AddAccountWizardFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // Request code 1; the result comes back in onActivityResult.
        NoDataFragment.this.startActivityForResult(intent, 1);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Any request code is accepted; only RESULT_OK removes the placeholder, and a cancelled wizard
    // leaves it shown.
    if (resultCode == Activity.RESULT_OK) {
      FragmentManager fm = getFragmentManager();
      if (fm != null) {
        FragmentTransaction ft = fm.beginTransaction();
        // remove yourself
        ft.remove(this);
        ft.commit();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    layoutInflater = inflater;
    rootView = inflater.inflate(R.layout.no_data_frag, container, false);
    Log.i(TAG, "Initialized No Data Fragment");
    setupAddAccountButton();
    attached = true;

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected List<DeviceType> getSourceList() {
    return Collections.emptyList();
  }
}
