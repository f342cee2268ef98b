package com.dorsano.zcastle.activities;

/**
 * A polling thread that runs until it is cancelled.
 */
public abstract class CancellableThread extends Thread {

    /**
     * @return true until {@link #cancel()} is called or the thread stops
     */
    public abstract boolean isRunning();

    /**
     * Asks the thread to stop after its current pass.
     */
    public abstract void cancel();
}
