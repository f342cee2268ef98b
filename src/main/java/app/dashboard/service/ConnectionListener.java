package app.dashboard.service;

/**
 * Interface for defining class that will handle connection change events
 */
public interface ConnectionListener {
    /**
     * Method to handle events when the service is (re)connected
     */
    void onControllerReady();
}
