/*
 * Lists the locally stored friend groupings so the user can pick one, and returns the choice to
 * the caller through setResult. The list comes from BADataHelper.getAllFriendGroupings, and the
 * starting selection comes from the "index" extra. Tapping a row returns that grouping and its
 * position. The create button asks for a name, calls BAIMManager.createFriendGrouping and shows a
 * loading indicator. The receiver registered in onCreate waits for the creation broadcast, reloads
 * the list and returns the last entry, and onDestroy unregisters it.
 */
package com.bellelin.imm.ui.view;

import android.os.Parcelable;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.FriendGroupingAdapter;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.bellelin.imm.util.ToastUtils;

import java.util.List;

public class BAFriendGroupSelectActivity extends BABaseActivity {

    /**
     * Keys shared by the incoming intent and the result: "index" seeds the initial selection on
     * the way in and carries the chosen position on the way out, and "group" carries the chosen
     * grouping.
     */
    public static final String INTENT_KEY_USER_ID = "userID";
    public static final String INTENT_KEY_GROUP = "group";
    public static final String INTENT_KEY_INDEX = "index";

    private String userId;

    /**
     * Set after registration; unregisterGroupingReceiver calls unregisterReceiver only when it is
     * true.
     */
    private boolean receiverRegistered;

    private List<BAFriendGrouping> groupings;

    private TextView createGroupingButton;
    private RecyclerView groupList;

    private FriendGroupingAdapter adapter;
    /**
     * Position from the "index" extra, 0 when absent; it only seeds the adapter's highlight.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_friend_grouping);
        View statusBar = findViewById(R.id.view_friend_grouping_title);
        initTitleBar(statusBar);
        titleName.setText(R.string.im_select_friend_grouping);

        createGroupingButton = findViewById(R.id.tv_create_new_grouping);
        groupList = findViewById(R.id.lv_friend_grouping_list);
        createGroupingButton.setText(R.string.im_create_new_grouping);

        // Order matters: initList creates the adapter, and initListeners
        // then sets the adapter's item listener.
        initList();
        initListeners();

        // Registered after the adapter exists, since the receiver calls adapter.setGroupings.
        registerGroupingReceiver();
    }

    /**
     * 读取分组列表并初始化列表
     */
    private void initList() {

        userId = getIntent().getStringExtra(INTENT_KEY_USER_ID);
        selectedIndex = getIntent().getIntExtra(INTENT_KEY_INDEX, 0);
        groupings = BADataHelper.getAllFriendGroupings(this);

        adapter = new FriendGroupingAdapter(this);
        adapter.setSelectedPosition(selectedIndex);
        adapter.setGroupings(groupings);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(adapter);
    }

    /**
     * 设置点击事件
     */
    private void initListeners() {

        createGroupingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupingNameDialog(getString(R.string.im_please_enter_new_grouping_name),null,true,null);
            }
        });

        adapter.setItemClickListener((view, pos) -> onGroupSelected(view, pos));
    }

    private void onGroupSelected(View view, int pos) {
        // The tapped position is marked first so getSelectedGrouping returns that row; if it
        // yields null, the result is still RESULT_OK but carries no extras.
        adapter.setSelectedPosition(pos);
        Intent intent = new Intent();
        BAFriendGrouping group = adapter.getSelectedGrouping();
        if (null != group) {
            intent.putExtra(INTENT_KEY_GROUP, (Parcelable) group);
            intent.putExtra(INTENT_KEY_INDEX, pos);
        }
        setResult(RESULT_OK, intent);
        this.finish();
    }

    private BroadcastReceiver groupCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.bellelin.imm.OnFriendGroupingCreateOK")) {
                intent.getStringExtra("groupingID");
                // Re-reads every grouping from the database instead of appending, so the list
                // matches what the creation stored.
                groupings = BADataHelper.getAllFriendGroupings(context);
                adapter.setGroupings(groupings);
                // Hides the loading indicator shown when the create dialog was confirmed.
                getLoadingDialog().hideLoading();
                Intent selectIntent = new Intent();
                // 选中最新创建的
                adapter.setSelectedPosition(groupings.size() - 1);
                BAFriendGrouping group = adapter.getSelectedGrouping();

                if (null != group) {
                    selectIntent.putExtra(INTENT_KEY_GROUP, (Parcelable) group);
                    selectIntent.putExtra(INTENT_KEY_INDEX, groupings.size() - 1);
                }
                BAFriendGroupSelectActivity.this.setResult(RESULT_OK, selectIntent);
                BAFriendGroupSelectActivity.this.finish();
            }
        }
    };

    /**
     * 注册分组创建成功的广播接收者
     */
    private void registerGroupingReceiver() {
        // Without this check, a second call would register the same receiver again.
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.OnFriendGroupingCreateOK");
        registerReceiver(groupCreatedReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void unregisterGroupingReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(groupCreatedReceiver);
        }
    }

    /**
     * Serves both create and rename: createNewGrouping picks the branch, and groupID and groupName
     * matter only for rename; the create button passes nulls for them.
     */
    private void showGroupingNameDialog(String title, final String groupID, final boolean createNewGrouping, final String groupName) {

        final BAClearEditText et = new BAClearEditText(this);
        et.setSingleLine();
        // Names are capped at 20 characters as they are typed.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et.setText(TextUtils.isEmpty(groupName) ? "" : groupName);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(et)
                .setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so whitespace-only input counts as empty and
                        // returns before any SDK call or loading indicator.
                        String groupingName = et.getText().toString().trim();
                        if (TextUtils.isEmpty(groupingName)){
                            ToastUtils.showToastRes(R.string.im_name_cannot_be_empty);
                            return;
                        }

                        if (createNewGrouping) { // 新建分组
                            BAIMManager.getInstance().createFriendGrouping(groupingName);
                        } else if (!groupingName.equals(groupName)) {
                            BAIMManager.getInstance().renameFriendGrouping(groupID, groupingName);
                        } else {
                            ToastUtils.showToastRes(R.string.im_default_grouping_name_not_changed);
                        }
                        dialog.dismiss();
                        // For a new grouping, the indicator stays up until groupCreatedReceiver
                        // hides it on the creation broadcast.
                        getLoadingDialog().showLoading();
                    }
                })
                .setNegativeButton(R.string.im_text_cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once unregistered, creation broadcasts no longer reach this finished activity.
        unregisterGroupingReceiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
