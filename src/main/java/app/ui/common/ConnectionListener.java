package app.ui.common;

/**
 * A list adapter that can reload what it shows.
 */
public interface ConnectionListener {
    /**
     * Reloads the shown items
     */
    void refresh();
}
