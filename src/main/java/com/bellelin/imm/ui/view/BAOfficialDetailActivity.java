/*
 * Shows one service account's profile and lets the user follow it, unfollow it, open it, view its
 * message history or clear its stored messages. Account data comes from the intent, with a JSON
 * fallback in the BAApp extra. Every onResume runs check_whiteList, and only when the account is
 * not excluded does it chain into loadFollowStatus, which sets isFollowing and the bottom buttons.
 * No follow request is sent until that flag is set. The back button reports through the activity
 * result whether messages were cleared.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAOfficialArticleMsg;
import com.bellelin.imm.data.BAOfficialIsInWhite;
import com.bellelin.imm.ui.holder.ContactRowHolder;
import com.bellelin.imm.ui.widget.PopupMenuDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.ToastUtils;

public class BAOfficialDetailActivity extends BABaseActivity {
    private BAApp app;
    private ImageView photoView;
    private TextView nameView;
    private TextView introView;
    private TextView deptView;
    private View historyEntry;
    private Button btnPrimary;
    private Button btnSecondary;
    private LinearLayout historyLayout;
    private Context context;

    /**
     * Set once the menu clears this account's messages; the back button then returns RESULT_OK
     * instead of RESULT_CANCELED.
     */
    private boolean historyCleared = false;
    private String deptName;
    /**
     * Non-null only when initData fell back to the BAApp extra; initViews and the history click
     * then take the intro from it rather than from appCategory.
     */
    private BAOfficialArticleMsg articleMsg;
    private String isFollowFlag;
    private String accountId;
    /**
     * Stays null until loadFollowStatus gets a response. toggleFollow returns at once while it is
     * null, and the primary button and the menu treat null as not following.
     */
    private Boolean isFollowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_official_detail);
        context = this;
        initData();
        initViews();
        initListeners();
    }

    private void initData() {
        Intent intent = getIntent();
        app = intent.getParcelableExtra("BAApp");
        deptName = intent.getStringExtra("deptName");
        accountId = intent.getStringExtra("account_id");
        // Both deptName and accountId are replaced from the parsed extra when either one is
        // missing, so values from the intent are never mixed with values from the JSON.
        if(TextUtils.isEmpty(deptName) || TextUtils.isEmpty(accountId)){
            String gzhObjTmp = app.getAppExtra();
            Gson gson = new Gson();
            articleMsg = gson.fromJson(gzhObjTmp, BAOfficialArticleMsg.class);
            deptName = articleMsg.getDept_name();
            accountId = articleMsg.getAccount_id();
        }
    }

    private void initViews() {
        initTitleBar(findViewById(R.id.official_detail_title));
        photoView = findViewById(R.id.official_photo);
        nameView = findViewById(R.id.official_name);
        introView = findViewById(R.id.tv_official_introduction);
        deptView = findViewById(R.id.tv_official_depa);
        historyEntry = findViewById(R.id.view_official_msg_history);
        btnPrimary = findViewById(R.id.official_detail_btn1);
        btnSecondary = findViewById(R.id.official_detail_btn2);
        historyLayout = findViewById(R.id.ll_official_history);
        titleRightImage1.setImageResource(R.drawable.im_official_menu);
        titleRightImage1.setVisibility(View.VISIBLE);
        titleName.setText(app.getAppName());
        titleName.setVisibility(View.VISIBLE);
        nameView.setText(app.getAppName());
        if(articleMsg == null){
            // The intro is passed through AppUtils.decodeBase64 with a space appended; the list
            // screen puts account_intro into appCategory, so both branches decode the same kind of
            // value.
            introView.setText(AppUtils.decodeBase64(app.getAppCategory() + " "));
        }else{
            introView.setText(AppUtils.decodeBase64(articleMsg.getAccount_intro() + " "));
        }
        deptView.setText(deptName);
        ((RequestBuilder) ((RequestBuilder) Glide.with(photoView).load(app.getIconUrl().replace("[webserver]", ImConfig.getInstance().getWebServer()))
                .error(R.drawable.im_image_load_failed)).placeholder(R.drawable.im_image_default))
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(photoView);
    }

    private void initListeners() {
        titleRightImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the launching screen tell from the result code whether messages were
                // cleared here.
                if (historyCleared) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                onBackPressed();
            }
        });
        historyEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BAOfficialDetailActivity.this, BAOfficialHistoryActivity.class);
                intent.putExtra("accountId", accountId);
                intent.putExtra("officialPhoto", app.getIconUrl());
                intent.putExtra("officialName", app.getAppName());
                // The history screen gets the same intro source that initViews displays: the
                // parsed extra when present, otherwise appCategory.
                if(articleMsg == null){
                    intent.putExtra("officialDesc", app.getAppCategory());
                }else{
                    intent.putExtra("officialDesc", articleMsg.getAccount_intro());
                }
                startActivity(intent);
            }
        });
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While following, the primary button opens the account; otherwise it sends a
                // follow request through toggleFollow.
                if (isFollowing != null && isFollowing) {
                    Intent intent = new Intent(BAOfficialDetailActivity.this, BAOfficialActivity.class);
                    intent.putExtra("BAApp", app);
                    intent.putExtra("deptName", deptName);
                    intent.putExtra("account_id", accountId);
                    startActivity(intent);
                } else {
                    toggleFollow();
                }
            }
        });
        btnSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更改关注状态
                toggleFollow();
            }
        });
    }

    /**
     * Called only from loadFollowStatus after isFollowing has been assigned, so the unboxing here
     * does not meet null; the history section stays visible only for followed accounts.
     */
    private void initHistoryEntry() {
        ContactRowHolder contactRowHolder = new ContactRowHolder(historyEntry);
        contactRowHolder.name.setText(R.string.im_view_official_history);
        contactRowHolder.icon.setVisibility(View.VISIBLE);
        if (isFollowing) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    private void showMoreMenu() {
        // Expects at least three entries: index 0 for the first item, which is never shown, 1 for
        // clearing messages and 2 for unfollowing.
        String[] messageLongClickArray = context.getResources().getStringArray(R.array.im_official_array);
        final PopupMenuDialog menuDialog = new PopupMenuDialog(context);
        View menuView = menuDialog.setContentLayout(R.layout.im_popup_menu_four_select_item);
        TextView delete = menuView.findViewById(R.id.tv_operation_item0);
        delete.setTextSize(18);
        TextView empty = menuView.findViewById(R.id.tv_item_1);
        empty.setTextSize(18);
        TextView cancelButton = menuView.findViewById(R.id.tv_cancel_item);
        TextView cancelDelete = menuView.findViewById(R.id.tv_item_2);
        cancelDelete.setTextSize(18);
        cancelButton.setTextSize(18);
        delete.setText(messageLongClickArray[0]);
        delete.setTextColor(context.getResources().getColor(R.color.colorPopupItemEnable));
        delete.setVisibility(View.GONE);
        empty.setText(messageLongClickArray[1]);
        empty.setTextColor(context.getResources().getColor(R.color.colorPopupItemEnable));
        cancelDelete.setText(messageLongClickArray[2]);
        cancelDelete.setTextColor(context.getResources().getColor(R.color.colorPopupItemEnable));
        // Unfollow is offered only while following; it calls toggleFollow, which sends is_follow=0
        // in that state.
        if(isFollowing!=null && isFollowing) {
            cancelDelete.setVisibility(View.VISIBLE);
        }else{
            cancelDelete.setVisibility(View.GONE);
        }
        cancelButton.setText(R.string.im_text_cancel);
        cancelButton.setTextColor(context.getResources().getColor(R.color.colorPopupItemConfirm));

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //删除服务号消息即清空
                BADataHelper.deleteAppMsgs(context, app.getAppDesc());
                menuDialog.dismiss();
                historyCleared = true;
                ToastUtils.showToastRes(R.string.im_message_has_emptied);
            }
        });
        cancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow();
                menuDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });
        menuDialog.show((Activity) context);
    }

    private void toggleFollow() {
        if (isFollowing == null) {
            return;
        }
        getLoadingDialog().show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String appURL = "[webserver]/index.php/ServiceAccount/ServiceAccApi/setServiceAccFollowStatus";
                String appParams;
                appURL = appURL.replace("[webserver]", ImConfig.getInstance().getWebServer());
                // Requests the opposite of the current state: following sends 0, not following
                // sends 1.
                int followResult = isFollowing ? 0 : 1;//如果是true,设为未关注；如果是false,设为关注
                appParams = "account_id=[account_id]&is_follow=[is_follow]&module=appliance";
                appParams = appParams.replace("[account_id]", accountId);
                appParams = appParams.replace("[is_follow]", followResult + "");
                appParams = appParams + HttpUtils.buildAuthParams();
                return HttpUtils.httpPost(appURL, appParams);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                getLoadingDialog().dismiss();
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                }else{
                    // The first character after status":" decides the outcome, the same check the
                    // list screen uses.
                    String ret = extractValue(result, "status\":\"", 1, 0, 1);
                    if ("0".equals(ret)) {
                        ToastUtils.showToastRes(R.string.im_official_toast);
                    }else if ("1".equals(ret)) {
                        // The flag and the buttons change only on a "1" status, so a failed
                        // request leaves the screen as it was.
                        isFollowing = !isFollowing;
                        if (isFollowing) {
                            btnPrimary.setText(getString(R.string.im_official_in));
                            btnSecondary.setText(getString(R.string.im_official_btn_noattention));
                            btnSecondary.setVisibility(View.VISIBLE);
                            historyLayout.setVisibility(View.VISIBLE);
                        } else {
                            btnPrimary.setText(getString(R.string.im_official_btn_attention));
                            btnSecondary.setVisibility(View.GONE);
                            historyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 取需要的字符串
     *
     * @param inp              需要分割的字符串
     * @param subid            分割后取第几段
     * @param startPos         子字符串起始位
     * @param endPos           子字符串结束位
     * @param this_delimiter   字符串分隔符
     */
    private String extractValue(String inp, String this_delimiter, int subid, int startPos, int endPos) {

        String[] str = null;
        String str_return = "";
        int i = 0;

        if (TextUtils.isEmpty(inp)) return str_return;

        str = inp.split(this_delimiter);
        i = str.length;

        // Splitting {"is_follow":"1"} on is_follow":" gives a second segment 1"}; it is longer
        // than endPos 1, so substring(0, 1) returns "1", while a missing segment or a too-short
        // one returns an empty string.
        if (i <= subid) {
            return str_return;
        } else if (startPos <= endPos && str[subid].length() > endPos) {
            str_return = str[subid].substring(startPos, endPos);
        }

        return str_return;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the white-list and follow state are read again after returning
        // from another screen.
        check_whiteList();
    }

    /**
     * 检查是否是白名单,加载可视化
     */
    private void check_whiteList() {
        getLoadingDialog().setMessage(getString(R.string.im_official_dialog_loading));
        getLoadingDialog().show();
        //白名单
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String appURL = "[webserver]/index.php/ServiceAccount/ServiceAccApi/getServiceAccWhiteStatus";
                String appParams = "account_id=[account_id]&module=appliance";
                appURL = appURL.replace("[webserver]", ImConfig.getInstance().getWebServer());
                appParams = appParams.replace("[account_id]", accountId);
                appParams = appParams + HttpUtils.buildAuthParams();
                return HttpUtils.httpGet(appURL, appParams);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                getLoadingDialog().dismiss();
                String is_white_flag = "";
                Gson gson = new Gson();
                BAOfficialIsInWhite msg = null;
                try {
                    // A malformed response is caught and leaves msg null, so is_white_flag stays
                    // empty.
                    msg = gson.fromJson(result, BAOfficialIsInWhite.class);
                } catch (JsonSyntaxException e) {
                    msg = null;
                }
                if(msg != null && msg.getData() != null){
                    is_white_flag = msg.getData().getIs_white();
                }
                // Only a non-empty flag other than "1" hides the history section and both buttons;
                // an empty flag, as after a failed request, is treated like "1" and goes on to
                // load the follow state.
                if(!TextUtils.isEmpty(is_white_flag) && !is_white_flag.equals("1")){
                    //隐藏可视化 隐藏底部按钮
                    historyLayout.setVisibility(View.GONE);
                    btnPrimary.setVisibility(View.GONE);
                    btnSecondary.setVisibility(View.GONE);
                }else {
                    // The history section and the secondary button are made visible here and
                    // hidden again later if the account turns out not to be followed.
                    historyLayout.setVisibility(View.VISIBLE);
                    btnPrimary.setVisibility(View.VISIBLE);
                    btnSecondary.setVisibility(View.VISIBLE);
                    // The follow request starts only after the white-list request completes; the
                    // loading dialog just dismissed is shown again there.
                    loadFollowStatus();
                }
            }
        }.execute();
    }

    /**
     * 查询是否关注
     */
    private void loadFollowStatus() {
        getLoadingDialog().setMessage(getString(R.string.im_official_dialog_loading));
        getLoadingDialog().show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String appURL = "[webserver]/index.php/ServiceAccount/ServiceAccApi/getServiceAccFollowStatus";
                String appParams = "account_id=[account_id]&module=appliance";
                appURL = appURL.replace("[webserver]", ImConfig.getInstance().getWebServer());
                appParams = appParams.replace("[account_id]", accountId);
                appParams = appParams + HttpUtils.buildAuthParams();
                return HttpUtils.httpGet(appURL, appParams);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // On an empty response isFollowing keeps its earlier value, which is still null on
                // the first load, so follow requests stay disabled.
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    getLoadingDialog().dismiss();
                    return;
                }
                // Reset first, so any flag other than "1", including an empty extraction, counts
                // as not following.
                isFollowing = false;
                if (!TextUtils.isEmpty(result)) {
                    isFollowFlag = extractValue(result, "is_follow\":\"", 1, 0, 1);
                    if ("0".equals(isFollowFlag)) { //未关注
                        isFollowing = false;
                    }else if ("1".equals(isFollowFlag)) {  //已关注
                        isFollowing = true;
                    }
                }
                //动态改变底部按钮
                if (isFollowing) {
                    btnPrimary.setText(getString(R.string.im_official_in));
                    btnSecondary.setText(getString(R.string.im_official_btn_noattention));
                    btnSecondary.setVisibility(View.VISIBLE);
                } else {
                    btnPrimary.setText(getString(R.string.im_official_btn_attention));
                    btnSecondary.setVisibility(View.GONE);
                }
                getLoadingDialog().dismiss();
                // Runs last so it sees the isFollowing value just set and can hide the history
                // section shown by check_whiteList.
                initHistoryEntry();
            }
        }.execute();
    }
}
