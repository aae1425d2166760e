/*
 * Shows the app's version name and code on the about screen. Tapping the logo zips the BigAntLog
 * folder under the app's external files directory into a timestamped archive and offers it through
 * the system share chooser. onCreate binds the views and fills the version text. zipAndShareLogs
 * builds the paths and hands the archive to the static shareFile, which can be called with any
 * Context. An exception while zipping or sharing ends in a sharing-failed toast.
 */
package com.bellelin.imm.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.imm.R;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BAAboutActivity extends BABaseActivity {
  @BindView(R.id.tv_app_version) TextView tvAppVersion;
  @BindView(R.id.ll_current_version) LinearLayout llCurrentVersion;
  @BindView(R.id.iv_logo) ImageView ivLogo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.im_activity_about);
    ButterKnife.bind(this);
    initTitleBar(findViewById(R.id.view_about_title));
    titleName.setText(R.string.im_about_title);
    PackageManager pm = getPackageManager();
    PackageInfo pi;
    try {
      pi = pm.getPackageInfo(getPackageName(), 0);
      String versionName = pi.versionName;
      // Name and code are joined as name(code); for example, name 1.2 with code 7 shows as
      // "1.2(7)". If the package lookup fails, the text keeps its layout value.
      tvAppVersion.setText(
          versionName + "(" + AppUtils.getVersionCode(BAAboutActivity.this) + ")");
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    llCurrentVersion.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
    ivLogo.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Any exception thrown by zipping or sharing is caught here, so a tap on the logo cannot
          // crash the screen.
          zipAndShareLogs();
        } catch (Exception e) {
          e.printStackTrace();
          ToastUtils.showToastRes(R.string.im_sharing_failed);
        }
      }
    });
  }

  private void zipAndShareLogs() throws Exception {
    String logPath = getExternalFilesDir(null) + "/BigAntLog/";
    String savePath = getExternalFilesDir(null) + "/";
    // The timestamp makes each archive name distinct per second.
    String logTime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(
        new Date(System.currentTimeMillis()));

    // When the log folder does not exist, nothing is zipped and no toast appears.
    if (new File(logPath).exists()) {
      AppUtils.zipFile(logPath, savePath + "/" + logTime + "-log");
      ToastUtils.showToastRes(R.string.im_compression_is_complete);
      // The shared path is the name passed to zipFile plus ".zip", so it has to match the file
      // that zipFile writes.
      BAAboutActivity.shareFile(this,savePath + "/" + logTime + "-log"+".zip");
    }
  }

  /**
   * Sends the file at fileName as a zip stream through a chooser titled "share to".
   */
  public static void shareFile(Context context, String fileName) {
    File file = new File(fileName);
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());

    Uri uri = Uri.fromFile(file);
    Intent imageIntent = new Intent(Intent.ACTION_SEND);
    imageIntent.putExtra(Intent.EXTRA_STREAM,uri);
    imageIntent.setType("application/x-zip-compressed");
    // The read grant lets the receiving app open the stream Uri.
    imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try {
      // NEW_TASK is needed because context may not be an Activity, and starting an activity from a
      // non-Activity context requires it.
      imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(Intent.createChooser(imageIntent, "share to"));
    } catch (ActivityNotFoundException ex) {
      ToastUtils.showToastRes(R.string.im_sharing_failed);
    }
  }
}
