package com.bellelin.basdk.util;

/**
 * Escapes a command param or prop value so that it holds no space or line break, which would
 * split the params line or a prop line; {@link #decode} reverses it.
 */
public class StringUtil {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '%': sb.append("%25"); break;
                case ' ': sb.append("%20"); break;
                case '\n': sb.append("%0A"); break;
                case '\r': sb.append("%0D"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String decode(String value) {
        if (value == null || value.indexOf('%') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length()) {
                try {
                    sb.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Splits at the first separator only: {key, value}; a missing separator gives an empty value. */
    public static String[] split(String text, String separator) {
        int index = text.indexOf(separator);
        if (index < 0) {
            return new String[]{text, ""};
        }
        return new String[]{text.substring(0, index), text.substring(index + separator.length())};
    }
}
