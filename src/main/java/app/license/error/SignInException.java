/*
 * Checked exception with a message and an optional underlying cause.
 */
package app.license.error;

public class SignInException extends Exception {

    public SignInException(String message) {
        super(message);
    }

    public SignInException(String message, Throwable cause) {
        super(message, cause);
    }
}
