/*
 * Hosts a WebView page and lets that page call native app features through a JavaScript bridge.
 * The host sets the URL first. onViewCreated then calls loadWithToken, which swaps a "[token]"
 * placeholder for a fetched token before setupWebView configures the view and loads the page. The
 * page calls IMClient.function with a JSON request that names a function, its arguments and a JS
 * callback. The callback name is kept in jsCallback, and a request id is kept in callbackId.
 * Results from other activities, date pickers, location fixes and contact pickers come back later,
 * either through onActivityResult by request code or through listeners, and they all end in
 * invokeJsCallback. The page can also reshape the title bar through setNavigationBar, and
 * WebChromeClient file-chooser requests are served by a shared popup menu.
 */
package com.bellelin.imm.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAAppData;
import com.bellelin.imm.data.BAAppItemData;
import com.bellelin.imm.data.BAContact;
import com.bellelin.imm.data.BAOfficialArticleMsg;
import com.bellelin.imm.ui.view.BAAttachDetailActivity;
import com.bellelin.imm.ui.view.BAContactOrgListActivity;
import com.bellelin.imm.ui.view.BAMainActivity;
import com.bellelin.imm.ui.view.BAMeetingListActivity;
import com.bellelin.imm.ui.view.BAOfficialDetailActivity;
import com.bellelin.imm.ui.view.BAOfficialListActivity;
import com.bellelin.imm.ui.view.BAPhotoViewActivity;
import com.bellelin.imm.ui.view.BAWebActivity;
import com.bellelin.imm.ui.widget.BATimeSelector;
import com.bellelin.imm.ui.widget.PopupMenuDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.ImageSaver;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.PictureImageLoader;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Title: WebFragment
 * Description:
 * 提供一个webview
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends TitleBarFragment implements DownloadListener, AMapLocationListener {

    // 记录关闭窗口时应返回的值
    private String closeResult;
    // 显示网页需要的参数
    private String url = "";
    private String pageTitle;
    /**
     * Receives the shared_url of a startShareMenu request; when no callback is set, that request
     * does nothing.
     */
    private ShareCallback shareCallback;
    /**
     * Built once by the CustomChromeClient constructor and dismissed in onStop; its dismiss
     * listener answers a pending file request with null unless an option was chosen first.
     */
    private PopupMenuDialog imageMenu;
    private PopupMenuDialog spareMenu;
    private boolean keepOnBack;

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Single-Uri upload callback; every result handler prefers filePathCallback and falls back to
     * this one, and each clears the field it answers so it is delivered once.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser; must be answered exactly once (a Uri array or null) before the
     * WebView will open another chooser, which is why every path here nulls it after use.
     */
    private ValueCallback<Uri[]> filePathCallback;
    // 选择照片时的路径
    private String cameraFilePath;
    /**
     * Mirrors onHiddenChanged; while hidden, onPageStarted does not show the progress bar.
     */
    private boolean hidden = false;
    String logTag = "WebFragment";
    /**
     * Set by onReceivedError and not cleared in this class; while it holds text, onPageFinished
     * never reveals the back button.
     */
    private String errorDescription;
    /**
     * Title bar container returned by initTitleViews; setNavigationBar requests hide, show and
     * recolor it.
     */
    private View titleView;
    /**
     * Name of the JS function to call with the next result; each bridge request overwrites it, and
     * invokeJsCallback clears it after one call, so a newer request before a pending result
     * arrives redirects that result.
     */
    private String jsCallback;
    /**
     * Request id echoed back to the page in result objects so the page can match them; set by
     * several bridge handlers and read later by the activity-result, date and location paths.
     */
    private String callbackId;
    // 标记是否正在请求当前位置信息
    private boolean locationPending;
    // 定位服务客户端
    private AMapLocationClient locationClient;
    // 定位服务选项
    private AMapLocationClientOption locationOption;
    /**
     * Controls the "select file" option in the chooser menu, which is shown only while this is
     * false; a popup menu item with callback panFileUpload clears it and the close button restores
     * it.
     */
    private boolean showFileOption = true;

    public WebFragment() {
    }

    /**
     * Value passed by the page's closeWindow request; null if the page closed no window that way.
     */
    public String getCloseResult() {
        return closeResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                handleContactResult(resultCode, data);
                break;
            case 2:
                handleCloseResult(resultCode, data);
                break;
            case 3:
                handleCameraResult(resultCode);
                break;
            case 4:
            case 5:
                handleFileResult(resultCode, data);
                break;
            case 6:
                // Compressed items report their compressed copy, so the page receives the smaller
                // file; otherwise the original path is used.
                if (resultCode == Activity.RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    Uri[] results = new Uri[selectList.size()];
                    for (int i = 0; i < selectList.size(); i++) {
                        if (selectList.get(i).isCompressed()) {
                            results[i] = Uri.parse(selectList.get(i).getCompressPath());
                        } else {
                            results[i] = Uri.parse(selectList.get(i).getPath());
                        }
                    }
                    handleUriResult(resultCode, results);
                } else {
                    handleUriResult(resultCode, null);
                }
                break;
            case 7:
                handleOrgResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * 处理拍照返回的结果
     *
     * @param resultCode 拍照结果
     */
    private void handleCameraResult(int resultCode) {
        // Cancelling the camera still answers the chooser with null so the WebView can open it
        // again.
        if (resultCode != Activity.RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            return;
        }
        // The path is consumed here so a later result cannot reuse a stale capture file.
        String filePath = cameraFilePath;
        cameraFilePath = null;
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File dstImageFile = new File(filePath);
        // If the camera app wrote no file, the method returns without answering either callback.
        if (!dstImageFile.exists()) {
            return;
        }
        if (filePathCallback != null) {
            // AppUtils.getUriForFile turns the capture file into a Uri for the page.
            Uri[] results = {AppUtils.getUriForFile(getContext(), dstImageFile)};
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(AppUtils.getUriForFile(getContext(), dstImageFile));
            uploadCallback = null;
        }
    }

    /**
     * 处理文件选择结果
     *
     * @param resultCode 结果执行码
     * @param data       文件路径
     */
    private void handleFileResult(int resultCode, Intent data) {
        // On a non-OK result the pending callback is answered with null and cleared, so the code
        // below finds nothing left to answer even if data is present.
        if (resultCode != Activity.RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
        // A null Intent (for example after cancel) leaves nothing to deliver.
        if (data == null) {
            return;
        }
        if (filePathCallback != null) {
            Uri[] result = {data.getData()};
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(data.getData());
            uploadCallback = null;
        }
    }

    /**
     * Shared by the gallery path; a multi-Uri callback gets every result, while the single-Uri
     * callback gets only the first.
     */
    private void handleUriResult(int resultCode, Uri[] results) {
        if (resultCode != Activity.RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
        if (results == null || results.length == 0) {
            return;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(results[0]);
            uploadCallback = null;
        }
    }

    /**
     * 当关闭当前页面的时候，和结束Activity的时刻有所不同，
     * 因为是从WebView的事件当中获取的关闭当前页面的事件，
     * 因此需要在这里进行一下回调。
     *
     * @param resultCode 状态码
     * @param data       消息数据
     */
    private void handleCloseResult(int resultCode, Intent data) {
        // Result of a child web window started with request code 2; its "CloseParams" extra is
        // passed to the JS callback that the openInNewWindow request named.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String callbackData = data.getStringExtra("CloseParams");
        invokeJsCallback(callbackData);
    }

    /**
     * Converts the picker's comma-separated ids into a JSON array for the page, e.g. selectResult
     * "u1,u2" and selectOrgResult "o1" give
     * [{emptype:1,empid:"u1",...},{emptype:1,...u2},{emptype:2,empid:"o1",...},{"id":callbackId}].
     */
    private void handleContactResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        JSONArray contacts = new JSONArray();
        String userResult = data.getStringExtra("selectResult");
        if (userResult != null) {
            // Ids with no local user record are skipped, so the array can be shorter than the id
            // list.
            String[] ids = userResult.split(",");
            for (String userId : ids) {
                try {
                    BAUser user = BADataHelper.getUserById(getActivity(), userId);
                    if (user == null) {
                        continue;
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("emptype", 1);
                    obj.put("empid", userId);
                    obj.put("empname", user.getName());
                    contacts.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String orgLisResult = data.getStringExtra("selectOrgResult");
        // Organizations use emptype 2 where users use 1, which lets the page tell the two kinds
        // apart.
        if (orgLisResult != null) {
            String[] orgIds = orgLisResult.split(",");
            for (String orgId : orgIds) {
                try {
                    BAOrganize organization = BADataHelper.getOrganizeById(getActivity(), orgId);
                    if (organization == null) {
                        continue;
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("emptype", 2);
                    obj.put("empid", orgId);
                    obj.put("empname", organization.getName());
                    contacts.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The request id always goes last as its own object, even when no contacts were found.
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", callbackId);
            contacts.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJsCallback(contacts.toString());
    }

    /**
     * Single organization pick for request code 7; it returns the same array shape as the contact
     * picker, with one org entry followed by the id object, and returns silently when the id is
     * missing or unknown.
     */
    private void handleOrgResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String orgId = data.getStringExtra("selectResult");
        if (orgId == null) {
            return;
        }
        BAOrganize organization = BADataHelper.getOrganizeById(getContext(), orgId);
        if (organization == null) {
            return;
        }
        Log.i("jjjjjj", "resultSelectOrg: " + organization.getName());
        JSONArray contacts = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("emptype", 2);
            obj.put("empid", organization.getID());
            obj.put("empname", organization.getName());
            contacts.put(obj);
            JSONObject callbackObj = new JSONObject();
            callbackObj.put("id", callbackId);
            contacts.put(callbackObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeJsCallback(contacts.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fregment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.wv_webview);
        progressBar = view.findViewById(R.id.myProgressBar);
        titleView = view.findViewById(R.id.view_webview_title);
        titleView = initTitleViews(titleView);

        // The back button starts hidden; onPageFinished shows it after the page moves away from
        // the start URL.
        titleBack.setVisibility(View.GONE);
        titleBack.setText(getString(R.string.im_titlebar_left_back));
        Drawable backDrawable;
        backDrawable = getResources().getDrawable(R.drawable.im_arrow_left);
        backDrawable = AppUtils.setDrawableBounds(backDrawable);
        titleBack.setCompoundDrawables(backDrawable, null, null, null);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back in page history while there is any; otherwise it closes the host
                // activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getActivity().finish();
                }
            }
        });

        loadWithToken();
    }

    /**
     * Back goes back in the page history first; false when there is none, so the host closes.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * A URL without "[token]" loads at once. Otherwise the token is fetched off the main thread
     * and the page loads afterwards, so setUrl must be called before the view is created.
     */
    public void loadWithToken() {
        if (TextUtils.isEmpty(url) || !url.contains("[token]")) {
            setupWebView();
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // String.replace swaps every "[token]" occurrence, e.g. "a?t=[token]" becomes
                    // "a?t=XYZ"; an empty token leaves the placeholder in place.
                    String token = AppUtils.fetchTokenId();
                    if (!TextUtils.isEmpty(token)) {
                        url = url.replace("[token]", token);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void o) {
                    super.onPostExecute(o);
                    // onPostExecute runs on the main thread, which WebView calls require.
                    setupWebView();
                }
            }.execute();
        }
    }

    /**
     * Returns quietly if the view was never created or has already been destroyed in onDestroy.
     */
    private void setupWebView() {
        if (webView == null) {
            return;
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 启用支持javascript
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置缓存方式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        // Pages may read file URLs, but pages loaded from file URLs get no cross-origin or
        // cross-file access.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Geolocation permission data goes to an app-private "database" directory.
        String dir = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a marker word to the user agent so pages can detect this host; the same word
        // names the bridge's image-preview function.
        webView.getSettings().setUserAgentString(userAgent + " dealImgByMobile");
        JsBridge bridge = new JsBridge();
        // Exposes JsBridge to the page as window.IMClient; only its @JavascriptInterface method,
        // function, is callable from JS.
        webView.addJavascriptInterface(bridge, "IMClient");

        // With no network, a bundled error page is shown instead, in Chinese or English according
        // to isChineseLocale.
        if (BAUtils.isNetworkAvailable(getContext())) {
            webView.loadUrl(url);
        } else {
            if (isChineseLocale(getContext())) {
                webView.loadUrl("file:///android_asset/bigant_error.html");
            } else {
                webView.loadUrl("file:///android_asset/bigant_error_en.html");
            }
        }
        webView.setDownloadListener(this);
        webView.setWebChromeClient(new CustomChromeClient(getContext()));
        // Long-pressing an image opens the save dialog with the image URL from the hit test.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    showImageActionDialog(result.getExtra());
                }
                // Returning true consumes every long press, including non-image ones, so the
                // WebView's default long-press handling never runs.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("WebFragment", "onPageStarted: " + url);
                // The progress bar appears only when the fragment is visible and the IM manager
                // reports online.
                if (!hidden && BAIMManager.getInstance().isOnline()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WebFragment", "onPageStarted: " + url);
                if (url.startsWith("wtai://wp/mc;")) {
                    Uri uri = Uri.parse(url.replace("wtai://wp/mc;", "tel:"));
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + url.substring("sms:".length())));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The back button appears only after navigating to a page other than the start
                // URL, and only if no load error has been recorded.
                if (!url.equals(WebFragment.this.url) && TextUtils.isEmpty(errorDescription)) {
                    titleBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String
                    description, String failingUrl) {
                // Recording the description keeps the back button hidden afterwards; the error
                // page replaces the content and the title falls back to the application string.
                errorDescription = description;
                if (isChineseLocale(getContext())) {
                    webView.loadUrl("file:///android_asset/bigant_error.html");
                } else {
                    webView.loadUrl("file:///android_asset/bigant_error_en.html");
                }
                titleBack.setVisibility(View.GONE);
                titleName.setText(getResources().getString(R.string.im_navigation_application));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

        });
    }

    public void setKeepOnBack(boolean keepOnBack) {
        this.keepOnBack = keepOnBack;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    private class JsBridge {

        // 可被JS调用的方法
        @JavascriptInterface
        public void function(String params) {
            Log.i(logTag, "JavascriptInterface function: " + params);
            try {
                // Expected request shape:
                // {"fun":"getUserInfo","params":["id1"],"callback":"onInfo"}. A missing key throws
                // and the request is dropped by the catch below.
                JSONTokener jsonTokener = new JSONTokener(params);
                JSONObject functionInfo = (JSONObject) jsonTokener.nextValue();
                String function = functionInfo.getString("fun");
                JSONArray arguments = functionInfo.getJSONArray("params");
                jsCallback = functionInfo.getString("callback");
                // Unknown function names are ignored without answering the page.
                switch (function) {
                    case "getUserInfo":
                        getAccountInfo(arguments);
                        break;
                    case "closeWindow":
                        finishWithResult(arguments);
                        break;
                    case "openInNewWindow":
                        openWebActivity(arguments);
                        break;
                    case "selectContacts":
                        selectContacts(arguments);
                        break;
                    case "refreshWebview":
                        reloadPage();
                        break;
                    case "getLocation":
                        locate(arguments);
                        break;
                    case "selectDate":
                        pickDateTime(arguments);
                        break;
                    case "downloadFile":
                        startDownload(arguments);
                        break;
                    case "startAVMeeting": {
                        // Both meeting functions open the same list screen; the isMeeting flag
                        // picks meetings (true) or live broadcast (false).
                        Intent intent = new Intent(getActivity(), BAMeetingListActivity.class);
                        intent.putExtra("isMeeting", true);
                        startActivity(intent);
                    }
                    break;
                    case "liveBroadcast": {
                        Intent intent = new Intent(getActivity(), BAMeetingListActivity.class);
                        intent.putExtra("isMeeting", false);
                        startActivity(intent);
                    }
                    break;
                    // 图片预览
                    case "dealImgByMobile": {
                        Intent intent = new Intent(getActivity(), BAPhotoViewActivity.class);
                        intent.putExtra("webUrl", true);
                        // params[0] is the image URL array and params[1] the zero-based tapped
                        // index; the viewer expects a one-based page, so index 0 becomes page 1.
                        intent.putExtra("current_page", arguments.getInt(1) + 1);
                        ArrayList<String> srcImages = new ArrayList<>();
                        JSONArray images = arguments.getJSONArray(0);
                        for (int i = 0; i < images.length(); i++) {
                            srcImages.add(images.getString(i));
                        }
                        intent.putStringArrayListExtra("source_image", srcImages);
                        startActivity(intent);
                    }
                    break;
                    case "startHealthCenter": {
                        // Answers with the string "1" at once and starts nothing.
                        invokeJsCallback("1");
                    }
                    break;
                    case "setNavigationBar":
                        loadAppData(arguments);
                        break;
                    case "startGzh": {
                        Intent intent = new Intent(getActivity(), BAOfficialListActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case "startShareMenu":
                        if (shareCallback != null) {
                            // Only the first argument's shared_url field is forwarded to the share
                            // callback.
                            JSONObject shareInfo = arguments.getJSONObject(0);
                            String shareUrl = shareInfo.getString("shared_url");
                            shareCallback.onShare(shareUrl);
                        }
                        break;
                    case "getWalkValue": {
                        // Reads an int stored under "sendtemp" in the app's private preferences
                        // (default 0) and replies "N,1", e.g. "0,1".
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.bellelin.imm", Activity.MODE_PRIVATE);
                        int walks = sharedPreferences.getInt("sendtemp", 0);
                        invokeJsCallback(String.valueOf(walks) + ",1");
                    }
                    break;
                    case "popToRootWindow":
                        // Starts the main activity with isFirstLogin false.
                        Intent intent = new Intent(getContext(), BAMainActivity.class);
                        intent.putExtra("isFirstLogin", false);
                        startActivity(intent);
                        break;
                    case "showServiceAccDetail": {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // The first argument is a JSON string parsed by Gson into an article
                        // message; its account fields fill both the intent extras and a BAApp
                        // whose id and description are the account id prefixed with "gzh:".
                        BAOfficialArticleMsg articleMsg = gson.fromJson(arguments.getString(0),
                                BAOfficialArticleMsg.class);
                        Intent intent1 = new Intent(getContext(), BAOfficialDetailActivity.class);
                        intent1.putExtra("deptName", articleMsg.getDept_name());
                        intent1.putExtra("account_id", articleMsg.getAccount_id());
                        BAApp app = new BAApp();
                        app.setAppDesc("gzh:" + articleMsg.getAccount_id());
                        app.setAppId("gzh:" + articleMsg.getAccount_id());
                        app.setAppCategory(articleMsg.getAccount_intro());
                        app.setIconUrl(articleMsg.getAccount_icon());
                        app.setAppName(articleMsg.getAccount_name());
                        intent1.putExtra("BAApp", app);
                        getContext().startActivity(intent1);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Arguments: URL, file name, and content length as a string.
         */
        private void startDownload(JSONArray arguments) {
            try {
                String url = arguments.getString(0);
                String fileName = arguments.getString(1);
                // A non-numeric length throws NumberFormatException, which this catch does not
                // handle; it reaches the catch-all in function.
                long contentLength = Long.valueOf(arguments.getString(2));
                // With an empty userAgent, onDownloadStart uses the mimetype parameter as the file
                // name, so the page-supplied name is passed in that slot.
                onDownloadStart(url, "", "", fileName, contentLength);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The id is read first and separately so a missing id still lets the picker open.
         */
        private void pickDateTime(JSONArray arguments) {
            try {
                callbackId = arguments.getString(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String dateType = arguments.getString(0);
                BATimeSelector.FORMAT selectedFormat;
                // "0" picks time only, "1" date only, and any other value date and time.
                if (dateType.equalsIgnoreCase("0")) {
                    selectedFormat = BATimeSelector.FORMAT.TIME;
                } else if (dateType.equalsIgnoreCase("1")) {
                    selectedFormat = BATimeSelector.FORMAT.DATE;
                } else {
                    selectedFormat = BATimeSelector.FORMAT.DATE_TIME;
                }
                final BATimeSelector.FORMAT format = selectedFormat;
                // The selector allows 1900-01-01 00:00 through 2099-12-31 23:59; the chosen text
                // is parsed with the same format's pattern into epoch milliseconds and sent as
                // {"timestamp":ms,"id":callbackId}.
                BATimeSelector selector = new BATimeSelector(getActivity(), selectedFormat,
                        new BATimeSelector.OnDateSelectListener() {
                            @Override
                            public void onDateSelected(String selected) {
                                long timestamp = DateUtil.parseMillis(selected, format.pattern);
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("timestamp", timestamp);
                                    obj.put("id", callbackId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                invokeJsCallback(obj.toString());
                            }
                        }, BATimeSelector.parseDate("1900-01-01 00:00", BATimeSelector.FORMAT.DATE_TIME.pattern), BATimeSelector.
                        parseDate("2099-12-31 23:59", BATimeSelector.FORMAT.DATE_TIME.pattern));
                selector.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Marks a request pending before starting the client, so onLocationChanged delivers only
         * fixes that arrive while a page request is waiting.
         */
        private void locate(JSONArray arguments) {
            try {
                callbackId = arguments.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationPending = true;
            requestLocation();
        }

        /**
         * Replies with {"account","ssid","id"} taken from ImConfig.
         */
        private void getAccountInfo(JSONArray params) {
            try {
                callbackId = params.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject account = new JSONObject();
                account.put("account", ImConfig.getInstance().getAccount());
                account.put("ssid", ImConfig.getInstance().getSsid());
                account.put("id", callbackId);
                invokeJsCallback(account.toString());
                // Cleared so later results do not echo this request's id.
                callbackId = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reloads the start URL, with any token already substituted, rather than the current page;
         * it is posted to the UI thread because bridge calls arrive off it.
         */
        private void reloadPage() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        /**
         * Stores the first argument for getCloseResult, then finishes the host activity; a missing
         * argument leaves closeResult unchanged and still closes.
         */
        private void finishWithResult(JSONArray arguments) {
            try {
                closeResult = arguments.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getActivity().finish();
        }

        /**
         * 通过一个JSON消息体打开一个网页
         *
         * @param arguments 参数列表 1-网页地址 2-客户端标识符
         */
        private void openWebActivity(JSONArray arguments) {
            try {
                String newUrl = arguments.getString(0);
                Intent webIntent = new Intent(getActivity(), BAWebActivity.class);
                webIntent.putExtra("HomeUrl", newUrl);
                // Request code 2 routes the child window's close parameters back through
                // handleCloseResult.
                startActivityForResult(webIntent, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The id is stored after the child starts; the result only needs it later.
                callbackId = arguments.getString(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The page's arguments are not read; the picker always opens at company level allowing
         * both organizations and users, and answers through request code 1.
         */
        private void selectContacts(JSONArray arguments) {
            Intent orgIntent = new Intent(getActivity(), BAContactOrgListActivity.class);
            orgIntent.putExtra("contactID", "");
            orgIntent.putExtra("contactType", BAContact.ITEM_COMPANY);
            orgIntent.putExtra("selectMode", BAContact.SELECT_MODE_ORG_AND_USER);
            startActivityForResult(orgIntent, 1);
        }
    }

    /**
     * Builds the chooser popup once per client; cancelled stays true unless an option is chosen,
     * so closing the menu any other way answers the file request with null.
     */
    private class CustomChromeClient extends WebChromeClient {

        private TextView takePhotoItem;
        private TextView selectImageItem;
        private TextView cancelItem;
        private TextView selectFileItem;
        /**
         * True means the menu closed without a choice; options set it false just before
         * dismissing, and the dismiss listener resets it to true.
         */
        private boolean cancelled = true;

        public CustomChromeClient(Context parent) {
            imageMenu = new PopupMenuDialog(parent);
            View popupView = imageMenu.setContentLayout(R.layout.im_popup_menu_three_select_item);
            takePhotoItem = popupView.findViewById(R.id.tv_item_1);
            selectImageItem = popupView.findViewById(R.id.tv_item_2);
            selectFileItem = popupView.findViewById(R.id.tv_operation_item3);
            cancelItem = popupView.findViewById(R.id.tv_cancel_item);

            takePhotoItem.setTextColor(getResources().getColor(R.color.colorPopupItemEnable));
            selectImageItem.setTextColor(getResources().getColor(R.color.colorPopupItemEnable));
            selectFileItem.setTextColor(getResources().getColor(R.color.colorPopupItemEnable));
            cancelItem.setTextColor(getResources().getColor(R.color.colorPopupItemConfirm));

            // The file option and its divider are first shown and then the option is hidden again,
            // so the option ends hidden while its divider stays visible; onShowFileChooser decides
            // when to show it.
            selectFileItem.setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.iv_divider_3).setVisibility(View.VISIBLE);

            takePhotoItem.setText(R.string.im_text_take_photo);
            takePhotoItem.setTextSize(16);
            selectImageItem.setText(R.string.im_text_select_image);
            cancelItem.setText(R.string.im_text_cancel);
            selectFileItem.setText(R.string.im_text_select_file);
            selectFileItem.setVisibility(View.GONE);

            imageMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Without a choice, the pending callback gets null so the page's file input is
                    // released.
                    if (cancelled) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        } else if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                    }
                    cancelled = true;
                }
            });
            takePhotoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File imageFile;
                    try {
                        // Without camera permission it only requests it with code 0 and leaves the
                        // menu open; the user must tap again after granting.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(parent, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            WebFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                        } else {
                            Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            imageFile = AppUtils.createImageFile();
                            Uri imageUri = AppUtils.getUriForFile(getContext(), imageFile);
                            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(imageIntent, 3);
                            // The path is saved for handleCameraResult; cancelled is set false
                            // before dismissing so the dismiss listener does not cancel the
                            // request.
                            cameraFilePath = imageFile.getAbsolutePath();
                            cancelled = false;
                            imageMenu.dismiss();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            selectImageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests storage read permission with code 11 and opens the gallery picker
                    // only once granted; the menu is dismissed as a choice either way.
                    PermissionUtil.requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                            getString(R.string.im_read_file), 11, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    openGalleryPicker();
                                }
                            });
                    cancelled = false;
                    imageMenu.dismiss();
                }
            });
            selectFileItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        // Code 5 is handled by handleFileResult; if no app can handle the chooser,
                        // a toast is shown.
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.im_text_select_file)), 5);
                    } catch (ActivityNotFoundException ex) {
                        ToastUtils.showToastRes(R.string.im_can_not_find_file_manager);
                    }
                    cancelled = false;
                    imageMenu.dismiss();
                }
            });
            cancelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing with cancelled still true makes the listener answer null.
                    imageMenu.dismiss();
                }
            });
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grants geolocation to every requesting origin without remembering the decision
            // (retain false).
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 percent a page-loaded broadcast is sent instead of updating the bar;
            // onPageFinished hides the bar.
            if (newProgress == 100) {
                Intent intent = new Intent("com.bellelin.imm.loadingPageOK");
                getActivity().sendBroadcast(intent);
            } else {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Saved before the menu shows so any option or dismissal can answer it.
            WebFragment.this.filePathCallback = filePathCallback;
            if (Build.VERSION.SDK_INT >= 21) {
                // A capture request hides the gallery option, leaving camera and cancel.
                if (fileChooserParams.isCaptureEnabled()) {
                    selectImageItem.setVisibility(View.GONE);
                    imageMenu.show(getActivity());
                } else {
                    selectImageItem.setVisibility(View.VISIBLE);
                    // The file option appears only while showFileOption is false.
                    if (!showFileOption) {
                        selectFileItem.setVisibility(View.VISIBLE);
                    }
                    imageMenu.show(getActivity());
                }
            }
            // Returning true tells the WebView this class will answer the callback.
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    /**
     * Allows up to 9 images or videos with compression; the results come back under code 6.
     */
    private void openGalleryPicker() {
        PictureSelector.create(WebFragment.this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofAll())
                .isCompress(true)
                .maxSelectNum(9)
                .imageEngine(PictureImageLoader.getInstance())
                .forResult(6);
    }
    /**
     * Starts the location client from a background task; fixes arrive through onLocationChanged.
     */
    private void requestLocation() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                startLocation();
                return null;
            }
        }.execute();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onStop() {
        // Dismissing here fires the chooser dismiss listener, so a pending file request is
        // answered with null when the fragment stops.
        if (imageMenu != null) {
            imageMenu.dismiss();
        }
        if (spareMenu != null) {
            spareMenu.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is unregistered and the client stopped and destroyed, so no fix reaches a
        // destroyed fragment.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            BAAttach param = new BAAttach();
            // Empty userAgent means the name came from the bridge; otherwise it is guessed from
            // URL and headers. getName() strips any directory part, e.g. "a/b/x.pdf" becomes
            // "x.pdf".
            String fileName = new File(TextUtils.isEmpty(userAgent) ? mimetype
                    : URLUtil.guessFileName(url, contentDisposition, mimetype)).getName();
            // A bare ".." name is rejected, ending in the failure toast.
            if ("..".equals(fileName)) {
                throw new IllegalArgumentException(fileName);
            }
            param.setFileMd5(fileName);
            param.setAttachId("ID_APP");
            param.setFileSize(contentLength);
            String filePath = StoragePaths.downloadDir + fileName;
            param.setLocalPath(filePath);
            File localFile = new File(filePath);
            // Status 1 marks a file already present in the download directory, 0 one still to
            // fetch.
            if (localFile.exists()) {
                param.setStatus(1);
            } else {
                param.setStatus(0);
            }
            param.setRemoteUrl(url);
            Intent intent = new Intent(getContext(), BAAttachDetailActivity.class);
            intent.putExtra("attach", param);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToastRes(R.string.im_text_download_failed);
            e.printStackTrace();
        }
    }

    /**
     * Sends a result to the JS function named by jsCallback; returns if the fragment is detached,
     * and posts to the UI thread because callers include bridge and location threads.
     */
    public void invokeJsCallback(final String result) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String outcome = result;
                // An empty result calls the function with no argument. Otherwise it is quoted,
                // e.g. a'b becomes 'a\'b'; backslashes are doubled first so the added escapes are
                // not doubled again.
                if (TextUtils.isEmpty(outcome)) {
                    outcome = "";
                } else {
                    // escape so the value stays inside the single-quoted JS string literal
                    outcome = "'" + outcome.replace("\\", "\\\\").replace("'", "\\'") + "'";
                }
                // Only one call per stored name; with no pending name the result is dropped.
                if (!TextUtils.isEmpty(jsCallback)) {
                    webView.loadUrl("javascript:" + jsCallback + "(" + outcome + ")");
                    jsCallback = null;
                }
            }
        });
    }

    /**
     * 解析Activity传来的参数信息
     *
     * @param args 请求参数
     */
    private void loadAppData(JSONArray args) {
        // Parses the first argument with Gson into the bar settings; it runs on the UI thread
        // because it changes views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                try {
                    BAAppData data = gson.fromJson(args.getString(0), BAAppData.class);
                    if (data.isHidden()) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                    }
                    titleName.setText(data.getTitle());
                    try {
                        // A missing or unparsable color keeps the current background instead of
                        // aborting the rest of the setup.
                        titleView.setBackgroundColor(Color.parseColor(data.getBackgroundcolor()));
                    } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    setupNavigation(data);
                    setupRightMenu(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * No left items hides the back button. The first item becomes the back button and runs its
     * callback; a second item's name labels a close button.
     */
    private void setupNavigation(BAAppData appData) {
        List<BAAppItemData> leftMenu = appData.getLeftMenu();
        if (leftMenu == null || leftMenu.size() == 0) {
            titleBack.setVisibility(View.GONE);
            return;
        }
        setupLeftButton(leftMenu.get(0));
        if (leftMenu.size() > 1) {
            setupCloseButton(leftMenu.get(1).getName());
        }
    }

    /**
     * No items hides the right button, one item becomes a direct button, and two or more go behind
     * a popup menu.
     */
    private void setupRightMenu(BAAppData baAppData) {
        List<BAAppItemData> rightMenu = baAppData.getRightMenu();
        if (rightMenu == null || rightMenu.size() == 0) {
            titleRightFun1.setVisibility(View.GONE);
            return;
        }
        if (rightMenu.size() == 1) {
            titleRightFun1.setVisibility(View.VISIBLE);
            String icon = rightMenu.get(0).getIcon();
            // Without an icon the item's name is shown as text; the icon names "more_nav.png" and
            // "add_nav.png" map to built-in drawables, and any other icon to a default one.
            if (TextUtils.isEmpty(icon)) {
                titleRightFun1.setText(rightMenu.get(0).getName());
            } else if (icon.equalsIgnoreCase("more_nav.png")) {
                titleRightFun1.setCompoundDrawables(AppUtils.getScaledDrawable(getActivity(), R.drawable.im_official_menu), null, null, null);
            } else if (icon.equalsIgnoreCase("add_nav.png")) {
                titleRightFun1.setCompoundDrawables(AppUtils.getScaledDrawable(getActivity(), R.drawable.im_recent_menu_add_no), null, null, null);
            } else {
                titleRightFun1.setCompoundDrawables(AppUtils.getScaledDrawable(getActivity(), R.drawable.im_chat_title_user_info), null, null, null);
            }
            titleRightFun1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated fast taps are ignored so the JS callback is not fired twice.
                    if (ViewClickFilter.isFastClick(v))
                        return;
                    invokeMenuCallback(rightMenu.get(0));
                }
            });
            return;
        }
        showPopupMenuButton(rightMenu);
    }

    /**
     * Replaces the default history-back listener, so back now runs the page's callback instead of
     * navigating.
     */
    private void setupLeftButton(final BAAppItemData leftItem) {
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setText(leftItem.getName());
        Drawable backDrawable;
        backDrawable = getResources().getDrawable(R.drawable.im_arrow_left);
        backDrawable = AppUtils.setDrawableBounds(backDrawable);
        titleBack.setCompoundDrawables(backDrawable, null, null, null);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                invokeMenuCallback(leftItem);
            }
        });
    }

    /**
     * Closes the activity directly without calling the page.
     */
    private void setupCloseButton(String closeFunctionName) {
        titleLeftFun.setVisibility(View.VISIBLE);
        titleLeftFun.setText(closeFunctionName);
        titleLeftFun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFileOption = true;
                getActivity().finish();
            }
        });
    }

    private void showPopupMenuButton(final List<BAAppItemData> menuItems) {
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setCompoundDrawables(AppUtils.getScaledDrawable(getActivity(), R.drawable.im_official_menu), null, null, null);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v))
                    return;
                showPopupMenu(titleRightFun1, menuItems);
            }
        });
    }

    /**
     * Builds one row per item each time it opens, dims the window to 0.8 while shown, and restores
     * full opacity on dismiss.
     */
    private void showPopupMenu(View view, List<BAAppItemData> menuItems) {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.im_popup_menu_app_add_free, null);
        final LinearLayout groupLayout = popupView.findViewById(R.id.rootView);
        // The final true makes the popup focusable, so it takes key and outside-touch events while
        // open.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final BAAppItemData item : menuItems) {
            // showFileOption changes only when this menu opens, not when the bar is configured; a
            // null callback name throws here.
            if (item.getCallback().equals("panFileUpload")) {
                showFileOption = false;
            }
            View childView = LayoutInflater.from(getContext()).inflate(R.layout.im_popup_menu_app_add_free_item, null);
            TextView tvItem = childView.findViewById(R.id.tv_item);
            tvItem.setText(item.getName());
            groupLayout.addView(childView);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeMenuCallback(item);
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // A background drawable lets touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
        setWindowAlpha(0.8f);
    }

    /**
     * Sets the opacity of the whole activity window; 1.0 restores it.
     */
    public void setWindowAlpha(float alpha) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Calls the item's JS function with its callbackdata entries joined by commas without quoting,
     * so each entry is inserted as JS source, e.g. ["1","'a'"] gives cb(1,'a'); an empty list
     * gives cb().
     */
    public void invokeMenuCallback(final BAAppItemData appData) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> params = appData.getCallbackdata();
                StringBuffer result = new StringBuffer();
                int count = params.size();
                for (int i = 0; i < count; i++) {
                    result.append(params.get(i));
                    if (i != count - 1) {
                        result.append(",");
                    }
                }
                webView.loadUrl("javascript:" + appData.getCallback() + "(" + result.toString() + ")");
                // For closeWindow the activity finishes 500 ms later, giving the page's function
                // time to run, and is skipped if the fragment has detached.
                if ("closeWindow".equals(appData.getCallback())) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * 判断当前是否是中文环境
     *
     * @param context 当前上下文
     * @return 是中文返回true
     */
    public static boolean isChineseLocale(Context context) {
        // True when the language code ends with "zh", so a Chinese locale of any region selects
        // the Chinese error page.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }

    // 定位服务回调方法
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        JSONObject response = new JSONObject();
        double latitude = aMapLocation.getLatitude();
        double longitude = aMapLocation.getLongitude();
        float accuracy = aMapLocation.getAccuracy();
        String location = aMapLocation.getAddress();
        try {
            response.put("id", callbackId);
            // A non-zero error code sends 0 coordinates, an empty address and accuracy -1 so the
            // page can spot a failed fix.
            if (aMapLocation.getErrorCode() != 0) {
                response.put("latitude", 0);
                response.put("longitude", 0);
                response.put("address", "");
                response.put("accuracy", -1);
            } else {
                response.put("latitude", latitude);
                response.put("longitude", longitude);
                response.put("address", location);
                response.put("accuracy", accuracy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the first fix while a request is pending is delivered; the listener is then
        // unregistered and the flag cleared.
        synchronized (this) {
            if (locationPending) {
                locationClient.unRegisterLocationListener(this);
                invokeJsCallback(response.toString());
            }
            locationPending = false;
        }
    }

    /**
     * Creates the client and option lazily, applying the option once; the listener is set again on
     * each request because delivery unregisters it.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setNeedAddress(true);
            // Single-shot high-accuracy location that waits for the latest fix, with address
            // lookup and mock locations disabled.
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            locationOption.setWifiActiveScan(true);
            locationOption.setMockEnable(false);
            locationOption.setInterval(2000);
            locationClient.setLocationOption(locationOption);
        }
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    /**
     * Host-supplied receiver for URLs the page asks to share.
     */
    public interface ShareCallback {
        void onShare(String url);
    }

    /**
     * Bottom-sheet dialog with save and cancel actions for the long-pressed image URL.
     */
    private void showImageActionDialog(final String extra) {
        // 弹出对话框
        final Dialog phoneDialog = new Dialog(getContext(), R.style.MyDialogStyle);
        View inflate = View.inflate(getContext(), R.layout.dialog_photo_view_action, null);
        phoneDialog.setContentView(inflate);
        Window dialogWindow = phoneDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.Animations_BottomPush);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneDialog.show();
        // 保存图片
        inflate.findViewById(R.id.tv_save_photo).setOnClickListener(v -> savePhoto(extra, phoneDialog, v));
        // 取消和关闭按钮
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
            }
        });
    }

    /**
     * Starts the save and closes the dialog at once; completion is reported through notifySaved.
     */
    private void savePhoto(final String imageUrl, final Dialog dialog, View v) {
        ImageSaver.saveImage(imageUrl, outputPath -> notifySaved(outputPath));
        dialog.dismiss();
    }

    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String filePath = (String) msg.obj;
            String[] fileBody = filePath.split("/");
            String fileName = fileBody[fileBody.length - 1];

            Context context = WebFragment.this.getContext();

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + filePath);
            intent.setData(uri);
            context.getApplicationContext().sendBroadcast(intent);
            ToastUtils.showToast(getString(com.bellelin.imm.R.string.im_text_save_ok));
        }
    };

    /**
     * Routes the saved path through saveHandler so the broadcast and toast run on the handler's
     * thread rather than the save callback's.
     */
    private void notifySaved(String outputPath) {
        Message msg = Message.obtain();
        msg.obj = outputPath;
        saveHandler.sendMessage(msg);
    }
}
