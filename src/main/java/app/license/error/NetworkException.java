/*
 * Checked exception with a message, optionally wrapping the underlying cause.
 */
package app.license.error;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
