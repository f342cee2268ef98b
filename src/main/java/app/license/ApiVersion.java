/*
 * Names the two API versions a caller can request; only UI6 is accepted when loading devices.
 */
package app.license;

public enum ApiVersion {
    UI5, UI6
}
