/*
 * Builds comma-separated text from optional parts.
 */
package com.dalvofen.periodcalendar.util;

public class CommaJoiner {

    /**
     * Joins the non-empty parts with ", "; null and empty parts are skipped.
     */
    public static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                // The separator is added only after something has been written, so join("a", null,
                // "", "b") gives "a, b" and all-empty input gives an empty string.
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
