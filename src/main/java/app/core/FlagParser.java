/*
 * Reads a flag string as true only when it parses to 1; null gives false, and non-numeric text
 * makes Integer.parseInt throw NumberFormatException.
 */
package app.core;

public class FlagParser {
    public static boolean parseFlag(String value){
        return value!=null && Integer.parseInt(value)==1;
    }
}
