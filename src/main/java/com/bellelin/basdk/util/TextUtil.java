package com.bellelin.basdk.util;

/**
 * Escapes text for the XML of a BTF message body and reverses it.
 */
public class TextUtil {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }
}
