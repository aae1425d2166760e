/*
 * Lists the stored meeting or live commands, depending on the isMeeting extra, which defaults to
 * true. Meeting mode uses RecentMeetingAdapter. Live mode uses RecentCommandAdapter plus a
 * swipe-out delete button. refreshList reloads the commands from BADataHelper on every resume and
 * after each delete, and switches between the list and an empty-state text. A row tap opens the
 * detail or live screen, and the title's right button opens BACreateMeetingActivity.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.ui.adapter.RecentCommandAdapter;
import com.bellelin.imm.ui.adapter.RecentMeetingAdapter;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class BAMeetingListActivity extends BABaseActivity {

    /**
     * These extra keys are also sent to BACreateMeetingActivity and BAMeetingDetailActivity.
     */
    public static final String ISMEETING = "isMeeting";
    public static final String ISGROUPCREATE = "isGroupCreate";
    @BindView(R.id.ll_meeting_list)
    SwipeRecyclerView llMeetingList;
    @BindView(R.id.tv_meeting_empty_info)
    TextView tvMeetingEmptyInfo;

    private RecentMeetingAdapter meetingAdapter;
    private RecentCommandAdapter liveAdapter;
    /**
     * Fixed in onCreate. Only the adapter for the current mode is created, and the other stays
     * null, so code must check isMeeting before using either adapter.
     */
    private boolean isMeeting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMeeting = getIntent().getBooleanExtra(ISMEETING, true);
        setContentView(R.layout.im_activity_meeting_list);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_meeting_list_title));
        // The right title button always reads "create" and is made visible in both modes.
        titleRightFun1.setText(R.string.im_text_create);

        if (isMeeting) {
            titleName.setText(R.string.im_self_item_av_meeting);
            tvMeetingEmptyInfo.setText(R.string.im_no_meeting);
        } else {
            titleName.setText(R.string.im_self_item_av_live);
            tvMeetingEmptyInfo.setText(R.string.im_no_live);
        }

        titleRightFun1.setVisibility(View.VISIBLE);

        if (isMeeting) {
            meetingAdapter = new RecentMeetingAdapter(this);
            llMeetingList.setAdapter(meetingAdapter);
            llMeetingList.setLayoutManager(new LinearLayoutManager(this));
            meetingAdapter.setListener((v, position) -> openMeetingItem(v, position));
        } else {
            // The swipe menu exists only in live mode. SwipeRecyclerView needs the menu creator
            // and the menu listener set before setAdapter, so this call must stay above
            // setAdapter.
            initSwipeMenu();
            llMeetingList.setLayoutManager(new LinearLayoutManager(this));
            liveAdapter = new RecentCommandAdapter(this);
            llMeetingList.setAdapter(liveAdapter);
            liveAdapter.setItemClickListener((v, position) -> openLiveItem(v, position));
        }

        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running call blocks creation before the fast-click filter runs.
                if (IMApplication.getContext().getInCalling()) {
                    ToastUtils.showToastRes(R.string.in_call_please_finish);
                    return;
                }

                if (ViewClickFilter.isFastClick(view)) {
                    return;
                }
                Intent intent = new Intent(BAMeetingListActivity.this, BACreateMeetingActivity.class);
                // The current mode is passed along, so the create screen makes a meeting or a live
                // session to match.
                intent.putExtra(ISMEETING, isMeeting);
                intent.putExtra(ISGROUPCREATE, false);
                startActivity(intent);
            }
        });
    }

    private void openMeetingItem(View v, int position) {
        BAAVCmd cmd = meetingAdapter.getItem(position);
        if (isMeeting) {
            Intent intent = new Intent(BAMeetingListActivity.this, BAMeetingDetailActivity.class);
            cmd.setType(1);
            intent.putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd);
            intent.putExtra(ISMEETING, isMeeting);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BALiveingActivity.class);
            cmd.setType(1);
            intent.putExtra("AVCallCmd", cmd);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void openLiveItem(View v, int position) {
        BAAVCmd cmd = liveAdapter.getCommand(position);
        if (isMeeting) {
            Intent intent = new Intent(BAMeetingListActivity.this, BAMeetingDetailActivity.class);
            cmd.setType(1);
            intent.putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd);
            intent.putExtra(ISMEETING, isMeeting);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BALiveingActivity.class);
            cmd.setType(1);
            intent.putExtra("AVCallCmd", cmd);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Adds one red "delete" button, 90dp wide and full row height, to the right side of every row.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                //创建 "删除"
                createDeleteButton(rightMenu, getString(R.string.im_text_delete));

            }

            /**
             * 创建侧滑菜单按钮
             */
            private void createDeleteButton(SwipeMenu menu, String title) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(BAMeetingListActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(AppUtils.dpToPx(BAMeetingListActivity.this, 90));
                deleteItem.setText(title);
                deleteItem.setTextSize(18);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setTextColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        llMeetingList.setSwipeMenuCreator(mSwipeMenuCreator);
        llMeetingList.setOnItemMenuClickListener(new OnItemMenuClickListener() {

            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // The menu is closed first. The row's command is then deleted from the database by
                // id, and the whole list is reloaded from storage.
                menuBridge.closeMenu();
                BAAVCmd cmd = null;

                if (isMeeting) {
                    cmd = meetingAdapter.getItem(position);
                } else {
                    cmd = liveAdapter.getCommand(position);
                }
                BADataHelper.deleteAVCmd(BAMeetingListActivity.this, cmd.getID());
                refreshList();
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {

        // A null or empty result hides the list and shows the mode's empty message instead.
        List<BAAVCmd> list = BADataHelper.getAVCmds(this, isMeeting);
        if (list == null || list.size() == 0) {
            llMeetingList.setVisibility(View.GONE);
            tvMeetingEmptyInfo.setVisibility(View.VISIBLE);
        } else {
            llMeetingList.setVisibility(View.VISIBLE);
            tvMeetingEmptyInfo.setVisibility(View.GONE);
        }

        // Only the adapter for the current mode gets the new list.
        if (isMeeting) {
            meetingAdapter.setItems(list);
            meetingAdapter.notifyDataSetChanged();
        } else {
            liveAdapter.setCommands(list);
            liveAdapter.notifyDataSetChanged();
        }

    }


    @Override
    protected void onResume() {

        // onCreate loads nothing, so this call also does the first load. It runs before
        // super.onResume.
        refreshList();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
