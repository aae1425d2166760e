/*
 * Looks up resource ids in this app's package by name and type through getIdentifier.
 */
package com.bellelin.imm.util;

import android.content.Context;

/**
 * Resource ids looked up by name (0 when there is none).
 */
public class ResourceUtils {

    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getResId(Context context, String name) {
        // Drawables only, as getDrawableResId.
        return getDrawableResId(context, name);
    }

    public static int getStringResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        // Looks up strings, not drawables, even though it has the same shape as getResId.
        return getStringResId(context, name);
    }
}
