/*
 * Shows one service account's article history as a paged list below a header entry built from
 * intent extras, and opens a tapped article in BAOfficialWebActivity. The articles list is shared
 * by the adapter and getHistoryData. getHistoryData's background task fetches a page of blocks and
 * then, on the main thread, flattens each block's articles into that list. The page and hasMore
 * fields steer paging: pull-to-refresh restarts at page 1, load-more fetches only while hasMore
 * holds, and a short page appends an empty end entry.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAOfficialArticleHistory;
import com.bellelin.imm.ui.widget.DividerItemDecoration;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class BAOfficialHistoryActivity extends BABaseActivity {

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean> adapter;
    private Context context;
    /**
     * Backing list for the adapter. Index 0 is always the header entry, fetched articles follow
     * it, and once hasMore is false a single empty end-of-history entry comes last.
     */
    private List<BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean> articles;
    /**
     * True until a page returns a block count other than five. It decides whether load-more sends
     * a request and whether the last row is drawn as the end marker.
     */
    private boolean hasMore;
    /**
     * Next server page to request, counted from 1. It is advanced after each successful response
     * and reset to 1 on pull-to-refresh; a failed request leaves it unchanged, so the next attempt
     * asks for the same page.
     */
    private int page = 1;
    private String officialName;
    private String accountId;
    private SmartRefreshLayout refreshLayout;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_official_history);
        context = this;
        // The order matters: initData creates the adapter through setupAdapter, and initListeners
        // then attaches the item click listener to that adapter, so swapping the two calls would
        // reach a null adapter.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        View v = findViewById(R.id.official_history_title);
        initTitleBar(v);
        titleName.setText(getIntent().getStringExtra("officialName"));

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setEnableRefresh(true);
        // With auto load-more on, the layout asks for the next page as the list nears its end,
        // which lands in the load-more listener set in initListeners.
        refreshLayout.setEnableAutoLoadMore(true);
    }

    private void initData() {
        articles = new ArrayList<>();
        hasMore = true;

        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountId");
        officialName = intent.getStringExtra("officialName");
        String officialPhoto = intent.getStringExtra("officialPhoto");
        String officialDesc = intent.getStringExtra("officialDesc");
        // the first list entry is the account header
        BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean headArticle = new BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean();
        // The header reuses the article bean: title holds the account name, cover holds its photo
        // URL, and intro holds its description, which is Base64-decoded here so convert can show
        // it as is.
        headArticle.setArticle_title(officialName);
        headArticle.setArticle_cover(officialPhoto);
        headArticle.setArticle_intro(AppUtils.decodeBase64(officialDesc));
        articles.add(headArticle);

        startTime = System.currentTimeMillis() / 1000;
        getLoadingDialog().setMessage(getString(R.string.im_official_dialog_loading));
        // The dialog is dismissed in getHistoryData's onPostExecute once any response, empty or
        // not, arrives.
        getLoadingDialog().show();
        // The request runs in the background and its result is handled on the main thread after
        // onCreate returns, by which time setupAdapter below has built the adapter.
        getHistoryData();
        setupAdapter();
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restarting at page 1 makes the response handler drop every entry after the
                // header, including any end marker, and set hasMore back to true.
                page = 1;
                getHistoryData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // After the last page hasMore is false, so no request is sent and the footer only
                // shows that there is no more data.
                if (hasMore) {
                    getHistoryData();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        adapter.setOnItemClickListener(this::openArticle);
    }

    private void openArticle(View v, int position) {
        // Position 0 is the header entry and not an article, so clicks on it open nothing. The
        // upper bound also rejects positions beyond the current list and the end-of-history entry.
        if (position > 0 && position < adapter.getItemCount() - (hasMore ? 0 : 1)) {
            // Example for the bound above: the header, three articles and the end entry give a
            // count of 5 with hasMore false, so only positions 1 to 3 open an article.
            BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean clickArticle = adapter.getItem(position);
            //获取block_id
            String blockId = clickArticle.getBlock_id();
            //获取article_id
            String articleId = clickArticle.getArticle_id();
            // The detail URL carries the account, article and block ids plus the fields from
            // HttpUtils.buildAuthParams. The block id is present only because getHistoryData
            // copied it onto the article from its block.
            String url = "[webserver]/index.php/ServiceAccount/ServiceAccClient/getArticleDetail".replace("[webserver]", ImConfig.getInstance().getWebServer());
            String params = "?account_id=" + accountId + "&article_id=" + articleId + "&block_id=" + blockId + "&module=appliance";
            url = url + params + HttpUtils.buildAuthParams();

            // Title, intro and cover are passed along for sharing from the web screen; the intro
            // goes as received from the server, and BAOfficialWebActivity Base64-decodes it when
            // it sends a share.
            Intent intent = new Intent(this, BAOfficialWebActivity.class);
            intent.putExtra("HomeUrl", url);
            intent.putExtra("Title", officialName);
            intent.putExtra("articleTitle", clickArticle.getArticle_title());
            intent.putExtra("articleDesc", clickArticle.getArticle_intro());
            intent.putExtra("articleIcon", clickArticle.getArticle_cover());
            startActivity(intent);
        }
    }


    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is added only when the view has none yet, so a repeated setupAdapter call
        // does not stack a second divider.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, 2, getResources().getColor(R.color.colorCollectionBackground)));
        }
        adapter = new BaseRecyclerAdapter<BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean>(R.layout.im_official_history_item, articles, context) {
            @Override
            public void convert(RecyclerViewHolder holder, BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean t, int position) {
                RelativeLayout rlHistoryItem = (RelativeLayout) holder.getView(R.id.rl_official_history_item);
                LinearLayout llHeadItem = (LinearLayout) holder.getView(R.id.ll_official_head_item);
                TextView historyEnd = (TextView) holder.getView(R.id.official_history_end);

                // Three row kinds share one layout and are told apart by position: after the final
                // page the last row is the end marker, row 0 is the header, and every other row is
                // an article. The position != 0 test keeps row 0 drawn as the header.
                if (!hasMore && position == adapter.getItemCount() - 1 && position != 0) {
                    historyEnd.setText("-------------- " + getString(R.string.im_no_data) + " --------------");
                    historyEnd.setVisibility(View.VISIBLE);
                    rlHistoryItem.setVisibility(View.GONE);
                    llHeadItem.setVisibility(View.GONE);
                } else if (position == 0) {
                    TextView officialTokenName = (TextView) holder.getView(R.id.official_history_name);
                    ImageView officialTokenPhoto = (ImageView) holder.getView(R.id.official_history_photo);
                    TextView officialTokenDesc = (TextView) holder.getView(R.id.official_history_desc);
                    officialTokenDesc.setText(t.getArticle_intro());
                    officialTokenName.setText(t.getArticle_title());
                    t.getArticle_cover().replace("[webserver]", ImConfig.getInstance().getWebServer());
                    // Any [webserver] token in the cover URL is replaced with the configured
                    // server before Glide loads the image as a circle, showing a default image
                    // while loading and another image on failure.
                    Glide.with(officialTokenPhoto).load(t.getArticle_cover().replace("[webserver]", ImConfig.getInstance().getWebServer())).error(R.drawable.im_image_load_failed).placeholder(R.drawable.im_image_default).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(officialTokenPhoto);
                    historyEnd.setVisibility(View.GONE);
                    rlHistoryItem.setVisibility(View.GONE);
                    llHeadItem.setVisibility(View.VISIBLE);
                } else {
                    ImageView itemImg = (ImageView) holder.getView(R.id.official_history_item_img);
                    TextView itemText = (TextView) holder.getView(R.id.official_article_history_text);
                    TextView itemDate = (TextView) holder.getView(R.id.official_history_date);
                    itemText.setText(t.getArticle_title());
                    // publish_time is a string of seconds copied from the block and is scaled to
                    // milliseconds, so "1600000000" becomes 1600000000000; a missing value formats
                    // time 0 instead.
                    itemDate.setText(DateUtil.formatMillis(t.getPublish_time() != null ? Long.parseLong(t.getPublish_time()) * 1000 : 0, "yyyy-MM-dd"));
                    historyEnd.setVisibility(View.GONE);
                    rlHistoryItem.setVisibility(View.VISIBLE);
                    llHeadItem.setVisibility(View.GONE);
                    itemDate.setVisibility(View.VISIBLE);
                    Glide.with(itemImg).load(t.getArticle_cover().replace("[webserver]", ImConfig.getInstance().getWebServer())).error(R.drawable.im_image_load_failed).placeholder(R.drawable.im_image_default).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(itemImg);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Ends whichever spinner is running, marking it as failed. Every error path in getHistoryData
     * calls this so the refresh layout is not left spinning.
     */
    private void stopLoadingIndicators() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        }
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
        }
    }

    public void getHistoryData() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url = "[webserver]/index.php/ServiceAccount/ServiceAccApi/getServiceAccHistoryArticleList";
                url = url.replace("[webserver]", ImConfig.getInstance().getWebServer());
                // Each page holds up to five blocks, so the handler below treats any block count
                // other than 5 as the last page.
                String params = "account_id=" + accountId + "&module=appliance&pager=" + page + "&pager_size=5";
                params = params + HttpUtils.buildAuthParams();
                return HttpUtils.httpGet(url, params);
            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);

                // An empty response leaves the list, page and hasMore as they were and only
                // reports the failure.
                if (TextUtils.isEmpty(data)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    getLoadingDialog().dismiss();
                    stopLoadingIndicators();
                    return;
                }
                getLoadingDialog().dismiss();
                Gson gson = new Gson();
                BAOfficialArticleHistory history;
                // A malformed body becomes null and takes the same path as a response whose data
                // or block list is missing.
                try {
                    history = gson.fromJson(data, BAOfficialArticleHistory.class);
                } catch (JsonParseException e) {
                    history = null;
                }
                if (history == null || history.getData() == null || history.getData().getBlock_list() == null) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    stopLoadingIndicators();
                    return;
                }
                if (page == 1) {
                    // a reload from the first page replaces everything after the header entry
                    articles.subList(1, articles.size()).clear();
                    hasMore = true;
                    refreshLayout.setNoMoreData(false);
                }
                // The page counter is advanced before the blocks are added, so after the first
                // page it reads 2, which the last-page check below relies on.
                page++;
                List<BAOfficialArticleHistory.DataBean.BlockListBean> blocks = history.getData().getBlock_list();
                int size = blocks.size();
                for (int i = 0; i < size; i++) {
                    List<BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean> articleList = blocks.get(i).getArticle_list();
                    int numItems = articleList.size();
                    for (int j = 0; j < numItems; j++) {
                        BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean article = articleList.get(j);
                        // Each article takes its publish time and block id from its enclosing
                        // block, because convert and openArticle read both from the article.
                        article.setPublish_time(blocks.get(i).getPublish_time());
                        article.setBlock_id(blocks.get(i).getBlock_id());
                        articles.add(article);
                    }
                }
                // fewer blocks than the page size means this was the last page
                if (size != 5) {
                    // A value of 2 means this response was page 1, so the refresh that asked for
                    // it ends with the no-more-data state.
                    if (page == 2) {
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    hasMore = false;
                } else if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore();
                }
                // An empty bean serves as the end-of-history entry: convert draws it as the
                // marker, and openArticle's bound keeps it from opening.
                BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean blockListBean = new BAOfficialArticleHistory.DataBean.BlockListBean.ArticleListBean();
                if (!hasMore) {
                    articles.add(blockListBean);
                }
                if (adapter != null) {
                    // The articles list changed in place above and is handed to the adapter again
                    // so the new rows are shown.
                    adapter.setData(articles);
                }
                // Ends a pull-to-refresh that is still running once the new rows are in place.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

            }
        }.execute();
    }
}
