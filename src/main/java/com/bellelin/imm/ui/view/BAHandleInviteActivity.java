/*
 * Shows one friend invitation and lets the user answer it while it is still open. onCreate reads
 * the invitation from the intent and sets button and text visibility from its status. It then
 * loads the inviter, picks a default friend grouping and registers a receiver. The agree and
 * ignore buttons each send a friend message with the invitation id and the current groupId. The
 * screen closes only when the allowOrRefuseInvite broadcast arrives. groupId and groupIndex are
 * shared between the grouping picker's result and the two buttons, so the grouping picked last is
 * the one sent.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BAFriendInvitation;
import com.bellelin.basdk.data.BAFriendMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.ContactRowHolder;
import com.bellelin.imm.ui.holder.UserInfoHolder;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ToastUtils;

import java.util.List;

public class BAHandleInviteActivity extends BABaseActivity
{
    private Button agreeButton;

    private Button ignoreButton;

    private BAUser user;

    /**
     * Read from the "friendInvitation" extra in onCreate; every later step reads it, so the
     * activity needs that extra.
     */
    private BAFriendInvitation invitation;

    private TextView infoView;

    private TextView descView;

    /**
     * Assigned in setupGroupingItem and updated in onActivityResult; the View with the same name
     * in onCreate is a separate local used only for visibility.
     */
    private ContactRowHolder groupingView;

    /**
     * Id of the grouping sent with the reply; it stays empty when there are no groupings or the
     * first one has an empty id, and that empty value is then sent.
     */
    private String groupId = "";

    private boolean receiverRegistered;

    /**
     * Position last returned by the grouping picker, passed back to it as "index" on the next
     * open; 0 until a pick is made.
     */
    private int groupIndex = 0;

    /**
     * Hides both buttons before finish() so no second reply can be sent while the screen closes.
     */
    private BroadcastReceiver inviteReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.bellelin.imm.allowOrRefuseInvite"))
            {
                agreeButton.setVisibility(View.GONE);
                ignoreButton.setVisibility(View.GONE);
                ToastUtils.showToast(getString(R.string.success));
                finish();
            }
        }
    };

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_handle_invite);
        invitation = getIntent().getParcelableExtra("friendInvitation");
        int status = invitation.getStatus();
        agreeButton = (Button) findViewById(R.id.handle_user_agree);
        ignoreButton = (Button) findViewById(R.id.handle_user_ignore);
        descView = (TextView) findViewById(R.id.handle_desc);
        infoView = (TextView) findViewById(R.id.handle_info);
        View groupingView = findViewById(R.id.handle_user_grouping_item);
        // Only status 3 shows the agree and ignore buttons and the grouping row; status 0 shows
        // the agreed text, and any other value shows the refused text.
        if (status == 3)
        {
            agreeButton.setVisibility(View.VISIBLE);
            ignoreButton.setVisibility(View.VISIBLE);
            groupingView.setVisibility(View.VISIBLE);
            infoView.setText("");
        }
        else
        {
            agreeButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
            groupingView.setVisibility(View.GONE);
            if (status == 0)
            {
                infoView.setText(R.string.im_text_agree_request);
            }
            else
            {
                infoView.setText(R.string.im_text_refuse_request);
            }
        }
        descView.setText("验证信息: " + invitation.getMessage());
        initTitleBar(findViewById(R.id.handle_title_view));
        // Order matters: loadUserInfo sets user, and setupGroupingItem reads user to decide
        // whether the grouping row gets a click handler.
        loadUserInfo();
        setupGroupingItem();
        setupListeners();
        registerInviteReceiver();
    }

    private void loadUserInfo()
    {
        // Looks the inviter up in local data by id; setupGroupingItem also reads the result.
        user = BADataHelper.getUserById(this, invitation.getInviterId());
        UserInfoHolder holder = new UserInfoHolder(findViewById(R.id.handle_user_info));
        AvatarLoader.getInstance().displayAvatar(this, user, holder.photo);
        holder.name.setText(user.getName());
        holder.rightIcon.setVisibility(View.GONE);
    }

    private void setupGroupingItem()
    {
        groupingView = new ContactRowHolder(findViewById(R.id.handle_user_grouping_item));
        groupingView.name.setText(R.string.im_text_grouping);
        if (user != null)
        {
            // The first grouping is the default. With [A(id ""), B] the row shows the default
            // label and groupId stays "". With [B(id "7"), ...] it shows B's name and groupId
            // becomes "7".
            List<BAFriendGrouping> groupings = BADataHelper.getAllFriendGroupings(this);

            if (groupings == null || groupings.size() == 0)
            {
                groupingView.info.setText(R.string.im_text_add_to_grouping);
            }
            else
            {
                if (TextUtils.isEmpty(groupings.get(0).getID()))
                {
                    groupingView.info.setText(R.string.im_contact_friend_grouping_default);
                }
                else
                {
                    groupingView.info.setText(groupings.get(0).getName());
                    groupId = groupings.get(0).getID();
                }
            }

            // When user is null none of this runs, so the row keeps only its title and has no
            // click handler.
            groupingView.icon.setVisibility(View.VISIBLE);
            groupingView.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(BAHandleInviteActivity.this,
                            BAFriendGroupSelectActivity.class);
                    intent.putExtra("userID", ImConfig.getInstance().getUserId());
                    intent.putExtra("index", groupIndex);
                    // Request code 1111 must match the check in onActivityResult.
                    startActivityForResult(intent, 1111);
                }
            });
        }
    }

    private void setupListeners()
    {
        agreeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Agree and ignore build the same message and differ only in setResult: 0 here, 1
                // for ignore.
                BAFriendMsg friendMsg = new BAFriendMsg();
                friendMsg.setExtData(invitation.getInviteId());
                friendMsg.setSenderId(invitation.getInviterId());
                friendMsg.setSenderName(invitation.getInviterName());
                friendMsg.setReceiverId(invitation.getToUserId());
                friendMsg.setResult(0);
                friendMsg.setGroupId(groupId);
                // The screen stays open after sending; it closes when the confirming broadcast
                // reaches inviteReceiver.
                BAIMManager.getInstance().sendFriendMsg(friendMsg);
            }

        });

        ignoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BAFriendMsg friendMsg = new BAFriendMsg();
                friendMsg.setExtData(invitation.getInviteId());
                friendMsg.setSenderId(invitation.getInviterId());
                friendMsg.setSenderName(invitation.getInviterName());
                friendMsg.setReceiverId(invitation.getToUserId());
                friendMsg.setResult(1);
                friendMsg.setGroupId(groupId);
                BAIMManager.getInstance().sendFriendMsg(friendMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a picker result with RESULT_OK changes state, so a cancelled pick leaves groupId
        // and the row text as they were; a null grouping still updates groupIndex.
        if (requestCode == 1111 && resultCode == RESULT_OK)
        { // 选择的好友分组
            BAFriendGrouping friendGrouping = data.getParcelableExtra("group");
            groupIndex = data.getIntExtra("index", 0);
            if (friendGrouping != null)
            {
                groupId = friendGrouping.getID();
                groupingView.info.setText(friendGrouping.getName());
            }
        }
    }

    private void registerInviteReceiver()
    {
        // The flag keeps a second call from registering the receiver twice.
        if (receiverRegistered) { return; }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.allowOrRefuseInvite");
        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(inviteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(inviteReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    private void unregisterInviteReceiver()
    {
        // The flag avoids unregistering a receiver that was never registered, which the platform
        // rejects with an exception.
        if (receiverRegistered)
        {
            unregisterReceiver(inviteReceiver);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterInviteReceiver();
    }
}
