package com.bellelin.imm.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bellelin.imm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Pictures of the hand-drawing screen: loading, and saving the result.
 */
public class ImageUtils {

    private static String lastSavedPath;

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return BitmapUtils.decodeBitmap(path, reqWidth, reqHeight);
    }

    /** The picture the intent's Uri names, decoded at about 720 px; null when it can't be read. */
    public static Bitmap loadBitmapFromIntent(Intent intent, Context context) {
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = BitmapUtils.sampleSize(options, 720, 720);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG to the picture folder ("name_time.png"). A picture kept for the
     * user (forSend false) is announced to the gallery and confirmed by a toast; one to send is not.
     */
    public static void saveBitmap(Bitmap bitmap, String name, Context context, boolean forSend) {
        File dir = new File(StoragePaths.picDir == null ? context.getCacheDir().getPath() : StoragePaths.picDir);
        dir.mkdirs();
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            lastSavedPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            if (!forSend) {
                ToastUtils.showToastRes(R.string.im_text_save_fail);
            }
            return;
        }
        if (!forSend) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            ToastUtils.showToastRes(R.string.im_text_save_ok);
        }
    }

    /** The path of the latest saveBitmap that succeeded. */
    public static String getLastSavedPath() {
        return lastSavedPath;
    }
}
