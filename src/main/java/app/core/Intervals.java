package app.core;

public class Intervals {
    public static final String minInterval = String.valueOf(5);

    public static final String defaultInterval = String.valueOf(5);

    public static final String maxInterval = String.valueOf(30);

    public static final String retryInterval = String.valueOf(10);
}
