/*
 * Maps short code values to the names of this class's public static short fields, collected by
 * reflection once when the class loads; nameOf falls back to a hex label for codes with no field.
 */
package com.bellelin.basdk.util;

import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.Locale;

public class CodeNames {
    private static SparseArray<String> nameTable = new SparseArray<String>();

    static {
        Field[] fields = CodeNames.class.getFields();

        for (Field f : fields) {
            try {
                nameTable.put(f.getShort(null), f.getName());
            } catch (Exception e) {

            }
        }
    }

    public static String nameOf(short code) {
        String name = nameTable.get(code);

        if (TextUtils.isEmpty(name)) {
            // The short widens with its sign, so code 0x1F gives "UNKNOWN 0x1F" but -1 gives
            // "UNKNOWN 0xFFFFFFFF".
            return "UNKNOWN 0x" + Integer.toHexString((int)code).toUpperCase(Locale.getDefault());
        }

        return name;
    }

}
