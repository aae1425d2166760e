package com.bellelin.basdk.util.crypto;

/**
 * Cipher of crypt type 2; mode 1 encrypts, 0 decrypts.
 */
public class StreamCodec {

    public static byte[] transform(byte[] data, byte[] key, int mode) {
        return CodecUtils.crypt(data, key, mode);
    }
}
