/*
 * Shows the given user's avatar, name and department, plus an image made from the signed-in
 * account's ssid and user id. onCreate fills the profile views from the "user" extra and the local
 * database. loadQrCode then builds the image on an AsyncTask background thread and sets it on the
 * main thread. The encoded text is the <qrcode> XML that BAScanCodeZxingActivity parses, with app
 * set to 1, which that screen treats as a user code.
 */
package com.bellelin.imm.ui.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class BAQRCodeActivity extends BABaseActivity {

    public static final int TYPE_METHOD = 1;

    private ImageView photoView;

    private ImageView qrImageView;

    private TextView nameView;

    private TextView departmentView;

    /**
     * Held through a soft reference, so the bitmap may be cleared under memory pressure;
     * showQrCode treats a cleared reference as a failure.
     */
    private SoftReference<Bitmap> qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_qrcode);
        initTitleBar(findViewById(R.id.qr_title));
        titleName.setText(R.string.im_text_scan_code);
        photoView = (ImageView) findViewById(R.id.qr_photo);
        qrImageView = (ImageView) findViewById(R.id.qr_image);
        nameView = (TextView) findViewById(R.id.qr_name);
        departmentView = (TextView) findViewById(R.id.qr_departmnet);
        BAUser baUser = (BAUser) getIntent().getSerializableExtra("user");
        AvatarLoader.getInstance().displayAvatar(this, baUser, photoView);
        nameView.setText(baUser.getName());
        BAOrganize organize = null;
        // When the user has no department id, the first organization that the database lists for
        // the user ID is used; an empty list leaves organize null.
        if (TextUtils.isEmpty(baUser.getDepartment())) {
            List<BAOrganize> list = BADataHelper.getOrganizesByUserId(this, baUser.getID());
            if (list.size() != 0) {
                organize = list.get(0);
            }
        } else {
            organize = BADataHelper.getOrganizeById(this, baUser.getDepartment());
        }
        String deptName = getResources().getString(R.string.im_text_dept);
        // Without an organization the label is still shown, with nothing after the colon.
        if (organize != null) {
            departmentView.setText(deptName + ": " + organize.getName());
        } else {
            departmentView.setText(deptName + ": ");
        }
        loadQrCode();
    }

    private void loadQrCode() {
        new AsyncTask<Void, Void, SoftReference<Bitmap>>() {
            @Override
            protected SoftReference<Bitmap> doInBackground(Void... params) {
                // Runs on a background thread; its result is passed to onPostExecute, which runs
                // on the main thread.
                return generateQrCode(params);
            }

            @Override
            protected void onPostExecute(SoftReference<Bitmap> bitmap) {
                showQrCode(bitmap);
            }

            protected SoftReference<Bitmap> generateQrCode(Void... params) {
                // The call receives the XML text, with app 1 and the current ssid and user id, and
                // a 200 dp by 200 dp size converted to pixels.
                Bitmap bitmap = com.uuzuche.lib_zxing.activity.b_2.a("<qrcode><app>1</app><ssid>" + ImConfig.getInstance().getSsid() +
                                "</ssid><userid>" + ImConfig.getInstance().getUserId() + "</userid></qrcode>",
                        AppUtils.dpToPx(BAQRCodeActivity.this, 200),
                        AppUtils.dpToPx(BAQRCodeActivity.this, 200),
                        null);
                // Also stores the reference in the activity field, so the activity holds the same
                // soft reference that is handed to onPostExecute.
                qrBitmap = new SoftReference<Bitmap>(bitmap);
                return qrBitmap;
            }

            protected void showQrCode(SoftReference<Bitmap> qrBitmap) {
                // A null reference and a cleared bitmap both lead to the "failed to generate"
                // toast.
                Bitmap bitmap = qrBitmap != null ? qrBitmap.get() : null;
                if (bitmap != null) {
                    qrImageView.setImageBitmap(bitmap);
                } else {
                    ToastUtils.showToastRes(R.string.im_failed_to_generate_qrcode);
                }
            }
        }.execute();
    }
}
