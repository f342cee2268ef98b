/*
 * Checked exception carrying a message together with the exception that caused it.
 */
package app.device.control;

public class SettingsException extends Exception {
    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
