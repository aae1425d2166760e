/*
 * Encrypts and decrypts with CodecUtils, and turns passwords into Base64 text and back with one
 * fixed key. Every path ends in CodecUtils.crypt.
 */
package com.bellelin.basdk.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Cipher of crypt type 1 (mode 1 encrypts, 2 decrypts) and the encoding of passwords on the wire.
 */
public class FieldCodec {
    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;
    private static final byte[] PASSWORD_KEY = "BAIM-PASSWORD".getBytes(StandardCharsets.UTF_8);

    public static byte[] transform(byte[] data, byte[] key, int mode) {
        // The mode is passed on, but the XOR key stream is the same either way, so ENCRYPT and
        // DECRYPT give one result.
        return CodecUtils.crypt(data, key, mode);
    }

    public static byte[] crypt(byte[] data, byte[] key, int mode) {
        return transform(data, key, mode);
    }

    public static String encode(String password) {
        if (password == null) {
            return "";
        }
        byte[] bytes = crypt(password.getBytes(StandardCharsets.UTF_8), PASSWORD_KEY, ENCRYPT);
        // NO_WRAP keeps the text on one line, with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decodePassword(String encoded) {
        // Null and empty input both give an empty string, so encode("") and encode(null)
        // round-trip to "".
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        byte[] bytes = crypt(Base64.decode(encoded, Base64.NO_WRAP), PASSWORD_KEY, DECRYPT);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
