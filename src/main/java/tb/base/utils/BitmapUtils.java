package tb.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding of page pictures at a size that fits the view, and saving of rendered pages as JPEG.
 */
public class BitmapUtils {

    /** A decoded picture: the bitmap, its size, the file's own size and the decode sample size. */
    public static class BgBitmapHolder {
        public Bitmap bitmap;
        public int width;
        public int height;
        public int originWidth;
        public int originHeight;
        public int sampleSize = 1;
    }

    /**
     * Decodes filePath halving it while it stays at least width x height. A file that does not
     * decode gives a holder with no bitmap and size 0.
     */
    public static BgBitmapHolder decodeBitmap(String filePath, int width, int height) {
        BgBitmapHolder holder = new BgBitmapHolder();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        holder.originWidth = options.outWidth;
        holder.originHeight = options.outHeight;
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return holder;
        }
        int sampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        holder.bitmap = BitmapFactory.decodeFile(filePath, options);
        if (holder.bitmap != null) {
            holder.sampleSize = sampleSize;
            holder.width = holder.bitmap.getWidth();
            holder.height = holder.bitmap.getHeight();
        }
        return holder;
    }

    /** JPEG bytes of bitmap scaled to width x height. */
    public static byte[] compress(Bitmap bitmap, int width, int height) {
        Bitmap scaled = (bitmap.getWidth() == width && bitmap.getHeight() == height) ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return out.toByteArray();
    }

    /** Writes data to dir/fileName, creating dir; false when it cannot be written. */
    public static boolean saveToFile(String dir, String fileName, byte[] data) {
        if (dir == null || data == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
