/*
 * Declares a checked exception type that carries no state of its own.
 */
package app.camera.client;

public class ConnectionException extends Exception {
}
