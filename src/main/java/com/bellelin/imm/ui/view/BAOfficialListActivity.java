/*
 * Lists the service accounts the user follows, and lets the user open one of them or go to the
 * screen listing all accounts. Every onResume recreates both lists and the adapter, shows the
 * loading dialog and starts getOfficialData, whose background task fetches all accounts. On the
 * main thread the result is filtered down to accounts whose is_follow equals "1", and that subset
 * goes to the adapter. Tapping a row opens BAOfficialDetailActivity with a BAApp built from that
 * account.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAOfficial;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.bellelin.imm.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BAOfficialListActivity extends BABaseActivity {
    private RecyclerView recyclerView;
    /**
     * Every account from the last successful response; followedOfficials holds the subset that is
     * shown.
     */
    private List<BAOfficial.DataBean> allOfficials;
    ArrayList<BAOfficial.DataBean> followedOfficials;
    private Context context;
    private BaseRecyclerAdapter<BAOfficial.DataBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_official_list);
        context = this;
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here means the list reflects the server's state each time the screen returns
        // to the foreground, not only when it is first created.
        initData();
    }

    private void initViews() {
        View v = findViewById(R.id.official_list_title);
        initTitleBar(v);
        recyclerView = findViewById(R.id.im_official_list);
        titleName.setText(getString(R.string.im_official_self));
        // setCompoundDrawables draws at the drawable's current bounds rather than its intrinsic
        // size, so the bounds of the drawable returned here fix the size of the icon.
        Drawable d = AppUtils.getScaledDrawable(context, R.drawable.im_recent_menu_add_no);
        titleRightFun1.setCompoundDrawables(d, null, null, null);
        titleRightFun1.setVisibility(View.VISIBLE);
    }

    private void initData() {
        allOfficials = new ArrayList<>();
        followedOfficials = new ArrayList<>();
        getLoadingDialog().setMessage(getString(R.string.im_official_dialog_loading));
        getLoadingDialog().show();
        // The request runs in the background and its result is handled on the main thread after
        // initData returns, by which time setupAdapter has built the adapter that onPostExecute
        // fills.
        getOfficialData();
        setupAdapter();
    }

    private void initListeners() {
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ViewClickFilter reports as too fast are ignored, so a quick double tap
                // does not open the all-accounts screen twice.
                if (ViewClickFilter.isFastClick(view)) {
                    return;
                }
                Intent intent = new Intent(BAOfficialListActivity.this, BAOfficialAllListActivity.class);
                startActivity(intent);
            }
        });
    }

    public void getOfficialData() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url = "[webserver]/index.php/ServiceAccount/ServiceAccApi/getServiceAccList";
                url = url.replace("[webserver]", ImConfig.getInstance().getWebServer());
                String params = "module=appliance";
                params = params + HttpUtils.buildAuthParams();
                return HttpUtils.httpGet(url, params);
            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);

                // On an empty response, or one that BAOfficial.dataOf cannot turn into a list, the
                // adapter created in initData keeps its empty list and only a toast appears.
                if (TextUtils.isEmpty(data)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    getLoadingDialog().dismiss();
                    return;
                }
                List<BAOfficial.DataBean> officials = BAOfficial.dataOf(data);
                if (officials == null) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    getLoadingDialog().dismiss();
                    return;
                }
                allOfficials = officials;
                followedOfficials = new ArrayList<>();
                for (BAOfficial.DataBean offcialFollowed : allOfficials) {
                    // Only an is_follow value of exactly "1" counts as followed; any other value,
                    // including null, leaves the account out.
                    if ("1".equals(offcialFollowed.getIs_follow())) {
                        followedOfficials.add(offcialFollowed);
                    }
                }
                // The adapter was built on the list from initData, and a new filtered list was
                // created above, so that new list has to be passed in explicitly.
                adapter.setData(followedOfficials);
                getLoadingDialog().dismiss();
            }
        }.execute();
    }

    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, 2, getResources().getColor(R.color.colorCollectionBackground)));
        }
        adapter = new BaseRecyclerAdapter<BAOfficial.DataBean>(R.layout.im_official_list_item, followedOfficials, context) {
            @Override
            public void convert(RecyclerViewHolder holder, BAOfficial.DataBean t, int position) {
                ImageView itemImg = (ImageView) holder.getView(R.id.official_list_item_img);
                TextView itemText = (TextView) holder.getView(R.id.official_list_text);
                itemText.setText(t.getAccount_name());
                // Any [webserver] token in the icon URL is replaced with the configured server
                // before the image is loaded as a circle.
                Glide.with(itemImg).load(t.getAccount_icon().replace("[webserver]", ImConfig.getInstance().getWebServer())).error(R.drawable.im_image_load_failed).placeholder(R.drawable.im_image_default).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(itemImg);
            }
        };
        recyclerView.setAdapter(adapter);
        // the adapter is recreated on every resume, so the click listener is attached here
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tapped account supplies three extras for the detail screen: a BAApp, the
                // department name and the account id.
                BAOfficial.DataBean official = adapter.getItem(position);
                Intent intentOfficialDetail = new Intent(BAOfficialListActivity.this, BAOfficialDetailActivity.class);
                intentOfficialDetail.putExtra("BAApp", buildAppFromOfficial(official));
                intentOfficialDetail.putExtra("deptName", official.getDept_name());
                intentOfficialDetail.putExtra("account_id", official.getAccount_id());
                startActivity(intentOfficialDetail);
            }
        });
    }

    private BAApp buildAppFromOfficial(BAOfficial.DataBean official) {
        BAApp app = new BAApp();
        // The app id and the description both use a "gzh:" prefix, so account id 42 gives
        // "gzh:42"; the account intro goes into the category field.
        app.setAppDesc("gzh:" + official.getAccount_id());
        app.setAppId("gzh:" + official.getAccount_id());
        app.setIconUrl(official.getAccount_icon());
        app.setAppName(official.getAccount_name());
        app.setAppCategory(official.getAccount_intro());
        return app;
    }
}
