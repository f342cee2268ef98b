/*
 * Enumeration of API versions, holding the single constant VERSION_3.
 */
package app.camera.client;

public enum ApiVersion {
    VERSION_3
}
