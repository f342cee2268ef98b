package app.device.control;

import f.x;

public class SharedHolder {
    private static x shared;

    public SharedHolder() {

    }

    public static synchronized x getShared() {
        if (shared == null) {
            shared = new x();
        }
        return shared;
    }
}
