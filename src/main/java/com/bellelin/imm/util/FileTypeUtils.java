package com.bellelin.imm.util;

import java.util.Locale;

/**
 * File kinds by name.
 */
public class FileTypeUtils {

    /** Whether the name ends with one of AttachmentUtils.IMAGE_EXTENSIONS (any case). */
    public static boolean isImageFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : AttachmentUtils.IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String name) {
        return isImageFile(name);
    }
}
