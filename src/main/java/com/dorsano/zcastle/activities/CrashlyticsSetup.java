/*
 * Turns on crash reporting only when Google Play services report SUCCESS on this device: it first
 * initialises the default Firebase app and then registers a new Crashlytics kit with Fabric.
 */
package com.dorsano.zcastle.activities;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsSetup {
  public static void setup(Context context) {
    int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

    // only initialise when Google Play services are available
    if (googlePlayServicesCheck == ConnectionResult.SUCCESS) {
      // Any other availability result skips both steps, so no crash reporting is set up for that
      // run.
      FirebaseApp.initializeApp(context);
      Crashlytics core = new Crashlytics();
      Fabric.with(context, core);
    }
  }
}
