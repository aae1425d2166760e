/*
 * Writes the SDK's log lines to Android's log, always under one shared tag, at info, debug or
 * error level. The varargs methods build their text with join, which puts single spaces between
 * the parts and leaves out any Throwable. error also passes the first Throwable to the log, so its
 * stack trace is printed.
 */
package com.bellelin.basdk.util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log, also used by the app.
 */
public class Logger {
    private static final String TAG = "BASDK";

    public static void log(Object... messages) {
        // For example, log("sent", 3, null) prints "sent 3 null"; a null part is written as the
        // word null.
        Log.i(TAG, join(messages));
    }

    public static void log(Context context, String message) {
        // The context is not read; the message goes out as it is.
        Log.i(TAG, message);
    }

    public static void debug(Object... messages) {
        Log.d(TAG, join(messages));
    }

    public static void error(Object... messages) {
        // With no Throwable among the parts, null is passed, and the line is logged without a
        // stack trace.
        Log.e(TAG, join(messages), findThrowable(messages));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(String where, Throwable e) {
        Log.e(TAG, where, e);
    }

    public static void logMessage(String tag, String message) {
        // The caller's tag only prefixes the text; the log tag stays the shared one.
        Log.i(TAG, tag + ": " + message);
    }

    private static String join(Object[] messages) {
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            if (!(message instanceof Throwable)) {
                // The space test looks at the built length, so an empty first part adds no space:
                // ("", "x") gives "x".
                sb.append(sb.length() == 0 ? "" : " ").append(message);
            }
        }
        return sb.toString();
    }

    private static Throwable findThrowable(Object[] messages) {
        for (Object message : messages) {
            if (message instanceof Throwable) {
                return (Throwable) message;
            }
        }
        return null;
    }
}
