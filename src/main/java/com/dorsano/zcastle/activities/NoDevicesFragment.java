/*
 * Placeholder screen for when there are no devices to list: it inflates a fixed layout and shows
 * no items, so the AbstractItemFragment hooks return null, zero or an empty list. attached is set
 * in onCreateView and onResume and cleared in onStop and before state is saved; restartPolling
 * only sets that flag.
 */
package com.dorsano.zcastle.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.model.DeviceType;

import com.dorsano.zcastle.R;

import java.util.Collections;
import java.util.List;

public class NoDevicesFragment extends AbstractItemFragment {
  protected static final String TAG = NoDevicesFragment.class.getCanonicalName();
  protected LayoutInflater layoutInflater = null;

  @Override
  protected LayoutInflater createInflater() {
    // Null until onCreateView stores the inflater.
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

  /**
   * Empty here, so onCreateView wires no button for this layout.
   */
  public void setupAddAccountButton() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    layoutInflater = inflater;
    rootView = inflater.inflate(R.layout.no_devices_frag, container, false);
    Log.d(TAG, "Initialized No Devices Fragment");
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
