/*
 * Lets the user send a friend request to the BAUser passed in the "contact" extra. The greeting is
 * prefilled with the own user name and can be edited, and the request carries a chosen friend
 * grouping. The grouping row starts on the first stored grouping and opens
 * BAFriendGroupSelectActivity with request code 1111; onActivityResult keeps the picked grouping's
 * ID and index. The send button passes user, grouping ID and greeting to
 * BAIMManager.sendTextRecord. The screen closes only when a "com.bellelin.imm.inviteFriend"
 * broadcast arrives, through a receiver registered in onCreate and removed in onDestroy.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAFriendGrouping;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.ContactRowHolder;
import com.bellelin.imm.ui.holder.UserInfoHolder;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;

import java.util.List;

public class BAAddFriendActivity extends BABaseActivity {
  private BAUser user;
  private ContactRowHolder groupingItem;
  private List<BAFriendGrouping> groupings;
  /**
   * Empty means no grouping ID is sent. It stays empty when there are no groupings or the first
   * one has an empty ID.
   */
  private String groupId = "";
  /**
   * Sent to the selector as the "index" extra and replaced by the index it returns; starts at 0.
   */
  private int groupIndex = 0;
  private BAClearEditText descEdit;
  /**
   * Keeps registration and unregistration paired. Unregistering a receiver that is not registered
   * throws IllegalArgumentException.
   */
  private boolean receiverRegistered;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.im_activity_add_friend);
    user = (BAUser) getIntent().getSerializableExtra("contact");
    descEdit = (BAClearEditText) findViewById(R.id.add_desc);
    String descHint = getResources().getString(R.string.im_text_i_am);
    descEdit.setText(descHint + ImConfig.getInstance().getUserName());
    // Puts the cursor after the prefilled text so the user can keep typing.
    descEdit.setSelection(descEdit.getText().toString().length());

    initTitleBar(findViewById(R.id.add_title_view));
    titleBack.setText(R.string.im_text_cancel);
    // Removes the back arrow so the title's back button shows only the cancel text.
    titleBack.setCompoundDrawables(null, null, null, null);
    titleRightFun1.setVisibility(View.VISIBLE);
    titleRightFun1.setText(R.string.im_chat_send_text_btn);
    titleName.setText(R.string.im_text_friend_add);
    this.initUserInfo();
    this.initGroupingItem();
    this.initSendButton();
    this.registerInviteReceiver();
  }

  private void initUserInfo() {
    UserInfoHolder userItem = new UserInfoHolder(findViewById(R.id.add_user_info));
    AvatarLoader.getInstance().displayAvatar(this, user, userItem.photo);
    userItem.name.setText(user.getName());
    userItem.rightIcon.setVisibility(View.GONE);
  }

  private void initGroupingItem() {
    groupingItem = new ContactRowHolder(findViewById(R.id.add_user_grouping_item));
    groupingItem.name.setText(R.string.im_text_grouping);
    // Without a user, the row keeps only its label and gets no click handler.
    if (user == null) return;
    groupings = BADataHelper.getAllFriendGroupings(this);
    if (groupings == null || groupings.size() == 0) {
      groupingItem.info.setText(R.string.im_text_add_to_grouping);
    } else {
      // A first grouping with an empty ID is shown as the default grouping, and groupId stays
      // empty.
      if (TextUtils.isEmpty(groupings.get(0).getID())) {
        groupingItem.info.setText(R.string.im_contact_friend_grouping_default);
      } else {
        groupingItem.info.setText(groupings.get(0).getName());
        groupId = groupings.get(0).getID();
      }
    }
    groupingItem.icon.setVisibility(View.VISIBLE);
    groupingItem.itemView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(BAAddFriendActivity.this, BAFriendGroupSelectActivity.class);
        intent.putExtra("userID", ImConfig.getInstance().getUserId());
        intent.putExtra("index", groupIndex);
        startActivityForResult(intent, 1111);
      }
    });
  }

  private void initSendButton() {
    titleRightFun1.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // Repeated quick taps are dropped so one press does not send several requests.
        if (ViewClickFilter.isFastClick(v)) {
          return;
        }
        // The activity is not finished here; it waits for the invite broadcast handled by
        // inviteReceiver.
        BAIMManager.getInstance()
            .sendTextRecord(user.getID(), user.getName(), groupId, descEdit.getText().toString());
      }
    });
  }

  private void registerInviteReceiver() {
    if (receiverRegistered) return;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.bellelin.imm.inviteFriend");
    registerReceiver(inviteReceiver, intentFilter);
    receiverRegistered = true;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled selection, or a result for another request code, leaves the current grouping
    // unchanged.
    if (requestCode == 1111 && resultCode == RESULT_OK) {
      groupings = BADataHelper.getAllFriendGroupings(this);
      // When the result has no "group" extra, only groupIndex changes and the displayed grouping
      // stays as it was.
      BAFriendGrouping grouping = data.getParcelableExtra("group");
      groupIndex = data.getIntExtra("index", 0);
      if (grouping != null) {
        groupId = grouping.getID();
        groupingItem.info.setText(grouping.getName());
      }
    }
  }

  private void unregisterInviteReceiver() {
    if (receiverRegistered) {
      this.unregisterReceiver(inviteReceiver);
      receiverRegistered = false;
    }
  }

  /**
   * Closes the screen with a success toast once the invite broadcast arrives; other actions are
   * ignored.
   */
  private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {
        case "com.bellelin.imm.inviteFriend":
          ToastUtils.showToastRes(R.string.im_text_send_success);
          finish();
          break;
        default:
          break;
      }
    }
  };

  @Override protected void onDestroy() {
    super.onDestroy();
    // Runs on every destroy, so the receiver does not outlive the activity.
    unregisterInviteReceiver();
  }
}
