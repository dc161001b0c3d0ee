package com.galratix.games.util;

/**
 * String helpers shared by the SDK.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Splits the value at the delimiter (taken literally) and trims each entry; null or "" gives
     * an empty array.
     */
    public static String[] toArrays(final String value, final String delimiter) {
        if (isEmpty(value)) {
            return new String[0];
        }
        // Quoted so "." or "|" split literally. split drops trailing empty entries: "a, b,,c"
        // gives [a, b, "", c], but "a,b,," gives [a, b].
        final String[] entries = value.split(java.util.regex.Pattern.quote(delimiter));
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].trim();
        }
        return entries;
    }
}
