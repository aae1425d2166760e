/*
 * Offers a list dialog of picture sources and starts the camera or the gallery activity for a
 * result. It then turns that result into a JPEG file in the cache directory and passes the file's
 * path to the document module. The caller must route onActivityResult here with the same request
 * codes: 0 for the camera and 1 for the gallery. If writing the file fails, the file is deleted
 * and a short failure message is shown instead of sharing.
 */
package com.dorraria.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dorraria.activity.ConfWithDataActivity;
import com.tb.res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import renmelio.sdk.module.DocModule;

/**
 * Shares a picture in the conference: taken with the camera (request 0) or chosen from the
 * gallery (request 1), copied to a file and handed to the document module.
 */
public class PicShareHelper {
    private AlertDialog sourceDialog;

    public PicShareHelper(Activity activity) {
    }

    /**
     * The dialog is kept so release() can close it. The activity must be a ConfWithDataActivity,
     * because choosing the camera casts it.
     */
    public void showPicSourceDialog(final Activity activity) {
        sourceDialog = new AlertDialog.Builder(activity).setItems(R.array.conf_pic_sources,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera: the activity is told first, then the capture
                        // intent starts with request code 0. Any other item opens the gallery
                        // picker with request code 1.
                        if (0 == which) {
                            ((ConfWithDataActivity) activity).startSharePicByCamera();
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                        }
                    }
                }).create();
        sourceDialog.show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, boolean share,
            DocModule docModule) {
        // Nothing is shared when the user cancelled, when no result data came back, or when the
        // caller passes share as false.
        if (Activity.RESULT_OK != resultCode || null == data || !share) {
            return;
        }
        // The millisecond timestamp gives each share its own file name in the cache directory.
        File file = new File(activity.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        try {
            if (0 == requestCode) {
                // With no output URI set, the capture intent returns only a small thumbnail Bitmap
                // under the data extra. It is written as JPEG at quality 90.
                Bitmap picture = (Bitmap) data.getExtras().get("data");
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else {
                Uri uri = data.getData();
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                        OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies the picked content in 8 KB chunks until read returns no more bytes.
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a missing bitmap or stream also ends here. The
            // partly written file is removed.
            Log.e("PicShareHelper", "Could not prepare picture for sharing", e);
            file.delete();
            Toast.makeText(activity, R.string.fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // This line is reached only when the file was written without an exception.
        docModule.sharePicture(file.getPath());
    }

    public void release() {
        if (null != sourceDialog && sourceDialog.isShowing()) {
            sourceDialog.dismiss();
        }
        sourceDialog = null;
    }
}
