package app.hub.cache;

/** Modes of connecting to the hubs. */
public enum ConnectionMode {

    /**
     * Reordering these constants changes their ordinal values.
     */
    DISCONNECTED,


    AUTOMATIC,


    LOCAL,


    REMOTE

}
