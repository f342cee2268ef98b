/*
 * Lazily builds one OkHttpClient on first use and hands that same instance to every later
 * getShared caller.
 */
package app.device.control;

import okhttp3.OkHttpClient;

public class SharedHolder {
    private static OkHttpClient shared;

    public SharedHolder() {

    }

    public static synchronized OkHttpClient getShared() {
        if (shared == null) {
            shared = new OkHttpClient();
        }
        return shared;
    }
}
