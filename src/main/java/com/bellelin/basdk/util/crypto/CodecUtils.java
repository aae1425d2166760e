package com.bellelin.basdk.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The protocol's symmetric cipher: the data is XORed with a key stream of SHA-256 blocks of the
 * key and a block counter, so the same call encrypts and decrypts.
 */
public class CodecUtils {

    public static byte[] crypt(byte[] data, byte[] key, int mode) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] out = new byte[data.length];
        byte[] block = new byte[0];
        for (int i = 0; i < data.length; i++) {
            int offset = i % 32;
            if (offset == 0) {
                int counter = i / 32;
                digest.update(key);
                digest.update(new byte[]{(byte) (counter >> 24), (byte) (counter >> 16), (byte) (counter >> 8), (byte) counter});
                block = digest.digest();
            }
            out[i] = (byte) (data[i] ^ block[offset]);
        }
        return out;
    }
}
