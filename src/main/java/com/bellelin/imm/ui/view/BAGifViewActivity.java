/*
 * Shows a GIF, taken from the file path in the source_image extra, and closes when it is tapped.
 * With a null or empty path it shows a toast and finishes at once. It first loads a plain file Uri
 * and, if that throws, retries with the Uri built by AppUtils.getFileUri.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bellelin.imm.R;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.ui.widget.BAGifImageView;

import java.io.File;

public class BAGifViewActivity extends BABaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_gif);
        showGif();
    }

    private void showGif(){
        Intent intent = getIntent();
        String sourceImage = intent.getStringExtra("source_image");

        if (sourceImage == null || sourceImage.isEmpty()) {
            ToastUtils.showToast(getString(R.string.im_file_path_not_exist));
            finish();
        } else {
            BAGifImageView gView = (BAGifImageView) findViewById(R.id.gif_view);
            gView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            try {
                // Any exception from the plain file Uri falls through to the AppUtils Uri for the
                // same file.
                gView.setImageURI(Uri.fromFile(new File(sourceImage)));
            } catch (Exception e) {
                gView.setImageURI(AppUtils.getFileUri(this, new File(sourceImage)));
            }
        }
    }
}
