/*
 * Runs an add-account wizard whose pages are swapped in and out of one container, page_contents,
 * while a single Next button drives the flow. Each click reads the class of the page now shown and
 * either pushes the next page or, on a final account page, saves and finishes the activity with
 * RESULT_OK. Final pages get this fragment as their host callback and report back through onSaved,
 * which sets closeMode and the button state. Arguments can skip the type picker and open a demo,
 * auto Vera, or typed account page directly, and a back-stack listener relabels the button after
 * each page change.
 */
package com.dorsano.zcastle.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.dashboard.service.ConnectionListener;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.fragments.AccountSavedListener;
import com.dorsano.zcastle.activities.fragments.AccountTypeFragment;
import com.dorsano.zcastle.activities.fragments.DemoAccountFragment;
import com.dorsano.zcastle.activities.fragments.homeseer.HomeSeerAccountFragment;
import com.dorsano.zcastle.activities.fragments.vera.ManualAccountFragment;
import com.dorsano.zcastle.activities.fragments.vera.VeraAccountFragment;
import com.dorsano.zcastle.activities.fragments.vera.VeraAddTypeFragment;
import com.dorsano.zcastle.activities.fragments.wink.WinkAccountFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddAccountWizardFragment extends Fragment implements ConnectionListener, AccountSavedListener {

  protected static final String TAG = AddAccountWizardFragment.class.getCanonicalName();

  protected View rootView;
  protected Button nextButton;
  /**
   * Pages created in this run, in order; resetFragments seeds it with the type picker, and
   * setupNextButton shows its first element.
   */
  protected List<Fragment> fragmentStack = new ArrayList<>();
  /**
   * True after the last onSaved(true); on a final page the click calls the page's save method only
   * when this is set.
   */
  protected boolean closeMode = false;

  /**
   * Called by the final pages and by this class itself: with false when a final page opens, and
   * with true for the demo path. The label becomes Close in both cases, but the button is enabled
   * only on success. The update is posted to the UI thread so it can be called from any thread,
   * and it is skipped if the fragment is detached, although closeMode is still updated.
   */
  @Override
  public void onSaved(boolean success) {
    closeMode = success;
    Runnable update = () -> {
      nextButton.setEnabled(success);
      nextButton.setText(getString(R.string.close));
    };
    if (getActivity() != null) {
      getActivity().runOnUiThread(update);
    }
  }

  /**
   * Nothing is written to outState and super is not called, so no wizard step is kept in the
   * bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
  }

  /**
   * Clears the stack, shows the type picker without a back-stack entry, and installs the click
   * handler. It replaces whatever page_contents held, so onCreateView shows any argument-chosen
   * page only after this call. onControllerReady calls it again, which returns the wizard to the
   * type picker.
   */
  protected void setupNextButton() {
    // Reset fragments to only the initial one
    resetFragments();

    nextButton = rootView.findViewById(R.id.acct_type_next_btn);

    // Show the first fragment of the stack
    showFragment(fragmentStack.iterator().next(), false);

    // Dispatches on the canonical class name of the current page, in three groups: the type
    // picker, the Vera mode picker, and the final account pages; any other page is ignored.
    nextButton.setOnClickListener(view -> {
      // Find the active host fragment
      FragmentManager fragMgr = getFragmentManager();
      Fragment fragment = fragMgr.findFragmentById(R.id.page_contents);
      if (fragment == null) {
        return;
      }
      // getCanonicalName returns null for anonymous or local classes, and requireNonNull turns
      // that into a NullPointerException here.
      String fragmentName = fragment.getClass().getCanonicalName();
      // Check the account type selection fragment
      if (Objects.requireNonNull(fragmentName).equals(AccountTypeFragment.class.getCanonicalName())) {
        nextButton.setText(getString(R.string.next));
        nextButton.setEnabled(true);
        // Get the chosen account type
        AccountTypeFragment acctTypeFragment = (AccountTypeFragment) fragment;
        Fragment nextFragment;
        // For example, WINK creates a WinkAccountFragment, registers this fragment as its
        // callback, and pushes it onto the back stack so Back returns to the picker. VERA instead
        // goes to an intermediate mode page, which gets no callback.
        switch (acctTypeFragment.getSelectedType()) {
          case VERA:
            nextFragment = new VeraAddTypeFragment();
            fragmentStack.add(nextFragment);
            break;
          case WINK:
            WinkAccountFragment winkAcctFragment = new WinkAccountFragment();
            nextFragment = winkAcctFragment;
            fragmentStack.add(winkAcctFragment);
            winkAcctFragment.setHostCallback(AddAccountWizardFragment.this);
            break;
          case HOMESEER:
            HomeSeerAccountFragment homeSeerFragment = new HomeSeerAccountFragment();
            nextFragment = homeSeerFragment;
            fragmentStack.add(homeSeerFragment);
            homeSeerFragment.setHostCallback(AddAccountWizardFragment.this);
            break;
          case DEMO:
            DemoAccountFragment demoFragment = new DemoAccountFragment();
            nextFragment = demoFragment;
            fragmentStack.add(demoFragment);
            demoFragment.setHostCallback(AddAccountWizardFragment.this);
            break;
          // An unmatched type leaves the picker in place, with the button already reset to an
          // enabled Next.
          default:
            return;
        }
        showFragment(nextFragment, true);
      } else if (fragmentName.equals(VeraAddTypeFragment.class.getCanonicalName())) {
        nextButton.setText(getString(R.string.next));
        nextButton.setEnabled(true);
        VeraAddTypeFragment veraFragment = (VeraAddTypeFragment) fragment;
        // Both modes push a final page and call onSaved(false), so the button reads Close and
        // stays disabled until the page reports success. commit only schedules the transaction, so
        // the callback is set before the page's lifecycle methods run. Any other value leaves the
        // page unchanged.
        switch (veraFragment.getSelectedType()) {
          case AUTO:
            // Move to the auto-add screen
            VeraAccountFragment nextFragment = new VeraAccountFragment();
            fragmentStack.add(nextFragment);
            showFragment(nextFragment, true);
            onSaved(false);
            nextFragment.setHostCallback(AddAccountWizardFragment.this);
            break;
          case MANUAL:
            ManualAccountFragment manFragment = new ManualAccountFragment();
            fragmentStack.add(manFragment);
            showFragment(manFragment, true);
            onSaved(false);
            manFragment.setHostCallback(AddAccountWizardFragment.this);
            break;
        }
      } else if (fragmentName.equals(VeraAccountFragment.class.getCanonicalName())
              || fragmentName.equals(ManualAccountFragment.class.getCanonicalName())
              || fragmentName.equals(DemoAccountFragment.class.getCanonicalName())
              || fragmentName.equals(WinkAccountFragment.class.getCanonicalName())
              || fragmentName.equals(HomeSeerAccountFragment.class.getCanonicalName())) {
        // Save the account when the page is ready to finish
        if (closeMode) {
          // Each final page type has its own save method; the cast follows the instanceof check.
          if (fragment instanceof VeraAccountFragment) {
            ((VeraAccountFragment) fragment).saveVeraDevices();
          } else if (fragment instanceof ManualAccountFragment) {
            ((ManualAccountFragment) fragment).addVeraDevice();
          } else if (fragment instanceof DemoAccountFragment) {
            ((DemoAccountFragment) fragment).addDemoAccount();
          } else if (fragment instanceof WinkAccountFragment) {
            ((WinkAccountFragment) fragment).addSelectedDevices();
          } else if (fragment instanceof HomeSeerAccountFragment) {
            ((HomeSeerAccountFragment) fragment).addHomeSeerHub();
          }
        }
        // The button is disabled and the activity finishes with RESULT_OK whether or not a save
        // method was called above.
        nextButton.setEnabled(false);
        // Close the wizard
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
    });
  }

  /**
   * Clear the fragment stack and add the first fragment (account type selector).
   */
  protected void resetFragments() {
    // Clearing first means repeated calls never stack more than one type picker at the front.
    fragmentStack.clear();
    fragmentStack.add(new AccountTypeFragment());
  }

  /**
   * Connection callback; the work is posted to the UI thread so the fragment transaction and view
   * changes run on the main thread.
   */
  @Override
  public void onControllerReady() {
    getActivity().runOnUiThread(() -> setupNextButton());
  }

  /**
   * Replaces the container's page, tagging it with its canonical class name. pushToTop adds a
   * back-stack entry so Back restores the previous page; it is false for the first page of a run.
   * Any exception from the transaction, such as committing after state is saved, is logged at info
   * level and the page is not shown.
   */
  protected void showFragment(Fragment fragment, boolean pushToTop) {
    // Display the fragments layout
    FragmentManager fragMgr = getFragmentManager();
    try {
      FragmentTransaction trans = fragMgr.beginTransaction();
      trans.replace(R.id.page_contents, fragment, fragment.getClass().getCanonicalName());
      if (pushToTop)
        trans.addToBackStack(null);
      trans.commit();
    } catch (Exception ex) {
      Log.i(TAG, "Unable to update view {}", ex);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the dialog layout
    rootView = inflater.inflate(R.layout.add_account_wizard, container, false);
    // Register button listeners
    setupNextButton();

    // Arguments choose a page to show straight over the type picker, without a back-stack entry.
    // DEMO_ACCT takes precedence over AUTO_ACCT, and account_type is read only when neither is
    // set.
    Bundle args = getArguments();
    if (args != null) {
      String acctType = null;
      // Check for demo account switch
      boolean demo = args.getBoolean("DEMO_ACCT");
      if (demo) {
        DemoAccountFragment fragment = new DemoAccountFragment();
        Bundle fragArgs = new Bundle();
        // The demo page receives a fixed connection id, and onSaved(true) makes Close usable at
        // once.
        fragArgs.putString("connection_id", "demo-device-info");
        fragment.setArguments(fragArgs);
        fragmentStack.add(fragment);
        showFragment(fragment, false);
        onSaved(true);
        fragment.setHostCallback(this);
      }
      else {
        // The auto path forwards the credentials, connection id and local-only flag to the Vera
        // auto page and starts disabled until that page reports success.
        boolean isAuto = args.getBoolean("AUTO_ACCT");
        if (isAuto) {
          // Read the connection details
          String username = args.getString("username", null);
          String password = args.getString("password", null);
          boolean localOnly = args.getBoolean("onlyConnectLocal", false);
          String connId = args.getString("connection_id", null);

          VeraAccountFragment veraFragment = new VeraAccountFragment();
          Bundle fragArgs = new Bundle();

          fragArgs.putString("connection_id", connId);
          fragArgs.putString("username", username);
          fragArgs.putString("password", password);
          fragArgs.putBoolean("onlyConnectLocal", localOnly);

          veraFragment.setArguments(fragArgs);
          fragmentStack.add(veraFragment);
          showFragment(veraFragment, false);
          onSaved(false);
          veraFragment.setHostCallback(this);
        } else {
          // Read the connection details
          String username = args.getString("username", null);
          String password = args.getString("password", null);
          String connId = args.getString("connection_id", null);
          // Determine the account type
          acctType = args.getString("account_type", null);
          // Pick the page for the account type
          if (acctType != null) {
            Bundle fragArgs = new Bundle();
            Fragment nextFragment = null;
            switch (acctType) {
              case "vera":
                ManualAccountFragment manFragment = new ManualAccountFragment();
                nextFragment = manFragment;
                manFragment.setHostCallback(this);
                break;
              case "wink":
                WinkAccountFragment winkAcctFragment = new WinkAccountFragment();
                nextFragment = winkAcctFragment;
                winkAcctFragment.setHostCallback(this);
                break;
              case "homeseer":
                HomeSeerAccountFragment homeSeerFragment = new HomeSeerAccountFragment();
                nextFragment = homeSeerFragment;
                homeSeerFragment.setHostCallback(this);
                break;
            }
            if (nextFragment != null) {
              // Pass the connection details to the page
              fragArgs.putString("connection_id", connId);
              fragArgs.putString("username", username);
              fragArgs.putString("password", password);
              nextFragment.setArguments(fragArgs);
              fragmentStack.add(nextFragment);
              showFragment(nextFragment, false);
              onSaved(false);
            }
          }
        }
      }
    }

    final FragmentManager fragMgr = getFragmentManager();

    // Fires on every back-stack change, including pushes, so it can replace the Close label set by
    // onSaved. Vera, manual and demo pages get Finish with their enabled state left unchanged.
    // Every other page, including Wink and HomeSeer, gets Next and is enabled; for example,
    // backing out of the Vera auto page to the mode picker shows an enabled Next.
    fragMgr.addOnBackStackChangedListener(() -> {
      Fragment currentFrag = getFragmentManager().findFragmentById(R.id.page_contents);
      // Enable the next when back is pushed
      String className = currentFrag.getClass().getCanonicalName();
      if (className != null) {
        if (className.equals(VeraAccountFragment.class.getCanonicalName())
                || className.equals(ManualAccountFragment.class.getCanonicalName())
                || className.equals(DemoAccountFragment.class.getCanonicalName())) {
          nextButton.setText(R.string.finish);
        } else {
          nextButton.setText(R.string.next);
          nextButton.setEnabled(true);
        }
      }
    });

    return rootView;
  }

  /**
   * These lifecycle overrides only delegate to the superclass.
   */
  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
