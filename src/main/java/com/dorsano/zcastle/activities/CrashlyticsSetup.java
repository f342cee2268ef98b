package com.dorsano.zcastle.activities;

import android.content.Context;

import c.b.a.a.a.d_2;

import com.crashlytics.android.a_2;
import com.google.firebase.FirebaseApp;

import d.a.a.a.c_2;

public class CrashlyticsSetup {
  public static void setup(Context context) {
    int googlePlayServicesCheck = d_2.b().c(context);

    // only initialise when Google Play services are available (result 0)
    if (googlePlayServicesCheck == 0) {
      FirebaseApp.l(context);
      a_2 core = new a_2();
      c_2.x(context, core);
    }
  }
}
