/*
 * Grades an update from none, through state-only, to a full update.
 */
package app.core.model;

public enum UpdateLevel {
    NOT_UPDATING,
    STATE_UPDATE,
    FULL_UPDATE
}
