/*
 * Shows a spinner of themes from a string array and preselects the stored theme. When the user
 * picks a different theme, it saves it through ThemeHelper, applies it to the activity and
 * relaunches the app's launch activity.
 */
package com.dorsano.zcastle.activities.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.ThemeHelper;

public class DisplaySettingsFragment extends Fragment {

  protected View rootView;

  /**
   * Starts the package's launch activity in a new task with CLEAR_TOP, which clears the activities
   * above it if it is already in the task.
   */
  private void restartApp() {
    Context context = getActivity().getApplicationContext();
    PackageManager packageManager = context.getPackageManager();
    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
    if(intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  protected void setupThemeSpinner() {
    String currTheme = ThemeHelper.getSelectedTheme(this.getActivity().getApplicationContext());

    // Add items to spinner from string array
    Spinner themeSpinner = rootView.findViewById(R.id.theme_list);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.theme_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    themeSpinner.setAdapter(adapter);

    // Set selected value into spinner
    int currThemePosition = adapter.getPosition(currTheme);
    themeSpinner.setSelection(currThemePosition);

    // Set spinner listener
    themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner also reports its preselected entry. When the reported theme equals the
        // stored one, ignoring case, nothing is saved and no restart happens.
        String selectedTheme = String.valueOf(parent.getItemAtPosition(position));
        String current = ThemeHelper.getSelectedTheme(DisplaySettingsFragment.this.getActivity().getApplicationContext());
        if(!selectedTheme.equalsIgnoreCase(current)) {
          ThemeHelper.saveTheme(DisplaySettingsFragment.this.getActivity().getApplicationContext(), selectedTheme);
          ThemeHelper.applyTheme(DisplaySettingsFragment.this.getActivity());
          restartApp();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.pref_display_settings, container, false);
    setupThemeSpinner();
    return rootView;
  }
}
