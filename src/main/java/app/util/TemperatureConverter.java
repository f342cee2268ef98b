package app.util;

/**
 * 212 °F gives (212 - 32) * 5 / 9 = 100 °C; both methods unbox their Float argument and throw on
 * null.
 */
public class TemperatureConverter {

    /**
     * Utility method to convert a Fahrenheit temperature to Celsius.
     *  @param fahrenheit    Fahrenheit temperature
     *
     */
    public static float fahrenheitToCelsius(Float fahrenheit) {
        // Convert the temperature to Celsius
        return (fahrenheit - 32) * 5 / 9;
    }

    /**
     * Utility method to convert a Celsius temperature to Fahrenheit.
     *  @param celsius    Celsius temperature
     *
     */
    public static float celsiusToFahrenheit(Float celsius) {
        // Convert the temperature to Fahrenheit
        return 9 * celsius / 5 + 32;
    }


}
