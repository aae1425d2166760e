/*
 * Opens a page given by the "HomeUrl" extra or the intent's data: PDF addresses are downloaded
 * into the download directory, or reused if already there, and handed to BAPdfActivity, while
 * anything else is shown in a WebFragment. A loading dialog is shown on create and hidden when a
 * loadingPageOK broadcast arrives, while PDF downloads report progress through a separate
 * LoadingView. finish always returns RESULT_OK with the fragment's close result, and back presses
 * go to the fragment first.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.fragment.WebFragment;
import com.bellelin.imm.ui.widget.LoadingView;
import com.bellelin.imm.util.FileDownloader;
import com.bellelin.imm.util.StoragePaths;

import java.io.File;

/**
 * 名称：BAWebActivity<br>
 * 功能：该Activity提供了WebView显示网页视图的功能<br>
 */
public class BAWebActivity extends BABaseActivity {

    protected WebFragment webFragment;
    protected String url, title;
    private LoadingView loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; it is in place before the page starts loading.
        registerLoadingReceiver();

        setContentView(R.layout.im_activity_webview);
        loadPage();
        getLoadingDialog().showLoading();
    }

    private void loadPage(){
        webFragment = new WebFragment();
        url = this.getIntent().getStringExtra("HomeUrl");
        title = this.getIntent().getStringExtra("Title");
        if (TextUtils.isEmpty(url)) {
            url = this.getIntent().getDataString();
        }
        // Only a trailing "pdf" or "PDF" after trimming counts, so "Pdf" goes to the web branch.
        // The file name is the text after the last slash: ".../docs/report.pdf" is saved as
        // downloadDir + "report.pdf".
        if (url.trim().endsWith("pdf")  || url.trim().endsWith("PDF")) {
            int index =url.lastIndexOf("/");
            String name=url.substring(index + 1);
            String filePath = StoragePaths.downloadDir + name;
            try {
                // An existing file of the same name is opened without downloading again.
                if (new File(filePath).exists()){
                    openPdf(filePath);
                } else {
                    // Progress updates the LoadingView; success hides it and opens the PDF, and an
                    // error hides it and logs the user name and file name.
                    FileDownloader.download(this.url, filePath, new FileDownloader.DownloadListener2() {
                        @Override
                        public void onProgress(int progress) {
                            getLoadingView().setProgress(progress);
                        }

                        @Override
                        public void onComplete(String path) {
                            getLoadingView().hide();
                            Logger.log("onDownloadOK file download ok");
                            openPdf(path);
                        }

                        @Override
                        public void onError() {
                            getLoadingView().hide();
                            Log.e("onDownloadFailed", "file download failed, userName = " + ImConfig.getInstance().getUserName() + "   fileName = " + name);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            webFragment.setUrl(url);
            webFragment.setKeepOnBack(false);
            // Concatenating with "" turns a missing title into the text "null".
            webFragment.setPageTitle(title+"");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.ll_fragment, webFragment);
            ft.commit();
        }
    }

    // 返回CloseParams参数
    public void finish() {
        // Sets RESULT_OK on every exit, including after openPdf; CloseParams is added only when
        // webFragment is set.
        Intent intent = new Intent();
        if (webFragment!=null) {
            intent.putExtra("CloseParams", webFragment.getCloseResult());
        }
        this.setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A true result from the fragment consumes the back press; otherwise the activity finishes
        // normally.
        if (webFragment!=null && webFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    protected LoadingView getLoadingView() {
        // Created lazily on the first download callback that needs it.
        if (loadingView == null) {
            loadingView = new LoadingView(this);
        }
        return loadingView;
    }

    private void openPdf(String filePath){
        Intent intent = new Intent(this, BAPdfActivity.class);
        intent.putExtra("path", filePath);
        startActivity(intent);
        // Finishing after starting BAPdfActivity removes this page from the back stack, so leaving
        // the PDF returns to the previous screen.
        finish();
    }

    private BroadcastReceiver loadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bellelin.imm.loadingPageOK")) {
                getLoadingDialog().hideLoading();
            }
        }
    };

    private void registerLoadingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.loadingPageOK");
        registerReceiver(loadingReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loadingReceiver);
    }
}
