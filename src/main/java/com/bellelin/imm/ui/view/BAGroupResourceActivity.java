/*
 * Shows the files shared in a group, fetched from the web server for the group id in the
 * "contactID" extra, and lets the user search them, open one, delete files they created and upload
 * new ones. loadResources runs the list request on a worker thread, sorts the result newest first
 * into resources and passes it on the UI thread to showResources. showResources makes that list
 * shownResources, and click and swipe-delete positions are looked up in shownResources. Typing in
 * the search bar filters resources into searchResults and shows those instead. Clearing the text,
 * closing the search bar, pulling to refresh and a successful delete or upload each call
 * loadResources again, while uploads go from openFilePicker to onActivityResult, which posts the
 * chosen file together with groupId.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAGroupResource;
import com.bellelin.imm.ui.adapter.GroupResourceAdapter;
import com.bellelin.imm.ui.search.SearchQueries;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BAGroupResourceActivity extends BABaseActivity {
    private BAClearEditText searchInput;
    private TextView cancelSearchText;
    private RelativeLayout searchBar;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyView;
    private SwipeRecyclerView recyclerView;
    private GroupResourceAdapter adapter;
    /**
     * Set by loadResources from the intent on every load, and sent with uploads by
     * onActivityResult, so it stays null until onCreate's first load has read the extra.
     */
    private String groupId=null;
    /**
     * Holds the last filter result; the filter always runs over resources, the full list, and
     * never over an earlier search result.
     */
    private ArrayList<BAGroupResource.DataBean.ListBean> searchResults;
    /**
     * Holds the full list from the last load, sorted newest first, or null when the response could
     * not be parsed. It is written on the loading thread and read on the UI thread.
     */
    private ArrayList<BAGroupResource.DataBean.ListBean> resources;
    /**
     * Holds the list the adapter currently shows; item click and swipe-delete positions are looked
     * up here, so it must be replaced together with the adapter data, as showResources does.
     */
    private ArrayList<BAGroupResource.DataBean.ListBean> shownResources;
    /**
     * Request code passed to startActivityForResult in openFilePicker and matched again in
     * onActivityResult.
     */
    public static final int SEND_NORMAL_FILE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_group_resource);
        initTitleBar(findViewById(R.id.view_group_resource_title));
        emptyView = (RelativeLayout) findViewById(R.id.view_group_resource_empty);
        cancelSearchText = (TextView) findViewById(R.id.tv_search_esc);
        // titleLayout is inherited; here it holds the tappable bar that opens the search input.
        titleLayout = (LinearLayout) findViewById(R.id.view_search_bar);
        searchInput = (BAClearEditText) findViewById(R.id.et_search_name);
        searchBar = (RelativeLayout) findViewById(R.id.rl_search);

        // titleName and titleRightFun1 are inherited title bar views, used after initTitleBar; the
        // right-hand button becomes the upload button.
        titleName.setText(R.string.im_group_resource);
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setText(R.string.im_text_upload_file);
        getLoadingDialog().hideLoading();
        getLoadingDialog().hideLoading();
        // Must run before initListeners, which attaches listeners to the
        // refreshLayout and adapter created here.
        initRecyclerView();
        initListeners();
        initUploadButton();
        loadResources();
    }
    //设置上传文件按钮的点击事件
    private void initUploadButton() {
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(ViewClickFilter.isFastClick(v)){
                    return;
                }
                //禁止发送文件
                if((ImConfig.getInstance().getMsgAce() & 1)!= 0){
                    ToastUtils.showToastRes(R.string.im_forbid_send_file);
                    return;
                }
                // checkOnline shows its own toast when offline, so this only returns.
                if(!checkOnline()){
                    return;
                }
                // The picker opens only from onGranted, that is, once the storage permission is
                // held.
                PermissionUtil.requestPermission(BAGroupResourceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openFilePicker();
                            }
                        });
            }
        });
    }

    //设置搜索框、下拉刷新和列表的监听事件
    private void initListeners() {
        titleLayout.setOnClickListener(v -> openSearchBar(v));
        cancelSearchText.setOnClickListener(v -> closeSearchBar(v));
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query fetches the full list from the server again instead of reusing
                // resources.
                if(searchInput.getText().toString().isEmpty()){
                    loadResources();
                } else {
                    // The full list is filtered again on each change, so deleting characters
                    // widens the result again.
                    searchResults = SearchQueries.filterFiles(s.toString(), resources);
                    showResources(searchResults);
                    // updateEmptyView decides from resources, the full list, so a search with no
                    // matches keeps the list area visible and does not switch to the empty page.
                    updateEmptyView();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadResources();
            }
        });

        //设置点击事件
        adapter.setItemClickListener((view,position)->openAttachDetail(view,position));
    }
    //打开搜索框
    private void openSearchBar(View view) {
        // Pull-to-refresh is turned off while searching, so a refresh cannot replace the filtered
        // list with the full one; closeSearchBar turns it back on.
        refreshLayout.setEnableRefresh(false);
        titleLayout.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        // The input is made focusable and given focus first, because the soft keyboard is shown
        // only for a view that has focus.
        searchInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchInput, 0);
    }
    //关闭搜索框
    private void closeSearchBar(View view) {
        refreshLayout.setEnableRefresh(true);
        titleLayout.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        // Clearing the text also fires the text watcher's empty-query branch.
        searchInput.setText("");
        hideSoftInput();
        loadResources();
    }
    /**
     * The clicked position is used as an index into the list currently shown.
     */
    private void openAttachDetail(View view, int position) {
        Intent intent = new Intent(BAGroupResourceActivity.this, BAAttachDetailActivity.class);
        // This lookup sits outside the try, so the position must be valid for shownResources.
        BAGroupResource.DataBean.ListBean resource = shownResources.get(position);
        try {
            BAAttach attach = new BAAttach();
            attach.setName(resource.getFile_name());//文件名
            // The attachment gets a fixed ID string and carries the download address in remoteUrl.
            attach.setAttachId("ID_APP");//对应待下载文件网址ID
            attach.setFileSize(Long.valueOf(resource.getFile_size()));//文件大小
            // The local path is the download directory plus the file name sent by the server, so a
            // name such as "../x" could point outside it; isInsideFolder rejects that before the
            // path is used.
            String filePath=StoragePaths.downloadDir + resource.getFile_name();
            if (!isInsideFolder(StoragePaths.downloadDir, filePath)) {
                ToastUtils.showToastRes(R.string.im_text_download_failed);
                return;
            }
            attach.setLocalPath(filePath);//存在路径
            // Status is 1 when a file of that name is already in the download directory, otherwise
            // 0.
            if ((new File(filePath)).exists()){
                attach.setStatus(1);//是否下载
            }else {
                attach.setStatus(0);//是否下载
            }
            attach.setRemoteUrl(resource.getUrl_address());//路径
            intent.putExtra("attach", attach);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToastRes(R.string.im_text_download_failed);
            e.printStackTrace();
        }
    }
    /**
     * Both paths are resolved with getCanonicalPath, which removes ".." parts and follows symbolic
     * links, before the prefix check. For example, base "/d/dl" with path "/d/dl/../a.txt" gives
     * "/d/a.txt", which does not start with "/d/dl/", so the result is false. Adding the separator
     * keeps "/d/dl2/a.txt" from matching "/d/dl", and an IOException is thrown if a path cannot be
     * resolved.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
    //隐藏软键盘
    protected void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    //加载最新的组群资源文件
    private void loadResources(){
        Intent intent = getIntent();
        if (intent != null){
            // The group id is read from the intent again on each load; with no "contactID" extra,
            // or an empty one, nothing is requested and the list is left as it is.
            groupId = intent.getStringExtra("contactID");
            if(groupId ==null || groupId.isEmpty()){
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread because httpPost waits on the network; the body
                    // carries the auth parameters and the group id.
                    String json = HttpUtils.httpPost(ImConfig.getInstance().getWebServer() + "/api/pan/list_by_group.html", HttpUtils.buildAuthParams() +"&group_id="+ groupId);
                    try {
                        BAGroupResource rescousList = new Gson().fromJson(json, BAGroupResource.class);
                        resources = (ArrayList<BAGroupResource.DataBean.ListBean>) rescousList.getData().getList();
                        // Sorts newest first by negating the ascending compareTo of create_time;
                        // for example, times 1, 3 and 2 come out as 3, 2, 1.
                        Collections.sort(resources, new Comparator<BAGroupResource.DataBean.ListBean>(){
                            @Override
                            public int compare(BAGroupResource.DataBean.ListBean o1, BAGroupResource.DataBean.ListBean o2) {
                                return compareByCreateTime(o1, o2);
                            }
                            public int compareByCreateTime(BAGroupResource.DataBean.ListBean bean1, BAGroupResource.DataBean.ListBean bean2){
                                int ret = bean1.getCreate_time().compareTo(bean2.getCreate_time());//按createTime从小到大排序
                                return  -ret;//从大到小
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, including an unparsable response or a missing data part,
                        // leaves resources null, which updateEmptyView shows as the empty page.
                        resources = null;
                    }
                    // View updates must run on the UI thread; this step ends the pull-to-refresh
                    // animation and hides the loading dialog whether or not the load worked.
                    BAGroupResourceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            updateEmptyView();
                            getLoadingDialog().hideLoading();
                            showResources(resources);
                        }
                    });
                }
            }).start();
        }
    }
    //根据列表是否为空切换列表和空页面
    private void updateEmptyView() {
        // Null and an empty list are treated alike: the list is hidden and the empty page is
        // shown.
        if(resources == null || resources.size() == 0){
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    //初始化recycleview
    private void initRecyclerView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefresh);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.view_group_resource_list);
        refreshLayout.setEnableRefresh(true);
        // 侧拉删除
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(BAGroupResourceActivity.this);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.colorSwipeMenuDelete)));
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.recent_swipe_menu_normal_width));
                deleteItem.setText(R.string.im_text_delete);
                deleteItem.setTextSize(16);
                deleteItem.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // The swiped menu is closed first, so the row slides back into place whatever
                // happens next.
                menuBridge.closeMenu();
                BAGroupResource.DataBean.ListBean resource = shownResources.get(position);
                // Only the user who created the file may delete it; anyone else gets a toast and
                // no request is sent.
                if(ImConfig.getInstance().getUserId().equals(resource.getCreate_user_id())){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The delete request, keyed by file id, is sent off the UI thread; its
                            // JSON reply is parsed back on the UI thread.
                            String json = HttpUtils.httpPost(ImConfig.getInstance().getWebServer() + "/api/pan/del_file.html", HttpUtils.buildAuthParams() + "&file_id="+ resource.getFile_id());
                            BAGroupResourceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject object = new JSONObject(json);
                                        // A status of "1" means success, and the list is then
                                        // reloaded so the deleted entry disappears. A reply that
                                        // is not JSON or has no status ends in the catch and shows
                                        // the failure toast.
                                        if(object.getString("status").equals("1")){
                                            loadResources();
                                            ToastUtils.showToast(getString(R.string.delete_success));
                                        } else {
                                            ToastUtils.showToast(getString(R.string.delete_failed));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtils.showToast(getString(R.string.delete_failed));
                                    }

                                }
                            });
                        }
                    }).start();
                } else {
                    ToastUtils.showToast(getString(R.string.can_not_delete_group_resource));
                }
            }
        });

        // The adapter is created here so that initListeners can attach the item click listener to
        // it.
        adapter = new GroupResourceAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
    /**
     * Keeps shownResources and the adapter data on the same list object, so positions from clicks
     * and swipes match the rows on screen.
     */
    private void showResources(ArrayList<BAGroupResource.DataBean.ListBean> resources) {
        shownResources = resources;
        adapter.setResources(resources);
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断用户当前是否在线
     * @return true 用户在线; false 用户离线
     */
    protected boolean checkOnline() {
        // The user counts as online only when the device has a network and the IM manager reports
        // being online; otherwise a toast is shown and false is returned.
        boolean isUserOnline = false;
        if(BAUtils.isNetworkAvailable(this)){
            if(BAIMManager.getInstance().isOnline()){
                isUserOnline = true;
            }
        }
        if(!isUserOnline){
            ToastUtils.showToastRes(R.string.im_user_not_login_or_network_unavailable);
        }
        return isUserOnline;
    }

    private void openFilePicker() {
        // GET_CONTENT with any MIME type and CATEGORY_OPENABLE lists only content that can be
        // opened as a stream. The chosen file comes back to onActivityResult under
        // SEND_NORMAL_FILE, and a toast is shown if no app can handle the request.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.im_text_select_file)), SEND_NORMAL_FILE);
        } catch(ActivityNotFoundException e) {
            ToastUtils.showToastRes(R.string.im_can_not_find_file_manager);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SEND_NORMAL_FILE){
            // Any exception while resolving the path or starting the upload is caught by the outer
            // catch and only printed.
            try {
                String filePath = "";
                // FileUtils.getPathFromUri is used from API 19 (KitKat) on, and
                // getPathFromLegacyIntent below that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    filePath = FileUtils.getPathFromUri(this, data);
                } else {
                    filePath = FileUtils.getPathFromLegacyIntent(this, data);
                }

                if(filePath.isEmpty()){
                    ToastUtils.showToastRes(R.string.im_file_path_not_exist);
                    return;
                }
                HashMap<String, String> fileParams= new HashMap<>();
                // The upload's file parameter, under the key "file", holds the local path.
                fileParams.put("file", filePath);

                ProgressDialog progressDialog=new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(false);

                // The dialog cannot be cancelled, so it stays up until postMultipart returns and
                // the worker thread dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.im_text_uploading_progress));
                progressDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The group id set by loadResources is added to the parameters from
                        // AvatarLoader.buildRequestParams.
                        Map<String, String> param = AvatarLoader.buildRequestParams();
                        param.put("group_id", groupId);
                        String responseBody = HttpUtils.postMultipart(ImConfig.getInstance().getWebServer() + "/api/pan/upload_by_group.html", param, fileParams);
                        progressDialog.dismiss();
                        BAGroupResourceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(responseBody);
                                    if(object.getString("status").equals("1")){
                                        // value为"1"为上传成功
                                        ToastUtils.showToast(getString(R.string.im_text_upload_ok));
                                        //重新拉取一下群资源文件列表
                                        loadResources();
                                    } else {
                                        // On failure the server's err_msg is appended; a reply
                                        // that is not JSON, or has no err_msg, ends in the catch
                                        // and shows the plain failure text.
                                        ToastUtils.showToast(getString(R.string.im_text_upload_failed) + ":" + object.getString("err_msg"));
                                    }
                                } catch (JSONException e) {
                                    ToastUtils.showToast(getString(R.string.im_text_upload_failed));
                                }
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
