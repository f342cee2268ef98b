/*
 * Converts between a capability string and a collection of Command objects. parseCapabilities
 * takes the text after the single '|' separator, splits it on commas and hands each piece to
 * parseCapability. parseCapability reads a leading numeric command-class code and an optional
 * letter subtype via extractDigits and extractLetters. joinCapabilities goes the other way,
 * joining each command's description with commas.
 */
package app.license;

import home.automation.model.Command;
import home.automation.model.CommandClass;

import java.util.ArrayList;
import java.util.Collection;

public class CapabilityParser {

    /**
     * Linear scan that returns true at the first command whose class equals the given one, and
     * false for an empty collection.
     */
    public static boolean containsType(Collection<Command> capabilities, CommandClass commandClass) {
        for (Command command : capabilities) {
            if (command.getCommandClass().equals(commandClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips leading non-letters and returns the first run of letters, e.g. "521ab2c" gives "ab";
     * text with no letters gives an empty string.
     */
    protected static String extractLetters(String text) {
        StringBuilder sb = new StringBuilder();
        boolean started = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c)) {
                sb.append(c);
                started = true;
            } else if (started && !Character.isLetter(c)) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Reads only the leading digits, e.g. "37b" gives 37; a chunk that does not start with a digit
     * makes Integer.parseInt throw NumberFormatException on the empty string.
     */
    protected static Integer extractDigits(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            } else {
                break;
            }
        }
        return Integer.parseInt(sb.toString());
    }

    public static Collection<Command> parseCapabilities(String value) {
        Collection<Command> capabilities = new ArrayList<>();
        String[] chunks = value.split("\\|");
        // Input that does not split into exactly two pieces on '|' yields an empty collection
        // rather than an error.
        if (chunks.length == 2) {
            String chunk = chunks[1];
            String[] parts = chunk.split(",");
            for (String part : parts) {
                Command command = parseCapability(part);
                if (command != null) {
                    capabilities.add(command);
                }
            }

        }
        return capabilities;
    }

    protected static Command parseCapability(String chunk) {
        Command command = null;
        int pos = chunk.indexOf(":");
        if (pos != -1) {
            // <521:1>
            // <521>
            chunk = chunk.substring(0, pos);
        }

        // When fromCode gives null, this method returns null and parseCapabilities drops the
        // piece.
        CommandClass cc = CommandClass.fromCode(extractDigits(chunk));
        String subtype = extractLetters(chunk);

        // sub type is not required
        if (cc != null) {
            if (!subtype.isEmpty()) {
                command = new Command(cc, subtype);
            } else {
                command = new Command(cc);
            }
        }
        return command;
    }

    /**
     * An empty collection gives an empty string, and no '|' prefix is added, so the output is only
     * the comma list.
     */
    public static String joinCapabilities(Collection<Command> capabilities) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Command command : capabilities) {
            if (!first) {
                sb.append(",");
            }
            first = false;
            sb.append(command.getDescription());
        }
        return sb.toString();
    }
}
