/*
 * Enumerates connection stages, from UNINITIALIZED through loading data to CONNECTED.
 */
package app.core;

public enum ConnectionState {
    UNINITIALIZED,
    DISCONNECTED,
    LOADING_DATA,
    CONNECTING,
    CONNECTED
}
