/*
 * Shows one attachment, the BAAttach from the "attach" extra, and drives its download, open and
 * stop actions. For an attachment whose ID is "ID_APP", the status button downloads through
 * FileDownloader with a DownloadCallback. Any other attachment downloads through
 * AttachDownloadManager and also listens to UploadManager, with listeners keyed by attachment ID.
 * Each result callback copies status and local path into the held attach and updates views through
 * runOnUiThread. statusText holds the current button label so that a stop can restore it. The
 * server parameters fileprotect and userdisableacceptfile choose the storage folders, how files
 * open, and whether a finished download goes through FileHeaderEncoder.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.download.DownloadListener2;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.imm.R;
import com.bellelin.imm.install.ApkInstaller;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.FileDownloader;
import com.bellelin.imm.util.FileHeaderEncoder;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.IOException;

public class BAAttachDetailActivity extends BABaseActivity
    implements View.OnClickListener, DownloadListener2, UploadListener {
  /**
   * Key under which this activity registers with, and unregisters from, both managers.
   */
  private String attachId;
  private boolean isAppAttach;
  /**
   * Set only by DownloadCallback.onProgress and cleared on its completion or error; onBackPressed
   * uses it to decide whether to abandon a download.
   */
  private boolean downloadInProgress;
  private BAAttach attach;
  /**
   * Last label shown on the status button. Callbacks and the stop action write it back after
   * hiding the progress row.
   */
  private String statusText;
  @BindView(R.id.iv_attach_type_icon) ImageView ivAttachTypeIcon;
  @BindView(R.id.tv_attach_name) TextView tvAttachName;
  @BindView(R.id.tv_attach_size) TextView tvAttachSize;
  @BindView(R.id.ll_progress_info) RelativeLayout llProgressInfo;
  @BindView(R.id.tv_attach_status) TextView tvAttachStatus;
  @BindView(R.id.pb_progress_bar) ProgressBar pbProgressBar;
  @BindView(R.id.tv_attach_detail_info) TextView tvAttachDetailInfo;
  @BindView(R.id.tv_progress_info) TextView tvProgressInfo;
  @BindView(R.id.tv_stop_btn) ImageView tvStopBtn;
  public static final String INTENT_KEY_ATTACH = "attach";
  public static final String INTENT_KEY_ATTACH_ID = "attachID";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.im_activity_attach_detail);
    ButterKnife.bind(this);
    initTitleBar(findViewById(R.id.view_attach_detail_title));
    attach = getIntent().getParcelableExtra(INTENT_KEY_ATTACH);
    attachId = attach.getAttachId();
    // Only the literal ID "ID_APP" marks an app attachment, which uses FileDownloader instead of
    // the managers.
    if (attachId.equals("ID_APP")) {
      isAppAttach = true;
    } else {
      isAppAttach = false;
    }
    if (!isAppAttach) {
      AttachDownloadManager.getInstance().addListener(attachId, this);
      UploadManager.getInstance().addListener(attachId, this);
    }
    showAttachInfo();
    titleBack.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        BAAttachDetailActivity.this.onBackPressed();
      }
    });
  }

  /**
   * Fills icon, name, size and the status button from attach, with the progress row hidden at
   * first.
   */
  private void showAttachInfo() {
    if (attach == null) {
      return;
    }
    // getFileMd5 serves as title, displayed name, icon lookup key and, in onClick, the local file
    // name.
    titleName.setText(attach.getFileMd5());
    // Source type 1 gets a folder icon; onClick refuses to open such an attachment.
    if (attach.getSourceType() == 1) {
      ivAttachTypeIcon.setImageResource(R.drawable.im_file_folder);
    } else {
      ivAttachTypeIcon.setImageResource(FileUtils.getFileIconRes(this, attach.getFileMd5()));
    }
    tvAttachName.setText(attach.getFileMd5());
    tvAttachSize.setText(FileUtils.formatFileSize(attach.getFileSize()));
    llProgressInfo.setVisibility(View.GONE);
    tvAttachStatus.setOnClickListener(this);
    tvStopBtn.setOnClickListener(this);
    boolean localFileExists = attach.isFileAvailable();
    statusText = "";
    // Offers a download when status is 0 or 2, or whenever the local file is unavailable, whatever
    // the status says.
    if (attach.getStatus() == 0
        || attach.getStatus() == 2
        || !localFileExists) {
      tvAttachDetailInfo.setVisibility(View.GONE);
      statusText = getString(R.string.im_text_download);
    } else {
      tvAttachDetailInfo.setText(toDisplayPath(attach.getLocalPath()));
      String fileProtectSetting =
          BAIMManager.getInstance().getLoginInfo().getSysParam("fileprotect");
      String filePreviewSetting =
          BAIMManager.getInstance().getLoginInfo().getSysParam("userdisableacceptfile");
      // With both parameters "1" the button offers an in-app preview; otherwise it offers to open
      // the file in another app.
      if (fileProtectSetting.equals("1") && filePreviewSetting.equals("1")) {
        statusText = getString(R.string.im_file_preview);
      } else {
        statusText = getString(R.string.im_open_file_with_other_app);
      }
    }
    tvAttachStatus.setText(statusText);
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.tv_attach_status:
        // App attachments skip the folder check and use startDownload, which writes to the
        // attach's existing local path.
        if (isAppAttach) {
          if (attach.isFileAvailable()) {
            openLocalFile();
          } else {
            startDownload();
          }
        } else if (attach.isFileAvailable()) {
          if (attach.getSourceType() == 1) {
            ToastUtils.showToastRes(R.string.im_unsupported_open_folder);
          } else {
            openLocalFile();
          }
        } else {
          String folder;
          // Android 9 and later use the private folders. Within each branch, the protection
          // setting picks the encrypt folder or the plain one.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(isFileProtected()) {
              folder = StoragePaths.privateEncryptAttachDir;
            }else {
              folder = StoragePaths.privateAttachFolder;
            }
          } else {
            if(isFileProtected()){
              folder = StoragePaths.encryptAttachDir;
            }else {
              folder = StoragePaths.attachDir;
            }
          }
          String path = folder + attach.getFileMd5();
          // The name comes from attachment data. If it resolves outside the chosen folder, for
          // example through "../", the download is refused with a failure toast.
          if (!isInsideFolder(folder, path)) {
            ToastUtils.showToastRes(R.string.im_text_download_failed);
            break;
          }
          // The checked path is stored on attach before the download is queued with this activity
          // as its listener.
          attach.setLocalPath(path);
          AttachDownloadManager.getInstance().download(attach, this);
        }
        break;
      case R.id.tv_stop_btn:
        // One button serves every transfer kind, so it cancels both managers' tasks and also flags
        // the FileDownloader callback.
        AttachDownloadManager.getInstance().cancelTask(attach);
        UploadManager.getInstance().cancelUpload(attach);

        if (downloadCallback != null) {
          downloadCallback.cancelled = true;
        }
        // The button is disabled for 200 ms; afterwards the progress row is hidden and the saved
        // statusText comes back.
        v.setEnabled(false);
        v.postDelayed(
            new Runnable() {
              @Override
              public void run() {
                BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.VISIBLE);
                BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.GONE);
                BAAttachDetailActivity.this.tvAttachStatus.setText(statusText);
                v.setEnabled(true);
              }
            },
            200);
        break;
    }
  }

  private void openLocalFile() {
    // APK files go to ApkInstaller. Other files open in BAFileReaderActivity when protection is
    // on, or through FileUtils.openFile otherwise.
    if (attach.getLocalPath().endsWith(".apk") && !TextUtils.isEmpty(attach.getLocalPath())) {
      ApkInstaller installer = new ApkInstaller(this);
      installer.install(attach.getLocalPath());
    } else {
      if(isFileProtected()){
        Intent intent = new Intent(this,BAFileReaderActivity.class);
        intent.putExtra("filepath", attach.getLocalPath());
        startActivity(intent);
      }else {
        FileUtils.openFile(this, attach.getLocalPath());
      }
    }
  }

  /**
   * True only when fileprotect and userdisableacceptfile are both "1".
   */
  private boolean isFileProtected() {
    String fileProtectSetting =
        BAIMManager.getInstance().getLoginInfo().getSysParam("fileprotect");
    String userAcceptFileSetting =
        BAIMManager.getInstance().getLoginInfo().getSysParam("userdisableacceptfile");
    if (fileProtectSetting.equals("1") && userAcceptFileSetting.equals("1")) {
      return true;
    }
    return false;
  }

  /**
   * Compares canonical paths, so ".." and symlinks are resolved first. Example: folder "/d/att"
   * with path "/d/att/../x" resolves to "/d/x", which does not start with "/d/att/", so the result
   * is false. An IOException also gives false.
   */
  private static boolean isInsideFolder(String folder, String path) {
    try {
      String base = new File(folder).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The trailing separator stops a sibling such as "/d/att2/f" from passing as inside
      // "/d/att".
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }



  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Also runs for app attachments, which were never added to the managers.
    AttachDownloadManager.getInstance().removeListener(attachId, this);
    UploadManager.getInstance().removeListener(attachId, this);
  }

  @Override
  public void onDownloadFailed(final BAAttach attach, int errorCode) {
    // The callback's attach may be a different object, so status and path are copied into the one
    // this screen shows. runOnUiThread lets the view updates run whichever thread the callback
    // arrives on.
    this.attach.setStatus(attach.getStatus());
    this.attach.setLocalPath(attach.getLocalPath());
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.VISIBLE);
            BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.GONE);
            statusText = getString(R.string.im_text_download);
            BAAttachDetailActivity.this.tvAttachStatus.setText(statusText);
          }
        });
  }

  @Override
  public void onDownloading(final BAAttach attach, final int progress) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.GONE);
            BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.VISIBLE);
            String progressInfo =
                getResources().getString(R.string.im_text_downloading_progress)
                    + "("
                    + progress
                    + "%)";
            BAAttachDetailActivity.this.tvProgressInfo.setText(progressInfo);
            BAAttachDetailActivity.this.pbProgressBar.setProgress(progress);
          }
        });
  }

  @Override
  public void onDownloadOk(BAAttach attach) {
    this.attach.setStatus(attach.getStatus());
    this.attach.setLocalPath(attach.getLocalPath());
    onFileReady(attach);
  }

  /**
   * When fileprotect is "1", xorFileHeader runs on the file on the calling thread, and only the
   * view updates are posted. If it returns false, only a failure toast appears and the progress
   * views are left as they are.
   */
  private void onFileReady(final BAAttach attach) {
    String fileProtectSetting =
        BAIMManager.getInstance().getLoginInfo().getSysParam("fileprotect");
    if (fileProtectSetting.equals("1")) {
      FileHeaderEncoder headerEncoder = FileHeaderEncoder.getInstance();
      File file = new File(attach.getLocalPath());
      if (headerEncoder.xorFileHeader(file.getAbsolutePath())) {
        runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                BAAttachDetailActivity.this.downloadInProgress = false;
                BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.VISIBLE);
                BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.GONE);
                // The preview label is kept in statusText, so a later stop restores it.
                statusText = getString(R.string.im_file_preview);
                BAAttachDetailActivity.this.tvAttachStatus.setText(statusText);
                BAAttachDetailActivity.this.tvAttachDetailInfo.setVisibility(View.VISIBLE);
                BAAttachDetailActivity.this.tvAttachDetailInfo.setText(
                    toDisplayPath(attach.getLocalPath()));
                ToastUtils.showToastRes(R.string.fileEncryptionVerifiedSuccessfully);
              }
            });
      } else {
        runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                ToastUtils.showToastRes(R.string.fileEncryptionCheckFailed);
              }
            });
      }
    } else {
      runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              BAAttachDetailActivity.this.downloadInProgress = false;
              BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.VISIBLE);
              BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.GONE);
              // This path sets the label without updating statusText, so a later stop restores the
              // earlier label.
              BAAttachDetailActivity.this.tvAttachStatus.setText(
                  R.string.im_open_file_with_other_app);
              BAAttachDetailActivity.this.tvAttachDetailInfo.setVisibility(View.VISIBLE);
              BAAttachDetailActivity.this.tvAttachDetailInfo.setText(
                  toDisplayPath(attach.getLocalPath()));
            }
          });
    }
  }

  @Override
  public void onUploadFailed(final BAAttach attach, int errorCode) {
    this.attach.setStatus(attach.getStatus());
    this.attach.setLocalPath(attach.getLocalPath());
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.VISIBLE);
            BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.GONE);
            // A failed upload leaves the file local, so the button offers to open it rather than
            // download it.
            statusText = getString(R.string.im_open_file_with_other_app);
            BAAttachDetailActivity.this.tvAttachStatus.setText(statusText);
          }
        });
  }

  @Override
  public void onUploading(final BAAttach attach, final int progress) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // After the stop button has flagged downloadCallback, upload progress restores the
            // download prompt instead of showing a progress bar.
            if (downloadCallback != null && downloadCallback.cancelled) {
              BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.VISIBLE);
              BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.GONE);
              statusText = getString(R.string.im_text_download);
              BAAttachDetailActivity.this.tvAttachStatus.setText(statusText);
            } else {
              BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.GONE);
              BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.VISIBLE);
              String progressInfo =
                  getResources().getString(R.string.im_text_uploading_progress)
                      + "("
                      + progress
                      + "%)";
              BAAttachDetailActivity.this.tvProgressInfo.setText(progressInfo);
              BAAttachDetailActivity.this.pbProgressBar.setProgress(progress);
            }
          }
        });
  }

  @Override
  public void onUploadOk(final BAAttach attach) {
    this.attach.setStatus(attach.getStatus());
    this.attach.setLocalPath(attach.getLocalPath());
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            BAAttachDetailActivity.this.tvAttachStatus.setVisibility(View.VISIBLE);
            BAAttachDetailActivity.this.llProgressInfo.setVisibility(View.GONE);
            statusText = getString(R.string.im_open_file_with_other_app);
            BAAttachDetailActivity.this.tvAttachStatus.setText(statusText);
            BAAttachDetailActivity.this.tvAttachDetailInfo.setVisibility(View.VISIBLE);
            BAAttachDetailActivity.this.tvAttachDetailInfo.setText(
                toDisplayPath(attach.getLocalPath()));
          }
        });
  }

  /**
   * Swaps the external storage root for "/SDCard" for display. For example, with root
   * "/storage/emulated/0", "/storage/emulated/0/a/b.pdf" shows as "/SDCard/a/b.pdf".
   */
  private String toDisplayPath(String localPath) {
    return localPath.replace(Environment.getExternalStorageDirectory().toString(), "/SDCard");
  }

  /**
   * Null until startDownload runs and replaced on every call. Its inherited cancelled flag is set
   * by the stop button and by onBackPressed.
   */
  private DownloadCallback downloadCallback;

  /**
   * Receives FileDownloader events for app attachments and mirrors them onto the same views the
   * manager callbacks use.
   */
  private class DownloadCallback extends FileDownloader.CancellableListener {
    @Override
    public void onProgress(final int progress) {
      runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              downloadInProgress = true;
              tvAttachStatus.setVisibility(View.GONE);
              llProgressInfo.setVisibility(View.VISIBLE);
              String progressInfo =
                  getResources().getString(R.string.im_text_downloading_progress)
                      + "("
                      + progress
                      + "%)";
              tvProgressInfo.setText(progressInfo);
              pbProgressBar.setProgress(progress);
            }
          });
    }

    @Override
    public void onComplete(String localPath) {
      // Status 1 is set on completion, 2 on error, and 0 when a back press abandons a download.
      attach.setStatus(1);
      attach.setLocalPath(localPath);
      onFileReady(attach);
    }

    @Override
    public void onError() {
      // Only the status changes; the local path stays as it was.
      attach.setStatus(2);
      runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              downloadInProgress = false;
              tvAttachStatus.setVisibility(View.VISIBLE);
              llProgressInfo.setVisibility(View.GONE);
              tvAttachStatus.setText(R.string.im_text_download_failed);
            }
          });
    }
  }

  /**
   * The remote URL first goes through AppUtils.replaceServerPlaceholders, and the file is written
   * to the attach's current local path.
   */
  private void startDownload() {
    String fileUrl = attach.getRemoteUrl();
    downloadCallback = new DownloadCallback();
    FileDownloader.download(
        AppUtils.replaceServerPlaceholders(fileUrl), attach.getLocalPath(), downloadCallback);
  }

  @Override
  public void onBackPressed() {
    // Abandoning an app download flags the callback, resets status to 0 and deletes the partial
    // file before closing. Any other case simply finishes.
    if (isAppAttach && downloadInProgress) {
      downloadCallback.cancelled = true;
      attach.setStatus(0);
      new File(attach.getLocalPath()).delete();
      finish();
    } else {
      finish();
    }
  }
}
