/*
 * Shows one mass message in the base chat activity's views. The message is loaded by the id passed
 * in the starting intent, and the normal input bar is replaced by a reply bar. The reply bar opens
 * the sender's detail screen, and the right title image opens the recipient list. When the adapter
 * reports a selection count, the screen can switch into a delete mode, where the back title
 * cancels and the delete text opens a confirmation popup. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy shows toasts for collect results.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.widget.PopupMenuDialog;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BAMassMsgActivity extends BABaseChatActivity {

    private List<BAMessage> messages;
    private ChatAdapter adapter;
    private String currentUserId;
    private Context activityContext;
    /**
     * Intent extra key for the id passed to getSystemMsgById; if no message is found the activity
     * finishes at once.
     */
    public static final String KEY_MSG_ID = "msgID";
    /**
     * The only message on screen; both click listeners read it, so it is non-null whenever they
     * run.
     */
    private BANormalMsg massMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;

        messages = new ArrayList<>();
        massMsg = BADataHelper.getSystemMsgById(this, getIntent().getStringExtra(KEY_MSG_ID));
        // The early return skips the adapter, the listeners and the receiver registration, so
        // receiverRegistered stays false and onDestroy skips unregistering.
        if (massMsg == null) {
            finish();
            return;
        }
        messages.add(massMsg);
        currentUserId = ImConfig.getInstance().getUserId();
        //初始化数据
        titleName.setText(messages.get(0).getFromName());
        adapter = new ChatAdapter(this);
        adapter.appendMessages(messages);

        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatRecyclerView.setAdapter(adapter);

        titleRightImage1.setVisibility(View.VISIBLE);
        titleRightImage1.setImageResource(R.drawable.im_mass_rightfun_bitmap);

        if (massMsg.getDirection() == 0 && massMsg.getStatus() != 5) {
            BAIMManager.getInstance().saveMessage(massMsg);
        }

        // Hides the feature bar and the input bar so that only the reply bar shows; exitSelectMode
        // later sets rlChatBottom back to visible.
        rlChatFea.setVisibility(View.GONE);
        rlChatBottom.setVisibility(View.GONE);
        llMassMsgReply.setVisibility(View.VISIBLE);
        //监听事件
        llMassMsgReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replying to a message the current user sent shows a toast instead of opening the
                // detail screen.
                if (currentUserId.equals(massMsg.getFromID())) {
                    ToastUtils.showToastRes(R.string.im_can_not_chat_to_self);
                } else {
                    Intent intent = new Intent(BAMassMsgActivity.this, BAUserDetailActivity.class);
                    intent.putExtra("contactID", massMsg.getFromID());
                    // With CLEAR_TOP, if the detail activity is already in the task, the
                    // activities above it are closed and it is brought forward rather than stacked
                    // again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        titleRightImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BAMassMsgActivity.this, BAMassMsgMembersActivity.class);
                // The message's to-id value is passed on as the member list for the recipients
                // screen.
                intent.putExtra("msgMembers", massMsg.getToID());
                startActivity(intent);
            }
        });

        adapter.setSelectCountListener(new ChatAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged(int selectCount) {
                // Only a count of exactly 2 enters select mode and hides the normal bars; other
                // counts leave the layout as it is.
                if (selectCount == 2) {
                    selectMode = 2;
                    titleLeftFun.setVisibility(View.GONE);
                    titleRightImage1.setVisibility(View.GONE);
                    rlChatBottom.setVisibility(View.GONE);
                    llMassMsgReply.setVisibility(View.GONE);
                    rlChatFea.setVisibility(View.VISIBLE);
                    tvDeleteMsg.setVisibility(View.VISIBLE);
                    titleBack.setText(R.string.im_text_cancel);
                }
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the back title reads cancel, so it clears the selection, restores
                // the bars, passes mode 0 to the adapter and redraws; otherwise it acts as the
                // system back.
                if (selectMode == 2) {
                    adapter.clearSelection();
                    exitSelectMode();
                    adapter.setSelectMode(selectMode);
                    adapter.notifyDataSetChanged();
                } else {
                    onBackPressed();
                }
            }
        });

        tvDeleteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode == 2) {
                    // The popup opens only when at least one message is selected.
                    if (adapter.getSelectedMessages() != null && adapter.getSelectedMessages().size() > 0) {
                        showDeleteDialog(adapter.getSelectedMessages());
                    }

                }
            }
        });

        registerCollectReceiver();

    }

    private void exitSelectMode() {
        selectMode = 0;
        titleLeftFun.setVisibility(View.VISIBLE);
        titleRightImage1.setVisibility(View.VISIBLE);
        rlChatBottom.setVisibility(View.VISIBLE);
        tvDeleteMsg.setVisibility(View.GONE);
        llMassMsgReply.setVisibility(View.VISIBLE);
        rlChatFea.setVisibility(View.GONE);
        titleBack.setText(R.string.im_titlebar_left_back);
    }

    @Override
    protected void showDeleteDialog(final List<BAMessage> messages) {
        final com.bellelin.imm.ui.widget.PopupMenuDialog dialog = new PopupMenuDialog(activityContext);
        View popup = dialog.setContentLayout(R.layout.im_popup_menu_two_select_item);
        TextView item1 = popup.findViewById(R.id.tv_item_1);
        item1.setTextSize(16);
        TextView item2 = popup.findViewById(R.id.tv_item_2);
        item2.setTextSize(18);
        TextView dismissItem = popup.findViewById(R.id.tv_cancel_item);
        dismissItem.setTextSize(18);
        item1.setText(R.string.im_text_msg_delete);
        item1.setTextColor(activityContext.getResources().getColor(R.color.colorPopupItemDisable));
        item2.setText(R.string.im_text_delete);
        item2.setTextColor(activityContext.getResources().getColor(R.color.colorPopupItemConfirm));
        dismissItem.setText(R.string.im_text_cancel);
        dismissItem.setTextColor(activityContext.getResources().getColor(R.color.colorPopupItemEnable));
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
                adapter.setSelectMode(selectMode);
                List<BAMessage> selectedMessages = messages;
                BAIMManager.getInstance().saveMessageList(selectedMessages);
                adapter.removeMessages(selectedMessages);
                dialog.dismiss();
            }
        });
        dismissItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
                dialog.dismiss();
            }
        });
        // activityContext was set to this in onCreate, so the cast to Activity holds.
        dialog.show((Activity) activityContext);
    }

    /**
     * Guards against registering the same receiver twice if registerCollectReceiver is called
     * again.
     */
    private boolean receiverRegistered = false;

    /**
     * The filter lists only the collect-success and collect-failure actions, so every intent that
     * reaches the receiver matches one of its two branches.
     */
    private BroadcastReceiver collectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bellelin.imm.onCollectOK".equals(intent.getAction())) {
                ToastUtils.showToast(getResources().getString(R.string.im_msg_collect_success));
            } else if ("com.bellelin.imm.onCollectFailed".equals(intent.getAction())) {
                ToastUtils.showToastRes(R.string.im_msg_collect_failed);
            }
        }
    };

    private void registerCollectReceiver() {
        if (receiverRegistered == true) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.onCollectOK");
        filter.addAction("com.bellelin.imm.onCollectFailed");
        registerReceiver(collectReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Checking the flag avoids the IllegalArgumentException that unregisterReceiver throws for a
     * receiver that was never registered, as when onCreate finished early.
     */
    private void unregisterCollectReceiver() {
        if (receiverRegistered == true) {
            unregisterReceiver(collectReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCollectReceiver();
    }
}
