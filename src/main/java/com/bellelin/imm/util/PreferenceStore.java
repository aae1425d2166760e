/*
 * Stores Serializable objects in a private SharedPreferences file named by prefsName. Each object
 * is Java-serialized and saved as an uppercase hex string under a key the caller chooses.
 * saveObject and loadObject are inverses built on bytesToHex and hexToBytes, and removeObject
 * deletes the key. Writes go through apply, and failures are printed rather than thrown.
 */
package com.bellelin.imm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.content.SharedPreferencesCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * PreferenceStore - 本地数据存储
 */
public class PreferenceStore {

    /**
     * All three storage methods read this field when called, so changing it sends later saves,
     * loads and removals to a different preferences file.
     */
    public static String prefsName = "APPDATA";

    /**
     * 保存对象到 SharedPreferences
     * @param context 上下文
     * @param name 存储名称
     * @param object 对象
     */
    public static void saveObject(Context context, String name, Object object) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, 0).edit();
        ObjectOutputStream       out    = null;
        ByteArrayOutputStream    arrayOutputStream = new ByteArrayOutputStream();

        try {
            out = new ObjectOutputStream(arrayOutputStream);
            // object, and everything it references, must be Serializable. Otherwise writeObject
            // throws an IOException subclass, which is caught below, and nothing is stored.
            out.writeObject(object);

            byte[] bytes  = arrayOutputStream.toByteArray();
            String string = bytesToHex(bytes);
            editor.putString(name, string);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从 SharedPreferences 加载对象
     * @param context 上下文
     * @param name 存储名称
     * @param defaultObj 默认对象
     * @return 加载的对象
     */
    public static Object loadObject(Context context, String name, Object defaultObj) {
        SharedPreferences      sPreferences = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor       = sPreferences.edit();
        ObjectInputStream      io = null;

        try {
            // A missing key gives defaultObj, and a stored empty string gives null.
            if (sPreferences.contains(name)) {
                String temp = sPreferences.getString(name, "");

                // An empty stored string is returned as null instead of being decoded.
                if (TextUtils.isEmpty(temp)) {
                    return null;
                }

                byte[] bytes                 = hexToBytes(temp);
                ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
                io = new ObjectInputStream(arrayInputStream);

                // readObject builds a new instance from the stored bytes. If the stored class no
                // longer matches, the resulting IOException ends in the null return.
                return io.readObject();
            } else {
                return defaultObj;
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception, so an unreadable stored value comes back as null,
        // never as defaultObj.
        return null;
    }

    /**
     * 从 SharedPreferences 移除对象
     * @param context 上下文
     * @param name 存储名称
     */
    public static void removeObject(Context context, String name) {
        SharedPreferences         sPreferences = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor  editor       = sPreferences.edit();

        editor.remove(name);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * 字节数组转换为十六进制字符串
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // A null array maps to null and an empty array to the empty string; hexToBytes turns ""
        // back into an empty array.
        if (bytes == null) {
            return null;
        } else if (bytes.length == 0) {
            return "";
        }

        StringBuffer hex = new StringBuffer(bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 before formatting. Byte -1 gives
            // "ff", which becomes "FF". Byte 10 gives "a", which the padding turns into "0A". Each
            // byte always becomes two uppercase characters.
            String tempStr = Integer.toHexString(bytes[i] & 0xFF);

            if (tempStr.length() < 2) {
                hex.append(0);
            }

            hex.append(tempStr.toUpperCase());
        }

        return hex.toString();
    }

    /**
     * 十六进制字符串转换为字节数组
     * @param hexString 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] bytes  = null;
        // hexString must not be null. Trimming and uppercasing let lowercase or padded input
        // decode too.
        hexString = hexString.toUpperCase().trim();

        // An odd length, or any character that is not hex, returns null instead of a partial
        // array.
        if (hexString.length() % 2 != 0) {
            return null;
        }

        bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length(); i++) {
            // Each pass reads the pair at i and index = i + 1, then sets i to index, so the loop's
            // i++ advances two characters. For "0AFF", pass one stores 0*16 + 10 = 10 in bytes[0];
            // pass two stores 15*16 + 15 = 255 in bytes[1], which becomes -1 as a byte.
            int  index     = i + 1;
            int  v1        = 0;
            int  v2        = 0;
            char char1     = hexString.charAt(i);

            if (char1 >= '0' && char1 <= '9') {
                v1 = (char1 - '0') * 16;
            } else if (char1 >= 'A' && char1 <= 'F') {
                v1 = (char1 - 'A' + 10) * 16;
            } else {
                return null;
            }

            char char2 = hexString.charAt(index);

            if (char2 >= '0' && char2 <= '9') {
                v2 = (char2 - '0');
            } else if (char2 >= 'A' && char2 <= 'F') {
                v2 = (char2 - 'A' + 10);
            } else {
                return null;
            }

            bytes[index / 2] = (byte) (v1 + v2);

            // 每次处理两个字符
            i = index;
        }

        return bytes;
    }
}
