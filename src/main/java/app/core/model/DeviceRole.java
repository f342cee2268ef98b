/*
 * Four device roles, with UNKNOWN listed first; no behaviour attached.
 */
package app.core.model;

public enum DeviceRole {
    UNKNOWN,
    ROOT,
    STANDALONE,
    CHILD;
}
