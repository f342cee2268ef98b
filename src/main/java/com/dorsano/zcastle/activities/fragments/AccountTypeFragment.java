/*
 * Lets the user pick an account type with four radio buttons and reports the choice as an
 * AccountType. The empty protected hooks onActive and onInactive run at create, resume and
 * activity result, and at pause and destroy.
 */
package com.dorsano.zcastle.activities.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dorsano.zcastle.R;

public class AccountTypeFragment extends Fragment {

  public enum AccountType {
    DEMO, HOMESEER, VERA, WINK
  }

  protected RadioButton veraButton;
  protected RadioButton demoButton;
  protected RadioButton homeseerButton;
  protected RadioButton winkButton;
  protected View rootView;

  /**
   * Checks the buttons in the order vera, homeseer, wink, demo and returns the first one checked.
   * With none checked it falls back to VERA. It only works after onCreateView has bound the
   * buttons.
   */
  public AccountType getSelectedType() {

    if(veraButton.isChecked()) {
      return AccountType.VERA;
    }else if(homeseerButton.isChecked()) {
      return AccountType.HOMESEER;
    }else if(winkButton.isChecked()) {
      return AccountType.WINK;
    }else if(demoButton.isChecked()) {
      return AccountType.DEMO;
    }

    return AccountType.VERA;
  }

  /**
   * Must run after rootView is inflated, as onCreateView does.
   */
  protected void bindViews() {
    demoButton = rootView.findViewById(R.id.demo_type_button);
    veraButton = rootView.findViewById(R.id.vera_type_button);
    homeseerButton = rootView.findViewById(R.id.homeseer_type_button);
    winkButton = rootView.findViewById(R.id.wink_type_button);
  }

  protected void onInactive() {

  }

  protected void onActive() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    onActive();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.account_type_frag, container, false);
    bindViews();
    onActive();
    return rootView;
  }

  @Override
  public void onDestroy() {
    onInactive();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    onInactive();
  }

  @Override
  public void onResume() {
    super.onResume();
    onActive();
  }
}
