/*
 * Helpers for files on the device: whether a path exists, a byte count as short text, an icon
 * drawable chosen by extension, a local path for a picked Uri, and a viewer for a file. Many
 * public methods are other names that delegate to one of these, so each behaves exactly like its
 * target. getPathFromUri may copy content into the temp folder, and openFile shares the file
 * through a FileProvider.
 */
package com.bellelin.imm.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.bellelin.imm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Local files: existence, sizes as text, type icons, picked Uris as paths, opening in a viewer.
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        // Also true for a directory, since File.exists does not tell files from folders; null or
        // "" gives false.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    public static boolean isFilePathValid(String path) {
        return fileExists(path);
    }

    public static boolean isValidPath(String path) {
        return fileExists(path);
    }

    /** Bytes as "12B", "1.50KB", "3.20MB" or "1.00GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            // Below 1024 the count is shown whole, e.g. 512 gives "512B"; larger sizes use two
            // decimals, e.g. 1536 gives "1.50KB", and Locale.ROOT keeps the dot as the decimal
            // separator on every device.
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.ROOT, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /** As above for a decimal text; text that is no number counts as 0. */
    public static String formatFileSize(String size) {
        try {
            // Spaces around the digits are allowed, e.g. " 2048 " gives "2.00KB"; "1.5", "" or
            // null all fall back to "0B".
            return formatFileSize(Long.parseLong(size.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return formatFileSize(0);
        }
    }

    public static String formatFileSizeText(String size) {
        return formatFileSize(size);
    }

    public static String formatSizeString(String size) {
        return formatFileSize(size);
    }

    /** The drawable im_file_<extension>, or im_file_unknown when there is none. */
    public static int getFileIcon(Context context, String fileName) {
        String ext = extension(fileName);
        // E.g. "Report.PDF" looks for im_file_pdf; getIdentifier returns 0 when no such drawable
        // exists, which selects the fallback.
        int id = TextUtils.isEmpty(ext) ? 0 : ResourceUtils.getDrawableResId(context, "im_file_" + ext);
        return id != 0 ? id : R.drawable.im_file_unknown;
    }

    /** The lower-case text after the name's last dot, "" without one. */
    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", and a name ending in a dot gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static int getFileIconRes(Context context, String fileName) {
        return getFileIcon(context, fileName);
    }

    public static int getFileIconResId(Context context, String fileName) {
        return getFileIcon(context, fileName);
    }

    /**
     * The local path of a picked item: a file Uri's own path, a media item's _data column, else a
     * copy of the content in the temp folder. "" when nothing can be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            // A file Uri already holds a path, so nothing is queried or copied.
            return uri.getPath();
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                // The _data column is used only when it names a file that exists; otherwise the
                // content is copied.
                if (data >= 0 && fileExists(cursor.getString(data))) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = display >= 0 ? cursor.getString(display) : null;
            }
        } catch (Exception e) {
            // A failed query is only logged, so the copy below is still tried.
            e.printStackTrace();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File dir = new File(StoragePaths.tempDir == null ? context.getCacheDir().getPath() : StoragePaths.tempDir);
        dir.mkdirs();
        // getName drops any folder parts of the name, e.g. "a/b.txt" becomes "b.txt", so the copy
        // stays in dir; an existing file with that name is overwritten.
        File copy = new File(dir, new File(name == null ? "file" : name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPathFromUri(Context context, Intent data) {
        return getPathFromUri(context, data == null ? null : data.getData());
    }

    public static String getPathFromIntent(Context context, Intent data) {
        return getPathFromUri(context, data);
    }

    public static String getPathFromIntentLegacy(Context context, Intent data) {
        return getPathFromUri(context, data);
    }

    public static String getPathFromLegacyIntent(Context context, Intent data) {
        return getPathFromUri(context, data);
    }

    public static String uriToPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /** Opens the file in an app that views its type; a toast when there is none. */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        // An extension the map does not know gives null, and the viewer is then offered any type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile needs a provider with this authority whose paths include the file, and
        // throws otherwise; only ActivityNotFoundException is caught below.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                type == null ? "*/*" : type);
        // The read grant lets the viewer open the content Uri; NEW_TASK lets a context that is not
        // an activity start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastRes(R.string.im_can_not_open_file);
        }
    }

    /**
     * Same as openFile(context, path), with the arguments swapped.
     */
    public static void openFile(String path, Context context) {
        openFile(context, path);
    }
}
