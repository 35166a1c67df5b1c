// Stand-in for Paper's ChatColor: the colours the plugin names and the & code translation.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    RED('c'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE)
                .matcher(text).replaceAll(match -> "\u00a7" + match.group(1).toLowerCase());
    }
}
