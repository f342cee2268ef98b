/*
 * Holds the app's polling intervals, connection timeouts, security flag and success or failure
 * feedback choices in one lazily created instance. The field initializers supply the values until
 * loadPreferences copies stored preferences over them, and the getters then return whatever was
 * last loaded. Numeric preferences are stored as strings and parsed. A value that fails to parse
 * leaves its field unchanged and only logs an error.
 */
package app.device.control;

import android.content.SharedPreferences;
import android.util.Log;

import app.core.Intervals;

public class AppSettings {
    private static final String TAG = AppSettings.class.getCanonicalName();
    /**
     * Created on the first getInstance call and kept for as long as the class stays loaded.
     */
    private static AppSettings instance;
    private long pollSecs = 5;
    private int fullRefreshSecs = 30;
    private int localTimeoutSecs = 5;
    private int remoteTimeoutSecs = 10;
    private boolean toastOnSuccess = true;
    private boolean toastOnFail = true;
    private boolean vibrateOnSuccess = true;
    private boolean vibrateOnFail = true;
    private boolean securityEnabled = false;

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * instances.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public int getFullRefreshSecs() {
        return fullRefreshSecs;
    }

    public int getLocalTimeoutSecs() {
        return localTimeoutSecs;
    }

    public long getPollSecs() {
        return pollSecs;
    }

    public int getRemoteTimeoutSecs() {
        return remoteTimeoutSecs;
    }

    /**
     * Overwrites every field from the given preferences. A missing key falls back to the default
     * passed to getBoolean or getString, not to the field's current value. For the numeric keys, a
     * stored value such as "abc" throws NumberFormatException, which is caught here, so the field
     * keeps its earlier value; on a first load, for example, pollSecs stays 5.
     */
    public void loadPreferences(SharedPreferences preferences) {
        // security
        securityEnabled = preferences.getBoolean("SecurityEnabled", false);

        // polling
        String prefSeconds = preferences.getString("FullRefreshSecs", Intervals.fullRefreshSecs);
        try {
            fullRefreshSecs = Integer.parseInt(prefSeconds);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Couldn't parse Full Refresh Secs preference: " + prefSeconds);
        }
        prefSeconds = preferences.getString("PollSecs", Intervals.pollSecs);
        try {
            // pollSecs is a long but is parsed with Integer.parseInt, so only values within the
            // int range are accepted.
            pollSecs = Integer.parseInt(prefSeconds);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Couldn't parse Poll Secs preference: " + prefSeconds);
        }

        // success/failure feedback
        toastOnSuccess = preferences.getBoolean("ShouldToastSuccess", true);
        vibrateOnSuccess = preferences.getBoolean("ShouldVibrateSuccess", true);
        prefSeconds = preferences.getString("LocalConnTimeoutSec", Intervals.localTimeoutSecs);
        try {
            localTimeoutSecs = Integer.parseInt(prefSeconds);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Couldn't parse Local Connection Timeout Secs preference: " + prefSeconds);
        }
        prefSeconds = preferences.getString("RemoteConnTimeoutSec", Intervals.remoteTimeoutSecs);
        try {
            remoteTimeoutSecs = Integer.parseInt(prefSeconds);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Couldn't parse Local Remote Timeout Secs preference: " + prefSeconds);
        }

        toastOnFail = preferences.getBoolean("ShouldToastFail", true);
        vibrateOnFail = preferences.getBoolean("ShouldVibrateFail", true);
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public boolean isToastOnFail() {
        return toastOnFail;
    }

    public boolean isToastOnSuccess() {
        return toastOnSuccess;
    }

    public boolean isVibrateOnFail() {
        return vibrateOnFail;
    }

    public boolean isVibrateOnSuccess() {
        return vibrateOnSuccess;
    }
}
