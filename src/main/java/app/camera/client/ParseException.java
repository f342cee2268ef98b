/*
 * Checked exception type with no fields or constructors of its own.
 */
package app.camera.client;

public class ParseException extends Exception {
}
