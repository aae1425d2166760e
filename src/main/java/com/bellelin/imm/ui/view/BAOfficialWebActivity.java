/*
 * Adds article sharing to the web view of BAWebActivity. When the page's WebFragment reports a
 * share with a URL, that URL is stored and a popup offers sending, copying, reloading or
 * cancelling. Sending starts BAContactOrgListActivity for a result. A successful pick shows the
 * loading dialog, and shareArticle posts the article title, description, icon and stored URL,
 * together with login fields, to the server. A toast then reports whether the send succeeded.
 */
package com.bellelin.imm.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAOfficialArticleShare;
import com.bellelin.imm.ui.fragment.WebFragment;
import com.bellelin.imm.ui.widget.PopupMenuDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class BAOfficialWebActivity extends BAWebActivity {
    public static final String KEY_OFFICIAL_WEB = "officialWeb";
    /**
     * Request code used both when starting the contact picker and when matching its result in
     * onActivityResult.
     */
    public static int KEY_OFFICIAL_RESULT;
    private String articleTitle;
    private String articleDesc;
    private String articleIcon;
    /**
     * URL from the latest share callback. The copy action and shareArticle both read it, and it is
     * set before the menu is shown.
     */
    private String shareUrl;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // These calls follow super.onCreate, so webFragment from BAWebActivity has to exist by
        // then for initShareCallback to register on it.
        readArticleExtras();
        initShareCallback();
    }

    private void readArticleExtras() {
        articleTitle = getIntent().getStringExtra("articleTitle");
        articleDesc = getIntent().getStringExtra("articleDesc");
        articleIcon = getIntent().getStringExtra("articleIcon");
    }

    private void initShareCallback() {
        webFragment.setShareCallback(new WebFragment.ShareCallback() {
            @Override
            public void onShare(String url) {
                shareUrl = url;
                showShareMenu();
            }
        });
    }

    private void showShareMenu() {
        PopupMenuDialog sharePopupMenu = new PopupMenuDialog(context);
        View childView = sharePopupMenu.setContentLayout(R.layout.im_popup_menu_share_select_item);
        TextView resOfficialSend = (TextView) childView.findViewById(R.id.official_web_right_send);
        TextView resOfficialCopy = (TextView) childView.findViewById(R.id.official_web_right_copy);
        TextView resOfficialRefresh = (TextView) childView.findViewById(R.id.official_web_right_refresh);
        TextView resPopupCancel = (TextView) childView.findViewById(R.id.tv_cancel_item);
        resPopupCancel.setTextSize(18);
        resPopupCancel.setText(R.string.im_text_cancel);
        resPopupCancel.setTextColor(context.getResources().getColor(R.color.colorPopupItemConfirm));
        resOfficialSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BAContactOrgListActivity.class);
                intent.putExtra(KEY_OFFICIAL_WEB, "shareWebUrl");
                // The picked recipient comes back in onActivityResult under the "selectResult"
                // extra.
                startActivityForResult(intent, KEY_OFFICIAL_RESULT);
                sharePopupMenu.dismiss();
            }
        });
        resOfficialCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePopupMenu.dismiss();
                ClipboardManager copyOrSearch = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored share URL as plain text with an empty label.
                copyOrSearch.setPrimaryClip(ClipData.newPlainText("", shareUrl));
                ToastUtils.showToastRes(R.string.im_toast_msg_copyremind);
            }
        });
        resOfficialRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page the fragment's WebView currently shows, which need not be
                // the shared URL.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //刷新页面
                        webFragment.getWebView().reload();
                    }
                });
                sharePopupMenu.dismiss();
            }
        });
        resPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupMenu.dismiss();
            }
        });
        sharePopupMenu.show(BAOfficialWebActivity.this);
    }

    private void shareArticle(String sndRec) {
        String url = "[webserver]/api/message/send_url.html";
        url = url.replace("[webserver]", ImConfig.getInstance().getWebServer());
        // The URL is copied into finalUrl because url is reassigned above, and the anonymous task
        // below can only capture effectively final locals.
        String finalUrl = url;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Map<String, String> params = new HashMap<>();
                params.put("sender", ImConfig.getInstance().getUserId());
                // The recipient is the selection string from the contact picker, passed on
                // unchanged.
                params.put("recver", sndRec);
                params.put("title", articleTitle);
                params.put("desc", AppUtils.decodeBase64(articleDesc));
                // Any [webserver] token in the icon is replaced with the configured server before
                // sending.
                params.put("icon", articleIcon.replace("[webserver]", ImConfig.getInstance().getWebServer()));
                params.put("target", shareUrl);
                params.put("target_type", "1");
                // addAuthParams writes the login fields into this same map before the multipart
                // POST.
                return HttpUtils.postMultipart(finalUrl, addAuthParams(params));
            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);

                // The dialog shown in onActivityResult is dismissed before any other check, so
                // every outcome clears it.
                getLoadingDialog().dismiss();
                if (TextUtils.isEmpty(data)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    return;
                }
                Gson gson = new Gson();
                BAOfficialArticleShare status = gson.fromJson(data, BAOfficialArticleShare.class);
                // Only a status of exactly "1" counts as sent; any other value shows the failure
                // toast.
                if ("1".equals(status.getStatus())) {
                    ToastUtils.showToastRes(R.string.im_text_send_success);
                } else {
                    ToastUtils.showToastRes(R.string.im_text_sent_failed);
                }

            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other result that is not OK, leaves the page as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == KEY_OFFICIAL_RESULT) {
            String sndRec = data.getStringExtra("selectResult");
            // An empty selection sends nothing and shows no dialog.
            if (!TextUtils.isEmpty(sndRec)) {
                getLoadingDialog().setMessage(getString(R.string.im_text_sending));
                getLoadingDialog().show();
                shareArticle(sndRec);
            }
        }
    }

    /**
     * Writes five login fields from BAIMManager's login info into the given map, replacing any
     * entries under the same keys. It returns that same map, not a copy.
     */
    private static Map<String, String> addAuthParams(Map<String, String> param) {
        String ssid = BAIMManager.getInstance().getLoginInfo().getSsid();
        String uid = BAIMManager.getInstance().getLoginInfo().getUserID();
        String uname = BAIMManager.getInstance().getLoginInfo().getUserName();
        String appId = BAIMManager.getInstance().getLoginInfo().getProperty("appid");

        String authen = BAIMManager.getInstance().getLoginInfo().getAuthToken();
        param.put("ssid", ssid);
        param.put("uid", uid);
        param.put("uname", uname);
        param.put("app_id", appId);
        param.put("authen", authen);
        return param;
    }

}
