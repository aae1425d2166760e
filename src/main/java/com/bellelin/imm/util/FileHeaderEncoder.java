package com.bellelin.imm.util;

import java.io.RandomAccessFile;

/**
 * Protected attachments keep their head scrambled: the first HEADER_SIZE bytes XORed with KEY.
 * The same call scrambles and restores.
 */
public class FileHeaderEncoder {

    private static final int HEADER_SIZE = 1024;
    private static final byte KEY = (byte) 0xA5;
    private static FileHeaderEncoder instance;

    public static synchronized FileHeaderEncoder getInstance() {
        if (instance == null) {
            instance = new FileHeaderEncoder();
        }
        return instance;
    }

    /** XORs the head of the file in place; false when the file can't be read and written. */
    public boolean xorFileHeader(String path) {
        if (path == null || !new java.io.File(path).isFile()) {
            return false;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            byte[] head = new byte[(int) Math.min(HEADER_SIZE, file.length())];
            file.readFully(head);
            for (int i = 0; i < head.length; i++) {
                head[i] ^= KEY;
            }
            file.seek(0);
            file.write(head);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
