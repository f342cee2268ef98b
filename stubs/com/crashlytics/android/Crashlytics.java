/*
 * Stand-in for the Fabric Crashlytics kit (com.crashlytics.android.Crashlytics), which no registry here
 * serves. A crash-reporting service is not rebuilt: this kit records and sends nothing; it only lets
 * CrashlyticsSetup run.
 */
package com.crashlytics.android;

/**
 * Crash-reporting kit handed to {@link io.fabric.sdk.android.Fabric#with}.
 */
public class Crashlytics {
}
