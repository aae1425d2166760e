package com.talriro.jupiter.utils;

/**
 * Stand-in (chat service): string checks.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Neither null, empty nor the text "null". */
    public static boolean isNotNull(String s) {
        return s != null && !s.isEmpty() && !"null".equals(s);
    }
}
