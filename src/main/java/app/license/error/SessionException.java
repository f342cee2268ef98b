/*
 * Checked exception carrying a message and, optionally, the cause behind it.
 */
package app.license.error;

public class SessionException extends Exception {

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
