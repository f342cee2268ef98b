/*
 * Checked exception that carries both a message and an underlying cause.
 */
package app.license.error;

@SuppressWarnings("UnusedDeclaration")
public class ConfigException extends Exception {

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

}
