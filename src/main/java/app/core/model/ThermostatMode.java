/*
 * Lists the four thermostat operating modes: off, cool, heat and auto.
 */
package app.core.model;

public enum ThermostatMode {
    OFF,
    COOL,
    HEAT,
    AUTO
}
