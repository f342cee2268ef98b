/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric), which no registry here serves. A
 * crash-reporting service is not rebuilt: starting kits does nothing; it only lets CrashlyticsSetup run.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Entry point that starts the crash-reporting kits.
 */
public class Fabric {

    /**
     * Starts the given kits. Nothing is started here and no crash report is sent.
     *
     * @param context application or activity context
     * @param kits kits to start
     */
    public static void with(Context context, Crashlytics... kits) {
    }
}
