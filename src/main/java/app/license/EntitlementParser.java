package app.license;

import home.automation.model.Command;
import home.automation.model.CommandClass;

import java.util.ArrayList;
import java.util.Collection;

public class EntitlementParser {

    public static boolean containsType(Collection<Command> entitlements, CommandClass commandClass) {
        for (Command en : entitlements) {
            if (en.getCommandClass().equals(commandClass)) {
                return true;
            }
        }
        return false;
    }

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

    public static Collection<Command> parseEntitlements(String entitlementString) {
        Collection<Command> entitlements = new ArrayList<>();
        String[] chunks = entitlementString.split("\\|");
        if (chunks.length == 2) {
            String chunk = chunks[1];
            String[] corpus = chunk.split(",");
            for (String part : corpus) {
                Command en = parseEntitlement(part);
                if (en != null) {
                    entitlements.add(en);
                }
            }

        }
        return entitlements;
    }

    protected static Command parseEntitlement(String chunk) {
        Command en = null;
        int pos = chunk.indexOf(":");
        if (pos != -1) {
            // <521:1>
            // <521>
            chunk = chunk.substring(0, pos);
        }

        CommandClass cc = CommandClass.fromCode(extractDigits(chunk));
        String subtype = extractLetters(chunk);

        // sub type is not required
        if (cc != null) {
            if (!subtype.isEmpty()) {
                en = new Command(cc, subtype);
            } else {
                en = new Command(cc);
            }
        }
        return en;
    }

    public static String joinEntitlements(Collection<Command> entitlements) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Command en : entitlements) {
            if (!first) {
                sb.append(",");
            }
            first = false;
            sb.append(en.getDescription());
        }
        return sb.toString();
    }
}
