/*
 * Reads and writes the SDK's values in one private preferences file, which each call opens by
 * name. A key that was never written reads as 0 or false.
 */
package com.bellelin.basdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the SDK keeps across starts, in its own preferences file.
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("basdk_prefs", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // later getLong sees the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
