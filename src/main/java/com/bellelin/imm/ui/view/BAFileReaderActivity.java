/*
 * Opens a local file named by the "filepath" intent extra in an in-app reader view, and sends
 * images and GIFs to separate viewer activities when the reader rejects the format. onCreate shows
 * a loading dialog and starts a worker thread through loadFile. Paths inside
 * StoragePaths.encryptAttachDir are first copied into the cache directory and passed through
 * FileHeaderEncoder.xorFileHeader, and the copy is what gets opened. Every UI change from the
 * worker goes back through runOnUiThread. onDestroy deletes the cache copy and stops the reader
 * view that openFile created.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.ui.widget.LoadingDialog;
import com.bellelin.imm.util.FileHeaderEncoder;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BAFileReaderActivity extends BABaseActivity {

    /**
     * Cache copy of an attachment from the encrypted directory; it stays null for other paths, and
     * onDestroy deletes it when set.
     */
    private File tempFile;
    @BindView(R.id.fl_view)
    FrameLayout frameLayout;
    private LoadingDialog loadingDialog;
    /**
     * Replaced on each openFile call and stopped in onDestroy; openFile adds it to frameLayout in
     * every branch.
     */
    TbsReaderView readerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_file_reader);
        ButterKnife.bind(this);

        View statusBar = findViewById(R.id.view_attach_detail_title);
        initTitleBar(statusBar);

        // The worker touches the UI only through runOnUiThread, so its posts run after onCreate
        // returns, once the title bar setup below is done.
        loadFile();

        IMApplication app = (IMApplication) getApplication();
        // The toast only reports the application's isX5InitSuccess flag; loading goes ahead either
        // way.
        String msg = app.isX5InitSuccess ? getString(R.string.success) : getString(R.string.fail);
        ToastUtils.showToast(getString(R.string.offlineFileKernelLoading) + msg);

        // The debug button is wired up but left invisible, so it only responds if something makes
        // it visible.
        titleRightFun1.setVisibility(View.INVISIBLE);
        titleRightFun1.setText(getString(R.string.tbsdebug));
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early without opening anything when ViewClickFilter.isFastClick reports
                // this tap.
                if (com.bellelin.imm.util.ViewClickFilter.isFastClick(v)) {
                    return;
                }
                Intent intent = new Intent(BAFileReaderActivity.this, BAWebActivity.class);
                intent.putExtra("HomeUrl", "http://debugtbs.qq.com");
                intent.putExtra("Title", "TBS DEBUG");
                BAFileReaderActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 显示解密进度，在后台线程中准备文件后打开
     */
    private void loadFile() {
        // Shown before the worker starts; every outcome of the worker dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.decryption));
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read on the worker thread. If the "filepath" extra is missing, contains
                    // throws, and the catch below prints it and reports that the file cannot open.
                    final String filePath = getIntent().getStringExtra("filepath");
                    // Only paths containing the encrypted attachment directory take the
                    // copy-and-header route; any other path is opened in place on the UI thread.
                    if (filePath.contains(StoragePaths.encryptAttachDir)) {
                        final File file = new File(filePath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleName.setText(file.getName());
                            }
                        });
                        // The copy keeps the original file name, so two attachments with the same
                        // name map to the same cache file.
                        tempFile = new File(getCacheDir(), file.getName());
                        // 把加密文件先复制到缓存目录
                        copyFile(file, tempFile);
                        // The header step is given only the cache copy's path, and its boolean
                        // result chooses between opening the copy and the can't-open toast.
                        if (FileHeaderEncoder.getInstance().xorFileHeader(tempFile.getAbsolutePath())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!tempFile.getPath().isEmpty()) {
                                        loadingDialog.dismiss();
                                        openFile(tempFile.getPath());
                                        ToastUtils.showToastRes(R.string.decryptionSuccess);
                                    } else {
                                        ToastUtils.showToastRes(R.string.im_can_not_open_file);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    ToastUtils.showToastRes(R.string.im_can_not_open_file);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                openFile(filePath);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtils.showToastRes(R.string.im_can_not_open_file);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The cache copy is removed before the reader is stopped; either step is skipped when
        // loading never set it.
        if (tempFile != null) {
            deleteRecursively(tempFile);
        }
        if (readerView != null) {
            readerView.onStop();
        }
        super.onDestroy();
    }

    private void openFile(String path) {
        // The callback ignores every action the reader reports.
        readerView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        // Besides the file path, the reader gets a tempPath of cacheDir/temp.
        bundle.putString("tempPath", getCacheDir() + File.separator + "temp");

        // Lower-casing lets "Photo.JPG" yield "jpg", so it reaches the image branch below when
        // preOpen rejects it.
        String format = getFileExtension(path).toLowerCase();
        // preOpen decides whether the reader handles the format; the image and GIF fallbacks apply
        // only when it returns false, and they finish this activity after launching the viewer.
        if (readerView.preOpen(format, false)) {
            readerView.openFile(bundle);
        } else if (format.contains("jpg") || format.contains("png")
                || format.contains("jpeg") || format.contains("tmp")) {
            // 使用图片预览的方式打开
            Intent intent = new Intent(BAFileReaderActivity.this, BAPhotoViewActivity.class);
            ArrayList<String> imagePaths = new ArrayList<>();
            imagePaths.add(path);
            // The photo viewer takes a list under "source_image", while the GIF viewer below takes
            // a single string under the same key.
            intent.putStringArrayListExtra("source_image", imagePaths);
            startActivity(intent);
            finish();
        } else if (format.contains("gif")) {
            // 使用Gif预览的方式打开
            Intent gifIntent = new Intent(BAFileReaderActivity.this, BAGifViewActivity.class);
            gifIntent.putExtra("source_image", path);
            startActivity(gifIntent);
            finish();
        } else {
            ToastUtils.showToast(getString(R.string.fileFormatsAreNotSupported));
        }
        frameLayout.addView(readerView);
    }

    /**
     * Returns the text after the last dot, e.g. "/a/report.v2.PDF" gives "PDF"; null, empty or
     * dotless paths give "", which preOpen then receives as the format.
     */
    private String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int lastPoi = path.lastIndexOf('.');
        if (lastPoi <= -1) {
            return "";
        }
        return path.substring(lastPoi + 1);
    }

    private void copyFile(File oldfile, File newfile) throws Exception {
        try (FileInputStream inputStream = new FileInputStream(oldfile);        //读入原文件
             FileOutputStream outputStream = new FileOutputStream(newfile)) {
            // Copies in 8192-byte chunks and writes only the len bytes each read returns, so the
            // last partial chunk is not padded.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // The streams are also closed by the try block when an error occurs. IO errors are
            // printed and rethrown, so the caller stops before the header step.
            inputStream.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Deletes only the direct children of a directory, then the file itself, and returns whether
     * that final delete succeeded; a plain file such as tempFile skips the loop.
     */
    private static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            String[] arr = file.list();
            for (int i = 0; i < arr.length; i++) {
                new File(file + File.separator + arr[i]).delete();
            }
        }
        return file.delete();
    }
}
