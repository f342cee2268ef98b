package com.dorsano.zcastle.activities.fragments;

/**
 * Account saved listener
 */
public interface AccountSavedListener {
  //Callback to the invoking activity once the account manager reports
  //that the accounts are available
  void onSaved(boolean result);
}
