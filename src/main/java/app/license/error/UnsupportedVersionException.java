/*
 * Checked exception with a message only; fetchAndRegister throws it for any API version other than
 * UI6.
 */
package app.license.error;

public class UnsupportedVersionException extends Exception {

    public UnsupportedVersionException(String message) {
        super(message);
    }
}
