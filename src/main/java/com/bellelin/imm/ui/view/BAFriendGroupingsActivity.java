/*
 * Shows the friend groupings from the local database in a swipeable list. It lets the user create,
 * rename or delete them or, when started in select mode with a user ID, add that user to a
 * grouping or remove them from one. loadData fills groupings once in onCreate and, in select mode,
 * also user and userGroupingIds, which the inner adapter reads while binding rows. Changes are
 * sent to BAIMManager, mostly behind a loading dialog. Their results arrive as broadcasts that
 * groupingReceiver handles by reloading the affected data, hiding the dialog and refreshing the
 * adapter. The receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BAFriendGroupingsActivity extends BABaseActivity {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT_GROUPING = 1;

    /**
     * Read from the INTENT_KEY_MODE extra. Most checks treat any value other than MODE_NORMAL as
     * select mode, but the adapter's delete icon tests for MODE_SELECT_GROUPING itself.
     */
    private int mode = MODE_NORMAL;
    public static final String INTENT_KEY_MODE = "mode";
    public static final String INTENT_KEY_USER_ID = "userID";

    private GroupingAdapter adapter;
    /**
     * Handed to the adapter by reference through setGroupings and also used for the duplicate-name
     * check. The receiver replaces it with a new list rather than changing it, so the adapter must
     * be given the new reference each time.
     */
    private List<BAFriendGrouping> groupings;
    /**
     * IDs of the groupings the selected user belongs to. It is null, not empty, when the user is
     * in no grouping, so every reader checks for null first.
     */
    private List<String> userGroupingIds;
    /**
     * Set only in select mode and stays null in normal mode.
     */
    private BAUser user;

    @BindView(R.id.tv_create_new_grouping)
    TextView tvCreateNewGrouping;
    @BindView(R.id.lv_friend_grouping_list)
    SwipeRecyclerView rvFriendGroupingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_friend_grouping);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_friend_grouping_title));

        // Must run before initViews, which branches on mode and hands groupings to the adapter.
        loadData();
        initViews();

        // Delete and rename results reload the grouping list, creation may also trigger an add in
        // select mode, and the two membership results reload userGroupingIds.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnDeleteFriendGroupingOK");
        filter.addAction("com.bellelin.imm.OnRenameFriendGroupingOK");
        filter.addAction("com.bellelin.imm.OnFriendGroupingCreateOK");
        filter.addAction("com.bellelin.imm.OnAddFriendToGroupingOK");
        filter.addAction("com.bellelin.imm.OnDeleteFriendFromGroupingOK");
        registerReceiver(groupingReceiver, filter);
    }

    private void loadData() {
        // With no mode extra the screen falls back to normal mode.
        mode = getIntent().getIntExtra(INTENT_KEY_MODE, MODE_NORMAL);
        if (mode != MODE_NORMAL) {
            String userID = getIntent().getStringExtra(INTENT_KEY_USER_ID);
            user = BADataHelper.getUserById(this, userID);
            // For example, a user in two groupings gets a two-element list, and a user in none
            // gets null.
            userGroupingIds = loadUserGroupingIds(userID);
        }

        groupings = BADataHelper.getAllFriendGroupings(this);
    }

    private void initViews() {
        if (mode == MODE_NORMAL) {
            titleName.setText(R.string.im_friend_grouping_manager);
            tvCreateNewGrouping.setText(R.string.im_create_new_grouping);

            // Only normal mode gets swipe menus: one red delete item on the right of every row.
            SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

                @Override
                public void onCreateMenu(SwipeMenu left, SwipeMenu right, int position) {
                    buildMenuItem(right, getString(R.string.im_text_delete));
                }

                private void buildMenuItem(SwipeMenu right, String text) {
                    SwipeMenuItem item = new SwipeMenuItem(BAFriendGroupingsActivity.this);
                    item.setBackground(new ColorDrawable(Color.RED));
                    // The item is 90 dp wide, converted to pixels for this device.
                    item.setWidth(AppUtils.dp2px(BAFriendGroupingsActivity.this, 90));
                    item.setText(text);
                    item.setTextSize(18);
                    item.setTextColor(Color.WHITE);
                    item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    right.addMenuItem(item);
                }
            };

            // 设置菜单创建器。
            rvFriendGroupingList.setSwipeMenuCreator(swipeMenuCreator);

            // Swiping is turned off for row 0 only. Elsewhere the default grouping is recognised
            // by its empty ID, not by its position.
            rvFriendGroupingList.setSwipeItemMenuEnabled(0, false);

            // 设置菜单Item点击监听。
            rvFriendGroupingList.setOnItemMenuClickListener(new OnItemMenuClickListener() {

                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                    // Closes the open menu so the row slides back while the confirmation dialog is
                    // shown.
                    menuBridge.closeMenu();

                    BAFriendGrouping grouping = adapter.getGrouping(position);
                    // Nothing is deleted until the dialog is confirmed, and the list changes only
                    // when the delete result broadcast arrives.
                    showDeleteGroupingDialog(grouping.getID());
                }
            });
        } else {
            titleName.setText(R.string.im_select_friend_grouping);
            tvCreateNewGrouping.setText(R.string.im_add_to_new_grouping);
        }

        rvFriendGroupingList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built after mode is known because it reads mode on every bind.
        adapter = new GroupingAdapter(this);
        rvFriendGroupingList.setAdapter(adapter);
        adapter.setGroupings(groupings);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener((view, position) -> {
            onGroupingItemClick(view, position);
        });
    }

    /**
     * In normal mode, a tap on a custom grouping opens the rename dialog prefilled with its name,
     * and a tap on the default grouping only shows a toast. In select mode the tap toggles
     * membership: the user is removed if the grouping is already in userGroupingIds, and added
     * otherwise.
     */
    private void onGroupingItemClick(View view, int position) {
        BAFriendGrouping grouping = adapter.getGrouping(position);
        if (mode == MODE_NORMAL) {
            if (adapter.isCustomGrouping(position)) {
                showGroupingNameDialog(
                        getString(R.string.im_please_enter_new_grouping_name),
                        grouping.getID(),
                        false,
                        grouping.getName());
            } else {
                ToastUtils.showToastRes(R.string.im_default_grouping_not_allowed_edit);
            }
        } else {
            List<String> userIDs = new ArrayList<>(1);
            userIDs.add(user.getID());

            // A null list means the user has no grouping yet, so there is nothing to remove and
            // the tap always adds.
            if (userGroupingIds == null) {
                BAIMManager.getInstance().addToFriendGrouping(grouping.getID(), userIDs);

                getLoadingDialog().showLoading();
            } else {
                if (userGroupingIds.contains(grouping.getID())) {
                    BAIMManager.getInstance().removeFromFriendGrouping(grouping.getID(), userIDs);

                    getLoadingDialog().showLoading();
                } else {
                    BAIMManager.getInstance().addToFriendGrouping(grouping.getID(), userIDs);
                }
            }
        }

        // The selection marks are unchanged at this point. userGroupingIds is reloaded only when
        // the result broadcast arrives, and that refreshes the list again.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tv_create_new_grouping)
    public void onClick() {
        // A null ID, create flag true and no prefill put the shared dialog in create mode.
        showGroupingNameDialog(getString(R.string.im_please_enter_new_grouping_name), null, true, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate. unregisterReceiver throws for a
        // receiver that is not registered.
        unregisterReceiver(groupingReceiver);
    }

    private BroadcastReceiver groupingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("CMD_DELETE_FRIEND", "onReceive: " + action);
            if (action.equals("com.bellelin.imm.OnAddFriendToGroupingOK")
                    || action.equals("com.bellelin.imm.OnDeleteFriendFromGroupingOK")) {
                // These actions may also come from other screens; user is set only in select
                // mode. The reload may return null once the user is in no grouping.
                if (user != null) {
                    userGroupingIds = loadUserGroupingIds(user.getID());
                }
                getLoadingDialog().hideLoading();
            } else if (action.equals("com.bellelin.imm.OnFriendGroupingCreateOK")) {
                // The new grouping's ID arrives in the "groupingID" extra.
                String groupingID = intent.getStringExtra("groupingID");
                groupings = BADataHelper.getAllFriendGroupings(context);
                getLoadingDialog().hideLoading();

                // In select mode the new grouping is joined right away, so "add to new grouping"
                // becomes create-then-add, with a second loading phase for the add.
                if (mode != MODE_NORMAL) {
                    List<String> userIDs = new ArrayList<>(1);
                    userIDs.add(user.getID());
                    BAIMManager.getInstance().addToFriendGrouping(groupingID, userIDs);

                    // the user may belong to no grouping yet
                    if (userGroupingIds != null) {
                        // Recorded locally so the new row already shows as selected on the refresh
                        // below, before the add result reloads the list.
                        userGroupingIds.add(groupingID);
                    }

                    getLoadingDialog().showLoading();
                }
            } else {
                // Delete and rename results reach this branch, and both only need a fresh grouping
                // list.
                groupings = BADataHelper.getAllFriendGroupings(context);
                getLoadingDialog().hideLoading();
            }

            // Every branch ends here, so the adapter always gets the current list reference even
            // when groupings was not reloaded.
            adapter.setGroupings(groupings);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Shared by create and rename: isCreateGrouping picks the call, and groupingID and
     * groupingName matter only for rename. The input is one line, capped at 20 characters, and
     * prefilled with groupingName when it is given.
     */
    private void showGroupingNameDialog(String title, String groupingID, boolean isCreateGrouping, String groupingName) {
        BAClearEditText input = new BAClearEditText(this);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        input.setText(TextUtils.isEmpty(groupingName) ? "" : groupingName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as empty.
                        String name = input.getText().toString().trim();

                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToastRes(R.string.im_name_cannot_be_empty);
                        } else {

                            // Rejects any name equal to an existing grouping name, matched exactly
                            // and case-sensitively. The list includes the grouping being renamed,
                            // so re-entering its current name is caught here with the same toast.
                            // The default grouping's name is the localised label the adapter wrote
                            // into it at bind time.
                            int count = groupings.size();
                            for (int i = 0; i < count; i++) {
                                if (groupings.get(i).getName().equals(name)) {
                                    ToastUtils.showToastRes(R.string.im_default_grouping_name_not_changed);
                                    return;
                                }
                            }

                            if (isCreateGrouping) {
                                // The list is not changed here; the new row appears when
                                // OnFriendGroupingCreateOK reloads groupings.
                                BAIMManager.getInstance().createFriendGrouping(name);
                            } else {
                                if (!name.equals(groupingName)) {
                                    BAIMManager.getInstance().renameFriendGrouping(groupingID, name);
                                } else {
                                    ToastUtils.showToastRes(R.string.im_default_grouping_name_not_changed);
                                }
                            }

                            dialog.dismiss();
                            getLoadingDialog().showLoading();
                        }
                    }
                })
                .setNegativeButton(R.string.im_text_cancel, null)
                .show();
    }

    private void showDeleteGroupingDialog(String groupingID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.im_text_delete_grouping_confirm)
                .setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The grouping ID goes to BAIMManager only after confirmation, and the row
                        // disappears when the delete result broadcast triggers a reload.
                        BAIMManager.getInstance().deleteFriendGrouping(groupingID);

                        dialog.dismiss();
                        getLoadingDialog().showLoading();
                    }
                })
                .setNegativeButton(R.string.im_text_cancel, null)
                .show();
    }

    /**
     * Queries the user-relations content provider for rows with this user ID and the TYPE value
     * below, and collects each row's PARENTID as a grouping ID. It returns null both when no
     * cursor comes back and when no row matches, never an empty list. For example, two matching
     * rows give a two-element list. The cursor is closed on both paths where one was returned.
     */
    private List<String> loadUserGroupingIds(String userID) {
        String[] selectionArgs = new String[]{
                userID,
                "2"
        };

        Cursor cursor = getContentResolver().query(
                BAProvider.UserRelations.contentUri,
                BAProvider.UserRelations.columns,
                "USERID=? and TYPE=?",
                selectionArgs,
                null);

        if (cursor == null) return null;

        boolean flag = cursor.moveToFirst();
        if (!flag) {
            cursor.close();
            return null;
        }

        List<String> userGroupingIds = new ArrayList<>();
        while (flag) {
            String userGroupingID = cursor.getString(cursor.getColumnIndex("PARENTID"));
            userGroupingIds.add(userGroupingID);

            flag = cursor.moveToNext();
        }
        cursor.close();

        return userGroupingIds;
    }

    /**
     * A non-static inner class, so it reads the activity's mode, userGroupingIds and
     * rvFriendGroupingList directly. Its own groupings field is only a reference, which the
     * activity must refresh through setGroupings.
     */
    private class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupingViewHolder> {
        private List<BAFriendGrouping> groupings;
        private Context context;
        /**
         * Must be set before any row can be tapped, because dispatchItemClick calls it without a
         * null check.
         */
        public OnItemClickListener itemClickListener;

        public void setGroupings(List<BAFriendGrouping> groupings) {
            this.groupings = groupings;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        GroupingAdapter(Context context) {
            this.context = context;
        }

        // only the default grouping has an empty ID
        public boolean isCustomGrouping(int position) {
            return !TextUtils.isEmpty(getGrouping(position).getID());
        }

        public BAFriendGrouping getGrouping(int position) {
            return groupings.get(position);
        }

        @Override
        public GroupingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.im_simple_item, parent, false);
            return new GroupingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupingViewHolder viewHolder, int position) {
            // Set again on every bind, replacing the earlier listener, and the position is read at
            // click time rather than bind time.
            viewHolder.itemView.setOnClickListener((view) -> {
                dispatchItemClick(viewHolder, view);
            });

            BAFriendGrouping grouping = groupings.get(viewHolder.getLayoutPosition());

            // The delete icon shows in every mode except MODE_SELECT_GROUPING.
            if (mode != MODE_SELECT_GROUPING) {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteIcon.setVisibility(View.INVISIBLE);
            }
            viewHolder.deleteIcon.setImageResource(R.drawable.im_delete_icon);

            // The default grouping (empty ID) gets the localised default name written into the
            // model object itself and never shows a delete icon, whatever the mode.
            if (TextUtils.isEmpty(grouping.getID())) {
                grouping.setName(context.getString(R.string.im_contact_friend_grouping_default));
                viewHolder.deleteIcon.setVisibility(View.INVISIBLE);
            }

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the delete icon only opens the row's swipe menu over 500 ms, so
                    // deletion still goes through the menu and its confirmation dialog.
                    rvFriendGroupingList.smoothOpenRightMenu(viewHolder.getLayoutPosition(), 500);
                }
            });

            viewHolder.nameText.setText(grouping.getName());
            // The selection mark is managed only outside normal mode; in normal mode its
            // visibility stays as the layout sets it.
            if (mode != MODE_NORMAL) {
                if (userGroupingIds == null) {
                    viewHolder.selectedIcon.setVisibility(View.GONE);
                } else {
                    if (userGroupingIds.contains(grouping.getID())) {
                        viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                        viewHolder.selectedIcon.setImageResource(R.drawable.im_item_selected);
                    } else {
                        viewHolder.selectedIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void dispatchItemClick(GroupingViewHolder viewHolder, View view) {
            itemClickListener.onItemClick(view, viewHolder.getLayoutPosition());
        }

        @Override
        public int getItemCount() {
            // Zero rows until setGroupings has been called with a list.
            return groupings == null ? 0 : groupings.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Looks up the three child views of im_simple_item once per inflated row, so binding
         * reuses them.
         */
        class GroupingViewHolder extends RecyclerView.ViewHolder {

            ImageView deleteIcon;
            TextView nameText;
            ImageView selectedIcon;

            public GroupingViewHolder(View itemView) {
                super(itemView);
                deleteIcon = (ImageView) itemView.findViewById(R.id.iv_item_left_fun);
                nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            }
        }
    }
}
