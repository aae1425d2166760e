/*
 * Shows the members of a meeting passed in the intent, built from a comma-separated ID list
 * resolved to locally stored users. When the logged-in user sent the meeting, the screen offers an
 * add button and a swipe menu. The add button opens the contact picker with current members
 * preselected, and the swipe menu removes a member locally. A picked set goes through
 * finishAVCall, and on success it replaces the meeting and both lists. memberIds and memberUsers
 * are kept in step, index for index, and pressing back returns the remaining user IDs as a
 * comma-joined result.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.ContactAdapter3;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BAMeetingMembersActivity extends BABaseActivity {
    @BindView(R.id.ll_meeting_list)
    SwipeRecyclerView smMeetingMemberView;
    /**
     * Holds only IDs whose user was found locally, and index i matches memberUsers at i, which the
     * swipe delete relies on. It stays null when no ID list arrives.
     */
    private List<String> memberIds;
    private List<BAUser> memberUsers;
    private BAAVCmd meeting;

    private ContactAdapter3 adapter;

    /**
     * Request code used when starting the contact picker and checked again in onActivityResult.
     */
    public static final int RESULT_FOR_SELECT_MEMBERS = 1;
    public static final String INTENT_EXTRA_KEY_MEMBER_IDS = "memberIDs";
    public static final String INTENT_EXTRA_KEY_IS_MANAGER = "isManager";
    public static final String INTENT_EXTRA_KEY_IS_CREATE_INVITE = "isCreateInvite";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == RESULT_FOR_SELECT_MEMBERS) {
            // The picker returns its choice as a comma-separated ID string under this key.
            String selectResult = data.getStringExtra("selectResult");

            // The timestamp passed is milliseconds times 1000, so it is in microseconds. A null
            // return means the call failed, and the old meeting and both lists stay as they were.
            BAAVCmd result = BAIMManager.getInstance().finishAVCall(selectResult, meeting, System.currentTimeMillis() * 1000);
            if (result == null) {
                ToastUtils.showToastRes(R.string.im_invitation_failed);
            } else {
                ToastUtils.showToastRes(R.string.im_invitation_successful);
                meeting = result;
                // Rebuilds both lists from scratch from the picked IDs, and an ID without a local
                // user is dropped from both, which keeps them aligned. For "a,b," the split yields
                // [a, b], since Java's split drops trailing empty strings.
                memberUsers.clear();
                memberIds.clear();
                String[] userIDs = selectResult.split(",");
                for (String userID :
                        userIDs) {
                    BAUser user = BADataHelper.getUserById(this, userID);
                    if (user != null) {
                        memberUsers.add(user);
                        memberIds.add(userID);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_meeting_list);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_meeting_list_title));
        // The meeting arrives as a parcelable under this key and must be read before isAdmin,
        // which compares against its sender ID.
        meeting = getIntent().getParcelableExtra("MeetingID");
        titleName.setText(R.string.im_meeting_members);
        titleRightFun1.setText(R.string.im_text_add);
        // Admin here means the logged-in user ID equals the meeting's sender (its creator).
        boolean isAdmin = BAIMManager.getInstance().getLoginInfo().getUserID().equals(meeting.getSenderID());
        if (isAdmin) {
            titleRightFun1.setVisibility(View.VISIBLE);
        } else {
            titleRightFun1.setVisibility(View.GONE);
        }

        String memberIDStr = getIntent().getStringExtra(INTENT_EXTRA_KEY_MEMBER_IDS);
        // With no IDs the method ends here: both lists stay null, no adapter is set and the add
        // button gets no click listener.
        if (TextUtils.isEmpty(memberIDStr)) {
            return;
        }
        String[] userIDs = memberIDStr.split(",");
        memberIds = new ArrayList<>();
        // Starts with every ID, then removes each one whose user lookup fails, so both lists end
        // in the same order. remove(Object) drops the first equal entry.
        memberIds.addAll(Arrays.asList(userIDs));
        memberUsers = new ArrayList<>();
        for (String userID :
                userIDs) {
            BAUser user = BADataHelper.getUserById(this, userID);
            if (user != null) {
                memberUsers.add(user);
            } else {
                memberIds.remove(userID);
            }
        }

        if (isAdmin) {
            titleRightFun1.setVisibility(View.VISIBLE);
            SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                    // The delete item goes on the right-side menu.
                    createDeleteMenu(rightMenu, getString(R.string.im_text_delete));
                }

                private void createDeleteMenu(SwipeMenu deleteMenu, String msg) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(BAMeetingMembersActivity.this);
                    //设置背景
                    deleteItem.setBackground(new ColorDrawable(Color.RED));
                    //设置宽度
                    deleteItem.setWidth(AppUtils.dpToPx(BAMeetingMembersActivity.this, 90));
                    //设置高度，MATCH_PARENT代表和item高度一致
                    deleteItem.setTextColor(Color.WHITE);
                    //设置文案
                    deleteItem.setText(msg);
                    //设置文案大小
                    deleteItem.setTextSize(18);
                    //设置文字颜色
                    deleteItem.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    //把新建的MenuItem添加到菜单中
                    deleteMenu.addMenuItem(deleteItem);
                }
            };
            // Swipe menus and delete handling are installed only for the meeting's sender, and
            // other users get a plain list.
            smMeetingMemberView.setSwipeMenuCreator(swipeMenuCreator);
            smMeetingMemberView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                    menuBridge.closeMenu();
                    // Removes the same position from both lists. Only local state changes here,
                    // and the new list reaches the caller when back is pressed.
                    memberUsers.remove(adapterPosition);
                    memberIds.remove(adapterPosition);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        smMeetingMemberView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter3(this);
        // The adapter is handed memberUsers, and every later change to that list is followed by
        // notifyDataSetChanged.
        adapter.setUsers(memberUsers);
        smMeetingMemberView.setAdapter(adapter);

        initAddButton();
    }

    private void initAddButton() {
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                // 防止重复点击
                if (ViewClickFilter.isFastClick(clickView)) {
                    return;
                }
                // Builds the preselection string with a comma after each ID, so [a, b] gives
                // "a,b,".
                String selectedUserIDs = "";
                for (String id :
                        memberIds) {
                    selectedUserIDs += id + ",";
                }
                Intent intent = new Intent(BAMeetingMembersActivity.this, BAContactOrgListActivity.class);
                intent.putExtra("selectMode", 2);
                intent.putExtra("selectedUserIDs", selectedUserIDs);
                // The picker's answer comes back through onActivityResult under
                // RESULT_FOR_SELECT_MEMBERS.
                startActivityForResult(intent, RESULT_FOR_SELECT_MEMBERS);
            }

        });
    }

    @Override
    public void onBackPressed() {
        // The result string has a comma after each ID, as in "a,b,", and is empty when no members
        // remain or none were loaded.
        StringBuilder fileIds = new StringBuilder();
        // the member list is not created when no member IDs were passed in
        if (memberUsers != null) {
            for (BAUser file :
                    memberUsers) {
                fileIds.append(file.getID());
                fileIds.append(",");
            }
        }
        Intent result = new Intent();
        result.putExtra("selectResult", fileIds.toString());
        // The result is set before super.onBackPressed so that it is delivered when the activity
        // finishes.
        setResult(Activity.RESULT_OK, result);
        super.onBackPressed();
    }
}
