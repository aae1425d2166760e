/*
 * Shows the user's collected items in a swipeable list with pull-to-refresh and an empty-state
 * view. onCreate shows a loading dialog and asks BAIMManager to fetch collections. Results come
 * back as broadcasts to collectReceiver, which reloads the list from BADataHelper, removes a
 * deleted row or reports a failure, then ends any refresh and redraws. The collects list and
 * selectedPosition are shared by the swipe-menu delete, the receiver and item clicks. Tapping an
 * item opens either a merged-forward record or the plain collection content screen.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAMergeForwardingBean;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.imm.R;
import com.bellelin.imm.manager.VoicePlayerManager;
import com.bellelin.imm.ui.adapter.CollectionAdapter;
import com.bellelin.imm.ui.widget.DividerItemDecoration;
import com.bellelin.imm.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BACollectionActivity extends BABaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private SwipeRecyclerView recyclerView;
    private CollectionAdapter adapter;
    private Context appContext;
    /**
     * Backs the adapter. It is null until first loaded, and refreshCollectViews treats null as
     * empty.
     */
    private ArrayList<BACollect> collects;
    /**
     * Row whose delete was last requested from the swipe menu; the deleteCollectOK broadcast
     * removes this index.
     */
    private int selectedPosition = 0;
    /**
     * Keeps collectReceiver from being registered twice, and keeps onDestroy from unregistering a
     * receiver that was never registered.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver collectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action, including failure, falls through to the code below, which ends a
            // running refresh and redraws the list or the empty view.
            switch (intent.getAction()) {
                case "com.bellelin.imm.onGetCollectOK":
                    getLoadingDialog().hideLoading();
                    // The list is read back from BADataHelper rather than from the intent's
                    // extras.
                    collects = BADataHelper.getCollects(BACollectionActivity.this);
                    break;
                case "com.bellelin.imm.deleteCollectOK":
                    ToastUtils.showToast(getResources().getString(R.string.im_msg_delete_collect));
                    // Removes by index and then rebinds the adapter. For example, deleting row 2
                    // of 5 leaves 4 rows, and the rows after it move up by one.
                    collects.remove(selectedPosition);
                    adapter.setCollections(collects);
                    adapter.notifyDataSetChanged();
                    break;
                case "com.bellelin.imm.onGetCollectFailed":
                    getLoadingDialog().hideLoading();
                    ToastUtils.showToastRes(R.string.im_msg_get_collection_failed);
                    break;
            }
            // Only a pull-to-refresh leaves the layout refreshing, so loads started from onCreate
            // skip this step.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            refreshCollectViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_collection);
        appContext = this;
        initTitleBar(findViewById(R.id.view_collection_title));
        titleBack.setText(R.string.im_navigation_self);
        titleName.setText(R.string.im_self_item_collection);
        emptyLayout = findViewById(R.id.view_collection_empty);
        emptyImage = findViewById(R.id.view_collection_empty_img);
        emptyText = findViewById(R.id.view_collection_empty_txt);
        setupRecyclerView();
        registerCollectReceiver();
        setupRefresh();
        // Without network, show the locally stored collections
        if (!BAUtils.isNetworkAvailable(this)) {
            collects = BADataHelper.getCollects(appContext);
            refreshCollectViews();
        }
        // The fetch starts whether or not the network is available, and its broadcast replaces
        // whatever was shown first.
        getLoadingDialog().showLoading();
        BAIMManager.getInstance().fetchCollects();
    }

    private void setupRecyclerView() {
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        recyclerView = findViewById(R.id.swipeRecyclerView);
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Every row gets the same single delete item on its right side.
                SwipeMenuItem deleteItem = new SwipeMenuItem(appContext);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.colorSwipeMenuDelete)));
                deleteItem.setWidth((int) appContext.getResources().getDimension(R.dimen.recent_swipe_menu_normal_width));
                deleteItem.setText(R.string.im_text_delete);
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setTextSize(16);
                // The delete button fills the row height.
                deleteItem.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // Closes the menu, asks BAIMManager to remove the item by its ID and remembers the
                // row. The visible list changes only when deleteCollectOK arrives.
                menuBridge.closeMenu();
                BAIMManager.getInstance().removeCollect(collects.get(adapterPosition)
                        .getID());
                selectedPosition = adapterPosition;
            }
        });
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        adapter = new CollectionAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is added only when no decoration exists yet, so running this setup again
        // would not stack dividers.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(
                            this,
                            DividerItemDecoration.VERTICAL,
                            15,
                            getResources().getColor(R.color.colorCollectionBackground))
            );
        }
        recyclerView.setAdapter(adapter);
    }

    private void registerCollectReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.onGetCollectOK");
        filter.addAction("com.bellelin.imm.deleteCollectOK");
        filter.addAction("com.bellelin.imm.onGetCollectFailed");
        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(collectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(collectReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Null and empty both hide the list and show the empty layout. Otherwise the adapter gets the
     * current list and redraws.
     */
    private void refreshCollectViews() {
        if (collects == null || collects.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setCollections(collects);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Has to run after setupRecyclerView, because it sets the click listener on the adapter
     * created there.
     */
    private void setupRefresh() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh calls the same fetch as onCreate but shows no loading dialog.
                // The receiver ends the refresh when a result broadcast arrives.
                BAIMManager.getInstance().fetchCollects();
            }
        });
        adapter.setItemClickListener((view, position) -> {
            openCollectItem(view, position);
        });
    }

    private void openCollectItem(View view, int position) {
        // Content containing "<Merge>" marks a merged-forward item. Its attachments are parsed,
        // and the first attachment's getFileMd5 value is read as JSON into a BAMergeForwardingBean
        // for BAChatMergeRecordActivity. Any other item is passed whole to
        // BACollectionContentActivity.
        if (collects.get(position).getContent().contains("<Merge>")) {
            List<BAAttach> attachments = BAUtils.parseCollectAttachments(collects.get(position));
            BAMergeForwardingBean bean = new Gson().fromJson(attachments.get(0).getFileMd5(), BAMergeForwardingBean.class);
            Intent intent = new Intent(appContext, BAChatMergeRecordActivity.class);
            intent.putExtra(BAChatMergeRecordActivity.INTENT_MERGE_FORWARD, bean);
            appContext.startActivity(intent);
        } else {
            Intent intent = new Intent(BACollectionActivity.this, BACollectionContentActivity.class);
            intent.putExtra(BACollectionContentActivity.COLLECT_LIST, collects.get(position));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(collectReceiver);
        }
        // Also releases the VoicePlayerManager singleton when this screen is destroyed.
        VoicePlayerManager.getInstance().release();
    }
}
