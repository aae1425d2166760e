/*
 * Shows the service accounts the server returns in one list, split into a followed group and an
 * unfollowed group, each under a title row. Every onResume calls loadData, which resets the shared
 * lists, starts getOfficialData in the background and attaches a fresh adapter through
 * showOfficials. When the response arrives, onPostExecute sorts the accounts into the groups and
 * passes the combined rows to that adapter. Tapping a non-title row opens the detail screen with
 * the account converted by toBaApp. The follow icon on an unfollowed row calls followOfficial,
 * which reloads the whole list on success.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAOfficial;
import com.bellelin.imm.ui.widget.DividerItemDecoration;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BAOfficialAllListActivity extends BABaseActivity {
    private RecyclerView officialList;
    /**
     * Rows bound to the adapter: a placeholder bean at index 0 for the followed title, then the
     * followed accounts, then, only when any exist, a second placeholder for the unfollowed title
     * and the unfollowed accounts.
     */
    private List<BAOfficial.DataBean> officialRows;
    private Context context;
    private BaseRecyclerAdapter adapter;
    /**
     * Both the binder and the click handler use followedList.size() to locate the second title
     * row, so it must match the rows last passed to the adapter.
     */
    private ArrayList<BAOfficial.DataBean> followedList;
    private ArrayList<BAOfficial.DataBean> unfollowedList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_official_list);
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is fetched again after coming back from
        // the detail screen, where the follow state may have changed.
        loadData();
    }

    private void initViews() {
        initTitleBar(findViewById(R.id.official_list_title));
        officialList = findViewById(R.id.im_official_list);
        titleName.setText(getString(R.string.im_official));
    }

    /**
     * All three lists are recreated before each fetch, so nothing from an earlier load carries
     * over. getOfficialData only starts a background task. showOfficials then builds
     * the adapter on the main thread. onPostExecute cannot run before this method returns, so the
     * adapter exists by the time setData is called.
     */
    private void loadData() {
        officialRows = new ArrayList<>();
        followedList = new ArrayList<>();
        unfollowedList = new ArrayList<>();
        getLoadingDialog().setMessage(getString(R.string.im_official_dialog_loading));
        getLoadingDialog().show();
        getOfficialData();
        showOfficials();
    }

    private void initItemClick() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Skips the title rows. With 2 followed and 3 unfollowed accounts the rows are
                // [title, f1, f2, title, u1, u2, u3], so positions 0 and 3 are ignored; with no
                // unfollowed accounts, size()+1 lies past the end and only position 0 is excluded.
                if (position !=0 && position != followedList.size()+1) {
                    BAOfficial.DataBean bean = (BAOfficial.DataBean) adapter.getItem(position);
                    Intent intent = new Intent(BAOfficialAllListActivity.this, BAOfficialDetailActivity.class);
                    // The detail screen reads these three extras; when deptName or account_id is
                    // empty there, it parses the BAApp's extra data instead.
                    intent.putExtra("BAApp", toBaApp(bean));
                    intent.putExtra("deptName", bean.getDept_name());
                    intent.putExtra("account_id",bean.getAccount_id());
                    startActivity(intent);
                }
            }
        });
    }

    public void getOfficialData() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The [webserver] token is replaced with the configured server address, and the
                // output of buildAuthParams is appended to the query string unchanged.
                String appURL = "[webserver]/index.php/ServiceAccount/ServiceAccApi/getServiceAccList";
                String appParams = "module=appliance";
                appURL = appURL.replace("[webserver]", ImConfig.getInstance().getWebServer());
                appParams = appParams + HttpUtils.buildAuthParams();
                return HttpUtils.httpGet(appURL, appParams);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An empty response, or one that dataOf cannot turn into a list, leaves the
                // previous rows in the adapter, shows the error toast and closes the loading
                // dialog.
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    getLoadingDialog().dismiss();
                    return;
                }
                List<BAOfficial.DataBean> msg = BAOfficial.dataOf(result);
                if (msg == null) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    getLoadingDialog().dismiss();
                    return;
                }
                followedList.clear();
                unfollowedList.clear();
                // Accounts whose is_follow is neither "1" nor "0" go into neither group and are
                // not shown.
                for (int i = 0; i < msg.size(); i++) {
                    //当是1默认已关注时，加到已关注分组
                    if ("1".equals(msg.get(i).getIs_follow())) {
                        followedList.add(msg.get(i));
                    } else if ("0".equals(msg.get(i).getIs_follow())) {
                        unfollowedList.add(msg.get(i));
                    }
                }
                if(officialRows.size() != 0) { officialRows.clear(); }
                // The placeholder bean only reserves the title row's position; convert does not
                // read its fields for title positions.
                officialRows.add(new BAOfficial.DataBean());
                officialRows.addAll(followedList);
                // The unfollowed title is added only when that group has entries, while the
                // followed title is always added, even when no account is followed.
                if(unfollowedList.size() > 0){
                    officialRows.add(new BAOfficial.DataBean());
                    officialRows.addAll(unfollowedList);
                }
                // setData replaces the rows of the adapter attached by showOfficials in the same
                // loadData call.
                adapter.setData(officialRows);
                getLoadingDialog().dismiss();
            }
        }.execute();
    }

    private void showOfficials() {
        officialList.setLayoutManager(new LinearLayoutManager(this));
        // showOfficials runs on every load, so the divider is added only the first time to keep
        // decorations from stacking.
        if (officialList.getItemDecorationCount() <= 0) {
            officialList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, 2, getResources().getColor(R.color.colorCollectionBackground)));
        }
        // A new adapter is attached on each load. The click listener is set afterwards in
        // initItemClick because it binds to this adapter instance.
        officialList.setAdapter(adapter = new BaseRecyclerAdapter<BAOfficial.DataBean>(R.layout.im_official_list_item, officialRows, context) {
            @Override
            public void convert(RecyclerViewHolder viewHolder, final BAOfficial.DataBean bean, int position) {
                // Title rows hide the account layout and show only the tab text: position 0 gets
                // the followed heading, position followedList.size()+1 the unfollowed one.
                if(position==0 || position == (followedList.size()+1)){//显示title
                    String tv = (position==0) ? "已关注" : "未关注";
                    TextView mType = viewHolder.getView(R.id.official_list_item_tab);
                    RelativeLayout mlay = viewHolder.getView(R.id.rl_official_list_item);
                    mType.setText(tv);
                    mType.setVisibility(View.VISIBLE);
                    mlay.setVisibility(View.GONE);
                }else{
                    ImageView photo = viewHolder.getView(R.id.official_list_item_img);
                    final ImageView cancel = viewHolder.getView(R.id.official_list_img);
                    final TextView name = viewHolder.getView(R.id.official_list_text);
                    viewHolder.setVisible(R.id.official_list_item_tab, false).setVisible(R.id.rl_official_list_item, true);
                    // Rows reaching this branch come from the two groups, so is_follow is "1" or
                    // "0"; the follow icon is hidden for followed accounts and so acts only on
                    // unfollowed rows.
                    if (bean.getIs_follow().equalsIgnoreCase("1")) {
                        cancel.setVisibility(View.GONE);
                    } else {
                        cancel.setVisibility(View.VISIBLE);
                    }
                    name.setText(bean.getAccount_name());
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToast("11111");
                            followOfficial(bean.getAccount_id());
                        }
                    });
                    ((RequestBuilder) ((RequestBuilder) Glide.with(photo).load(bean.getAccount_icon().replace("[webserver]", ImConfig.getInstance().getWebServer()))
                            .error(R.drawable.im_image_load_failed)).placeholder(R.drawable.im_image_default))
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(photo);

                }
            }
        });
        initItemClick();
    }

    /**
     * Maps a list entry to the BAApp the detail screen expects: appId and appDesc both become
     * "gzh:" plus the account id, e.g. account 42 gives "gzh:42". The intro travels in
     * appCategory, which the detail screen Base64-decodes for display.
     */
    private BAApp toBaApp(BAOfficial.DataBean bean) {
        BAApp app = new BAApp();
        app.setAppDesc("gzh:" + bean.getAccount_id());
        app.setAppId("gzh:" + bean.getAccount_id());
        app.setIconUrl(bean.getAccount_icon());
        app.setAppName(bean.getAccount_name());
        app.setAppCategory(bean.getAccount_intro());
        return app;
    }

    /**
     * Always sends is_follow=1, since it is reached only from unfollowed rows; on a success status
     * the whole list is reloaded so the account moves into the followed group.
     */
    private void followOfficial(final String account_id) {
        getLoadingDialog().show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String appURL = "[webserver]/index.php/ServiceAccount/ServiceAccApi/setServiceAccFollowStatus";
                String appParams = "account_id=[account_id]&is_follow=[is_follow]&module=appliance";
                appURL = appURL.replace("[webserver]", ImConfig.getInstance().getWebServer());
                appParams = appParams.replace("[account_id]", account_id);
                appParams = appParams.replace("[is_follow]", "1");
                appParams = appParams + HttpUtils.buildAuthParams();
                return HttpUtils.httpPost(appURL, appParams);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                getLoadingDialog().dismiss();
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    return;
                }else{
                    // Takes the first character after status":" in the raw response text, e.g.
                    // {"status":"1"} gives "1"; any other value, including an empty one, leads to
                    // no further action.
                    String ret = extractValue(result, "status\":\"", 1, 0, 1);
                    if ("0".equals(ret)) {
                        ToastUtils.showToastRes(R.string.im_official_toast);
                    }else if ("1".equals(ret)) {
                        //刷新数据
                        ToastUtils.showToast("关注成功");
                        loadData();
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

        // split treats the delimiter as a regular expression; the delimiters passed in this file
        // contain no special characters, so they match literally.
        str = inp.split(this_delimiter);
        i = str.length;

        // Segment subid must exist and be longer than endPos. Splitting {"status":"1"} on
        // status":" gives a second segment 1"}, which is longer than one character, so
        // substring(0, 1) returns "1"; a segment of exactly one character still yields an empty
        // string.
        if (i <= subid) {
            return str_return;
        } else if (startPos <= endPos && str[subid].length() > endPos) {
            str_return = str[subid].substring(startPos, endPos);
        }

        return str_return;
    }
}
