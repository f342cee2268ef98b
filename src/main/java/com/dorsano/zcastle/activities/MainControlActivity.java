package com.dorsano.zcastle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.model.Account;
import app.dashboard.service.ConnectionListener;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.dashboard.DashboardChooserFragment;
import com.dorsano.zcastle.activities.dashboard.DashboardCreateFragment;

import java.util.List;

/**
 * The launcher: holds the data area the screens replace each other in, shows the no-data screen while there is
 * no account and the filtered device grid once there is, and leads to the settings and the dashboards.
 */
public class MainControlActivity extends FragmentActivity implements ConnectionListener {
  /**
   * Replaced by a new instance on every resume, so any fragment holding the previous one has to be
   * handed this one again.
   */
  protected DeviceController controller;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CrashlyticsSetup.setup(this);
    ThemeHelper.applyTheme(this);
    setContentView(R.layout.main_control);
    // the chooser shown again by back may hold a controller let go on a pause since
    getSupportFragmentManager().addOnBackStackChangedListener(() -> {
      Fragment shown = getSupportFragmentManager().findFragmentById(R.id.data_area);
      if (shown instanceof DashboardChooserFragment) {
        ((DashboardChooserFragment) shown).setController(controller);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // asks again on each return, so the grid follows an account added from the no-data screen
    controller = DeviceController.create(this, getApplicationContext());
  }

  @Override
  protected void onPause() {
    // Lets go of this controller before the base pause; the next resume creates a new one rather
    // than reconnecting this one.
    controller.disconnect();
    super.onPause();
  }

  @Override
  public void onControllerReady() {
    // Fragment transactions and the fragments themselves must be touched on the main thread, so
    // the callback is moved there.
    runOnUiThread(() -> {
      List<Account> accounts = controller.getAccounts();
      Fragment shown = getSupportFragmentManager().findFragmentById(R.id.data_area);
      // no accounts (null) once the controller was let go on pause
      if (accounts != null && (shown == null || shown instanceof NoDataFragment && !accounts.isEmpty())) {
        getSupportFragmentManager().beginTransaction().replace(R.id.data_area,
            accounts.isEmpty() ? new NoDataFragment() : new FilteredDeviceFragment()).commit();
      }
      // the chooser shown before a pause holds the controller let go then
      if (shown instanceof DashboardChooserFragment) {
        ((DashboardChooserFragment) shown).setController(controller);
      }
      // and so does the editor, which keeps the user's unsaved edits
      if (shown instanceof DashboardCreateFragment) {
        ((DashboardCreateFragment) shown).setController(controller);
      }
    });
  }

  /** Opens the account and display settings (the settings button). */
  public void openSettings(View view) {
    startActivity(new Intent(this, SettingsActivity.class));
  }

  /** Opens the dashboards in the data area (the dashboards button); back returns to the grid. */
  public void openDashboards(View view) {
    DashboardChooserFragment chooser = new DashboardChooserFragment();
    chooser.setController(controller);
    // Added to the back stack so back pops the chooser and brings back the previous fragment.
    getSupportFragmentManager().beginTransaction().replace(R.id.data_area, chooser).addToBackStack(null).commit();
  }
}
