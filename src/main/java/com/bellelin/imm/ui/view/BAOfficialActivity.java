/*
 * Shows the message feed of one official account inside the chat module. Stored messages for the
 * app are parsed into article cards, a bottom menu of up to three entries is fetched from the web
 * server, and taps open articles or menu links in BAOfficialWebActivity. onCreate runs a fixed
 * sequence: read intent extras and stored messages, bind views, build the list and start the menu
 * request, wire taps, then register the broadcast receiver. The lists messages and articles share
 * indexes, so the adapter reads a card's time and id from messages at the same position, and new
 * messages from the broadcast are appended to both lists together.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAOfficialArticleMsg;
import com.bellelin.imm.data.BAOfficialMenuList;
import com.bellelin.imm.ui.holder.OfficialArticleHolder;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class BAOfficialActivity extends BABaseActivity {

    /**
     * Request code for the detail screen; onActivityResult only refreshes the list when a result
     * comes back with this code and RESULT_OK.
     */
    public static final int REQUEST_FROM_DETAIL = 100;

    /**
     * Extra keys passed with each article to BAOfficialWebActivity, alongside the plain "HomeUrl"
     * and "Title" keys.
     */
    public static final String INTENT_KEY_ARTICLE_TITLE = "articleTitle";

    public static final String INTENT_KEY_ARTICLE_DESC = "articleDesc";

    public static final String INTENT_KEY_ARTICLE_ICON = "articleIcon";

    private Context context;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView articleList;

    private TextView firstMenuView;

    private TextView secondMenuView;

    private TextView thirdMenuView;

    /**
     * Parallel to articles: index i of each list belongs to the same card, so both lists must only
     * ever grow or shrink together.
     */
    private List<BANormalMsg> messages;
    private List<BAOfficialArticleMsg> articles;

    private ImageView dividerImage;
    private LinearLayout featuresLayout;

    private BaseRecyclerAdapter<BAOfficialArticleMsg> articleAdapter;
    private BaseRecyclerAdapter<BAOfficialMenuList.DataBean.MenuListBean.SubMenuListBean> subMenuAdapter;

    private BAApp app;
    private String deptName;
    private String accountId;

    /**
     * Inflated article views reused across binds, keyed by message id followed by the article's
     * index in that message, e.g. id "abc" and index 2 give "abc2".
     */
    private LruCache<String, OfficialArticleHolder> viewCache;
    /**
     * Stays null until the menu request succeeds and parses with a non-null menu list; the menu
     * click handlers return early while it is null.
     */
    private BAOfficialMenuList menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.im_activity_official);

        // initData must run before initViews, which reads the app name from the intent data.
        // loadArticles needs the views for the list and menu, and the receiver is registered last
        // because it calls articleAdapter, which loadArticles creates.
        context = BAOfficialActivity.this;
        initData();
        initViews();
        loadArticles();
        bindListeners();
        this.registerMessageReceiver();
    }

    private void initData() {
        messages = new ArrayList<>();
        articles = new ArrayList<>();
        Intent intent = getIntent();
        // The "BAApp" extra is required: its description selects the stored messages here and
        // later supplies the account id for the menu request.
        app = intent.getParcelableExtra("BAApp");
        deptName = intent.getStringExtra("deptName");
        accountId = intent.getStringExtra("account_id");


        messages = BADataHelper.getNormalMsgsByAppCode(this, app.getAppDesc());

        // LruCache's default sizeOf counts each entry as 1, so this value caps the number of
        // cached views, not bytes. For example a 256 MB heap gives 262144 KB, and 262144 / 12 =
        // 21845 entries.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 缓存条目上限取最大内存（KB）的1/12
        int cacheSize = maxMemory / 12;
        viewCache = new LruCache<>(cacheSize);
        // The dialog stays up until the menu request finishes; showMenu dismisses it on both the
        // empty and the non-empty response.
        getLoadingDialog().setMessage(getString(R.string.im_official_dialog_loading));
        getLoadingDialog().show();
    }

    private void loadArticles() {
        // Messages whose body does not parse into an article are dropped from both lists, so
        // messages and articles keep the same length and order.
        List<BANormalMsg> kept = new ArrayList<>();
        for (BANormalMsg message : messages) {
            // The article JSON is carried inside the message body's app XML, in the field read
            // back as the app description.
            String data = HttpUtils.parseAppXml(message.getBody()).getAppDesc();
            Gson gson = new Gson();
            BAOfficialArticleMsg articleMsg = gson.fromJson(data, BAOfficialArticleMsg.class);
            if (articleMsg != null) {
                articles.add(articleMsg);
                kept.add(message);
            }
        }
        messages = kept;

        // The list is built from stored messages right away, before the menu request, so cards
        // show while the menu is still loading.
        setupArticleList();

        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs on a worker thread; onPostExecute then hands the response to showMenu on
                // the main thread, where touching views is allowed.
                return loadMenuList(params);
            }

            @Override
            protected void onPostExecute(String s) {
                showMenu(s);
            }

            protected String loadMenuList(Void... params) {
                Logger.log("数据：" + app.getAppDesc());
                String url = "[webserver]/index.php/ServiceAccount/ServiceAccApi/getServiceAccMenuList"
                        .replace("[webserver]", ImConfig.getInstance().getWebServer());
                // The account id is the part of the app description after the "gzh:" marker, e.g.
                // "gzh:42" yields "42".
                String body = "account_id=[account_id]&module=appliance"
                        .replace("[account_id]", app.getAppDesc().split("gzh:")[1]);
                body += HttpUtils.buildAuthParams();
                return HttpUtils.httpGet(url, body);
            }

            protected void showMenu(String s) {
                super.onPostExecute(s);
                // An empty response means the request returned nothing; the toast reports it and
                // the menu stays in its layout defaults with menuList null.
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    getLoadingDialog().dismiss();
                    return;
                }
                getLoadingDialog().dismiss();
                Gson gson = new Gson();
                // Malformed JSON is treated the same as a response missing data or menu_list:
                // menuList is left null so menu taps do nothing.
                try {
                    menuList = gson.fromJson(s, BAOfficialMenuList.class);
                } catch (JsonParseException e) {
                    menuList = null;
                }
                if (menuList == null || menuList.getData() == null || menuList.getData().getMenu_list() == null) {
                    menuList = null;
                    ToastUtils.showToastRes(R.string.im_official_toast);
                    return;
                }
                // Only the first three entries get a slot. With 0 the whole menu bar and its
                // divider are hidden; with 1 or 2 the unused slots are hidden. Any count of 3 or
                // more fills all three slots and makes the second and third visible again.
                int menuNum = menuList.getData().getMenu_list().size();
                if (menuNum == 0) {
                    featuresLayout.setVisibility(View.GONE);
                    dividerImage.setVisibility(View.GONE);
                } else if (menuNum == 2) {
                    firstMenuView.setText(menuList.getData().getMenu_list().get(0).getMenu_name());
                    secondMenuView.setText(menuList.getData().getMenu_list().get(1).getMenu_name());
                    thirdMenuView.setVisibility(View.GONE);
                } else if (menuNum == 1) {
                    firstMenuView.setText(menuList.getData().getMenu_list().get(0).getMenu_name());
                    secondMenuView.setVisibility(View.GONE);
                    thirdMenuView.setVisibility(View.GONE);
                } else {
                    firstMenuView.setText(menuList.getData().getMenu_list().get(0).getMenu_name());
                    secondMenuView.setText(menuList.getData().getMenu_list().get(1).getMenu_name());
                    thirdMenuView.setText(menuList.getData().getMenu_list().get(2).getMenu_name());
                    secondMenuView.setVisibility(View.VISIBLE);
                    thirdMenuView.setVisibility(View.VISIBLE);
                }
            }

        }.execute();
    }

    /**
     * Each list row holds every article of one message: a single article gets a large card, and
     * several get a stacked card with a headline on top and smaller rows below.
     */
    private void setupArticleList() {
        articleAdapter = new BaseRecyclerAdapter<BAOfficialArticleMsg>(R.layout.im_official_article_list, articles, context) {
            @Override
            public void convert(RecyclerViewHolder holder, final BAOfficialArticleMsg item, final int position) {
                final LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_official_article_list);
                TextView tvTime = (TextView) holder.getView(R.id.official_article_time);
                // Uses messages at the same position as the article, which relies on the two lists
                // staying aligned. The header shows formatTime's output, while each article shows
                // the date alone.
                String formatTime = DateUtil.formatTime(messages.get(position).getDate(true));
                String time = DateUtil.formatMillis(messages.get(position).getDate(true), "yyyy-MM-dd");

                tvTime.setText(formatTime);

                // Rows are recycled, so the previous row's article views are removed before this
                // message's views are added.
                layout.removeAllViews();
                List<BAOfficialArticleMsg.ArticleListBean> articleList = item.getArticle_list();
                int size = articleList.size();
                if (size == 1) {
                    final BAOfficialArticleMsg.ArticleListBean single = articleList.get(0);
                    String content = single.getArticle_content();
                    String id = messages.get(position).getId();
                    // The layout is chosen only when no cached view exists: an empty
                    // article_content gives the title card with image and intro, and any content
                    // gives the full text card.
                    OfficialArticleHolder view = viewCache.get(id + 0);
                    if (view == null) {
                        if (TextUtils.isEmpty(content)) {
                            view = OfficialArticleHolder.create(context, R.layout.im_official_article_single_title);
                        } else {
                            view = OfficialArticleHolder.create(context, R.layout.im_official_article_all_text);
                        }
                        viewCache.put(id + 0, view);
                    }
                    if (TextUtils.isEmpty(content)) {
                        String cover = single.getArticle_cover();
                        // Cover URLs carry a "[webserver]" placeholder that is swapped for the
                        // configured server before Glide loads them.
                        Glide
                                .with(view.image)
                                .load(cover.replace("[webserver]", ImConfig.getInstance().getWebServer()))
                                .into(view.image);
                        view.title.setText(single.getArticle_title());
                        // The intro arrives Base64 encoded and is decoded for display, while the
                        // intent below passes the intro as received.
                        String decode = AppUtils.decodeBase64(single.getArticle_intro());
                        view.info.setText(decode);
                        view.time.setText(time);
                        view.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String account_id = item.getAccount_id();
                                String block_id = item.getBlock_id();
                                // The detail URL is the getArticleDetail endpoint plus a query of
                                // account, article, block and module, with the auth parameters
                                // appended last.
                                String body = "?account_id=" + account_id + "&article_id=" + single.getArticle_id() + "&block_id=" + block_id + "&module=appliance";
                                String url = "[webserver]/index.php/ServiceAccount/ServiceAccClient/getArticleDetail"
                                        .replace("[webserver]", ImConfig.getInstance().getWebServer());
                                url += body;
                                url += HttpUtils.buildAuthParams();
                                Intent intent = new Intent(BAOfficialActivity.this, BAOfficialWebActivity.class);
                                intent.putExtra("HomeUrl", url);
                                intent.putExtra("Title", app.getAppName());
                                intent.putExtra(INTENT_KEY_ARTICLE_TITLE, single.getArticle_title());
                                intent.putExtra(INTENT_KEY_ARTICLE_DESC, single.getArticle_intro());
                                intent.putExtra(INTENT_KEY_ARTICLE_ICON, single.getArticle_cover());
                                startActivity(intent);
                            }
                        });
                    } else {
                        view.atTitle.setText(single.getArticle_title());
                        view.atTime.setText(time);
                        // The content is Base64 encoded HTML; the wrapping div sets word-break so
                        // long unbroken text wraps inside the WebView instead of widening it.
                        String html = "<div style=\"word-break:break-all\">" + AppUtils.decodeBase64(single.getArticle_content()) + "</div>";
                        view.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        final String original_link = single.getOriginal_link();
                        // The divider line and the link text are shown, and the card opens the
                        // link, only when the article has an original link.
                        if (TextUtils.isEmpty(original_link)) {
                            view.line.setVisibility(View.GONE);
                            view.text.setVisibility(View.GONE);
                        } else {
                            view.line.setVisibility(View.VISIBLE);
                            view.text.setVisibility(View.VISIBLE);
                            view.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openWebPage(original_link, single.getArticle_title());
                                }
                            });
                        }

                    }

                    // A cached view may still sit in another row's container, and a View can have
                    // only one parent, so addView would throw without this. It clears every child
                    // of that old container, which that row rebuilds on its next bind.
                    ViewGroup parent = (ViewGroup) view.rootView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    layout.addView(view.rootView);
                } else {
                    // Each article gets its own cached view, keyed by message id plus index i, all
                    // inflated from the same item layout.
                    for (int i = 0; i < size; i++) {
                        String id = messages.get(position).getId();
                        OfficialArticleHolder view = viewCache.get(id + i);
                        if (view == null) {
                            view = OfficialArticleHolder.create(context, R.layout.im_official_article_item);
                            viewCache.put(id + i, view);
                        }

                        String cover = articleList.get(i).getArticle_cover();
                        // The first article shows the header layout with a large image and title,
                        // and the rest show the compact layout, so one layout serves both roles.
                        if (i == 0) {
                            view.headLayout.setVisibility(View.VISIBLE);
                            view.itemLayout.setVisibility(View.GONE);
                            Glide
                                    .with(view.bigImage)
                                    .load(cover.replace("[webserver]", ImConfig.getInstance().getWebServer()))
                                    .into(view.bigImage);
                            view.bigImageText.setText(articleList.get(i).getArticle_title());
                        } else {
                            view.headLayout.setVisibility(View.GONE);
                            view.itemLayout.setVisibility(View.VISIBLE);
                            Glide
                                    .with(view.itemImage)
                                    .load(cover.replace("[webserver]", ImConfig.getInstance().getWebServer()))
                                    .into(view.itemImage);
                            view.text.setText(articleList.get(i).getArticle_title());
                        }

                        ViewGroup parent = (ViewGroup) view.rootView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                        layout.addView(view.rootView);

                        // A 1 px divider with an 8 dp top margin goes after every article but the
                        // last; three articles give dividers after index 0 and 1.
                        if (i != size - 1) {
                            TextView divider = new TextView(context);
                            divider.setBackgroundResource(R.color.colorTextUnFocused);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    1);
                            params.setMargins(0, AppUtils.dpToPx(context, 8), 0, 0);
                            divider.setLayoutParams(params);
                            layout.addView(divider);
                        }
                        // Copied into a final local so the click listener keeps this iteration's
                        // index.
                        final int m = i;
                        view.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String account_id = item.getAccount_id();
                                String block_id = item.getBlock_id();
                                String body = "?account_id=" + account_id + "&article_id=" + articleList.get(m).getArticle_id() + "&block_id=" + block_id + "&module=appliance";
                                String url = "[webserver]/index.php/ServiceAccount/ServiceAccClient/getArticleDetail"
                                        .replace("[webserver]", ImConfig.getInstance().getWebServer());
                                url += body;
                                url += HttpUtils.buildAuthParams();
                                Intent intent = new Intent(BAOfficialActivity.this, BAOfficialWebActivity.class);
                                intent.putExtra("HomeUrl", url);
                                intent.putExtra("Title", app.getAppName());
                                intent.putExtra(INTENT_KEY_ARTICLE_TITLE, articleList.get(m).getArticle_title());
                                intent.putExtra(INTENT_KEY_ARTICLE_DESC, articleList.get(m).getArticle_intro());
                                intent.putExtra(INTENT_KEY_ARTICLE_ICON, articleList.get(m).getArticle_cover());
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        };
        articleList.setAdapter(articleAdapter);
    }

    private void initViews() {

        // titleRightImage1 and titleName are set up by initTitleBar in the base activity, so it
        // must run before they are used below.
        initTitleBar(findViewById(R.id.view_official_title));
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        articleList = findViewById(R.id.recyclerView);
        firstMenuView = findViewById(R.id.tv_official_bh);
        secondMenuView = findViewById(R.id.tv_official_sh);
        thirdMenuView = findViewById(R.id.tv_official_fe);
        dividerImage = findViewById(R.id.iv_line);
        featuresLayout = findViewById(R.id.ll_features);

        titleRightImage1.setImageResource(R.drawable.im_official_datail);
        titleRightImage1.setVisibility(View.VISIBLE);


        // The title bar shows the app name from the intent's BAApp.
        titleName.setText(app.getAppName());

    }

    private void bindListeners() {
        // Opens the account detail screen with the same extras this activity received; a RESULT_OK
        // result refreshes the list in onActivityResult.
        titleRightImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BAOfficialActivity.this, BAOfficialDetailActivity.class);
                intent.putExtra("BAApp", app);
                intent.putExtra("deptName", deptName);
                intent.putExtra("account_id", accountId);
                startActivityForResult(intent, REQUEST_FROM_DETAIL);
            }
        });
        firstMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu may still be loading or may have failed to parse, in which case the tap
                // does nothing.
                if (menuList == null) {
                    return;
                }
                // Hidden slots receive no taps, so index 0 exists here whenever menuList is set
                // and the first slot is visible; the same holds for indexes 1 and 2 below.
                int size = menuList.getData().getMenu_list().get(0).getSub_menu_list().size();
                String webUrl = menuList.getData().getMenu_list().get(0).getMenu_url();
                if (!TextUtils.isEmpty(webUrl) && !webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
                    webUrl = "http://" + webUrl;
                }
                // An entry without sub menus opens its own URL, and nothing happens if that URL is
                // empty; an entry with sub menus opens a popup above the tapped slot instead.
                if (size <= 0) {
                    if (!TextUtils.isEmpty(webUrl)) {
                        String menu_name = menuList.getData().getMenu_list().get(0).getMenu_name();
                        openWebPage(webUrl, menu_name);
                    }
                } else {
                    showSubMenuPopup(firstMenuView, menuList.getData().getMenu_list().get(0).getSub_menu_list());
                }
            }
        });
        secondMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuList == null) {
                    return;
                }
                int size = menuList.getData().getMenu_list().get(1).getSub_menu_list().size();
                String webUrl = menuList.getData().getMenu_list().get(1).getMenu_url();
                if (!TextUtils.isEmpty(webUrl) && !webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
                    webUrl = "http://" + webUrl;
                }
                if (size <= 0) {
                    if (!TextUtils.isEmpty(webUrl)) {
                        String menu_name = menuList.getData().getMenu_list().get(1).getMenu_name();
                        openWebPage(webUrl, menu_name);
                    }
                } else {
                    showSubMenuPopup(secondMenuView, menuList.getData().getMenu_list().get(1).getSub_menu_list());
                }
            }
        });
        thirdMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuList == null) {
                    return;
                }
                int size = menuList.getData().getMenu_list().get(2).getSub_menu_list().size();
                String webUrl = menuList.getData().getMenu_list().get(2).getMenu_url();
                if (!TextUtils.isEmpty(webUrl) && !webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
                    webUrl = "http://" + webUrl;
                }
                if (size <= 0) {
                    if (!TextUtils.isEmpty(webUrl)) {
                        String menu_name = menuList.getData().getMenu_list().get(2).getMenu_name();
                        openWebPage(webUrl, menu_name);
                    }
                } else {

                    showSubMenuPopup(thirdMenuView, menuList.getData().getMenu_list().get(2).getSub_menu_list());
                }
            }
        });
    }

    /**
     * Guards both register and unregister, so each runs at most once per state; unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    private void registerMessageReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.msgReceived");
        // The flags overload exists only from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(messageReceiver, filter);
        }
    }

    private void unregisterMessageReceiver() {
        if (!receiverRegistered) {
            return;
        }
        receiverRegistered = false;
        this.unregisterReceiver(messageReceiver);
    }

    /**
     * Handles new messages broadcast by the app. It loads each one by the "msgID" extra and
     * appends it only when the message belongs to this app and its body parses into an article.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bellelin.imm.msgReceived".equals(action)) {
                String msgID = intent.getStringExtra("msgID");
                BANormalMsg message = BADataHelper.getAppMsgById(context, msgID);
                if (message != null) {
                    // Messages of other apps are ignored, and messages are appended together with
                    // their parsed article so the two lists stay aligned.
                    if (message.getAppCode().equals(app.getAppDesc())) {
                        String data = HttpUtils.parseAppXml(message.getBody()).getAppDesc();
                        Gson gson = new Gson();
                        BAOfficialArticleMsg articleMsg = gson.fromJson(data, BAOfficialArticleMsg.class);
                        if (articleMsg != null) {
                            messages.add(message);
                            articles.add(articleMsg);

                        }
                    }
                }
                // Runs for every matching broadcast, even when nothing was appended, and then
                // marks all of this app's messages read because the user is viewing them.
                articleAdapter.setData(articles);
                BADataHelper.markAppMsgsRead(context, app.getAppId());
            }
        }
    };

    /**
     * Builds a popup one third of the screen wide, listing the sub menus, centred horizontally on
     * the anchor view and placed just above it.
     */
    private void showSubMenuPopup(View v, List<BAOfficialMenuList.DataBean.MenuListBean.SubMenuListBean> subMenuList) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;


        // 显示子菜单
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.im_official_menu_list, null);
        // The last argument makes the popup focusable, so it takes touches and Back until
        // dismissed.
        final PopupWindow popupWindow = new PopupWindow(view, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable so that touches outside the
        // popup dismiss it; the colour is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.update();
        RecyclerView list = view.findViewById(R.id.list_official_menu);
        list.setMinimumWidth(screenWidth / 3);
        // 加载数据
        subMenuAdapter = new BaseRecyclerAdapter<BAOfficialMenuList.DataBean.MenuListBean.SubMenuListBean>(R.layout.im_official_menu_childitem, subMenuList, context) {
            @Override
            public void convert(RecyclerViewHolder holder, BAOfficialMenuList.DataBean.MenuListBean.SubMenuListBean item, int position) {
                holder.setText(R.id.official_menu_item_text, item.getMenu_name());
            }
        };
        list.setAdapter(subMenuAdapter);
        // Measuring with unspecified size gives the content's natural height before the popup is
        // shown, so it can be placed above the anchor.
        popupWindow.getContentView().measure(0, 0);
        int height = popupWindow.getContentView().getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);//获取当前位置的坐标
        // Centres the popup on the anchor. With a 1080 px screen the popup is 360 px wide: a 400
        // px anchor gives (400 - 360) / 2 = 20, and a 300 px anchor gives -(360 - 300) / 2 = -30,
        // the same value the first formula yields.
        int xOffset = (v.getWidth() - screenWidth / 3) / 2;
        if (v.getWidth() < screenWidth / 3) {
            xOffset = -(screenWidth / 3 - v.getWidth()) / 2;
        }
        int yOffset = 10;
        // The popup's top is its measured height plus 10 px above the anchor's top; an anchor top
        // at 1800 with a 300 px popup places it at 1490.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + xOffset, location[1] - height - yOffset);
        subMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the field, which holds this popup's adapter until another popup is built.
                // Entries with an empty URL just close the popup.
                String webUrl = subMenuAdapter.getItem(position).getMenu_url();
                if (!TextUtils.isEmpty(webUrl)) {
                    String menu_name = subMenuAdapter.getItem(position).getMenu_name();
                    openWebPage(webUrl, menu_name);
                }
                popupWindow.dismiss();
            }
        });
    }

    private void openWebPage(String url, String Title) {
        Intent intent = new Intent(BAOfficialActivity.this, BAOfficialWebActivity.class);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            intent.putExtra("HomeUrl", "http://" + url);
        } else {
            intent.putExtra("HomeUrl", url);
        }
        intent.putExtra("Title", Title);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the detail screen rebinds the list; any other result leaves it
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FROM_DETAIL) {
                articleAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; the flag check makes a second call
        // harmless.
        this.unregisterMessageReceiver();
    }
}
