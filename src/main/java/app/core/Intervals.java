/*
 * Holds timing settings in seconds, kept as strings: 5, 5, 30 and 10.
 */
package app.core;

public class Intervals {
    public static final String localTimeoutSecs = String.valueOf(5);

    public static final String pollSecs = String.valueOf(5);

    public static final String fullRefreshSecs = String.valueOf(30);

    public static final String remoteTimeoutSecs = String.valueOf(10);
}
