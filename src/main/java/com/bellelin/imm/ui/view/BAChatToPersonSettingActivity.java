/*
 * Settings screen for a one-to-one chat. onCreate loads the contact and its recent-conversation
 * record using the "contactID" extra, builds the setting rows and registers a receiver for group
 * events. Row taps go to onClick, which opens the contact's details, the web message history, the
 * clear-history sheet or a member picker. A picker result in onActivityResult starts group
 * creation. The receiver then stores the new group's ID from the create broadcast and, when info
 * for that group arrives, opens the group chat and finishes. The pin switch edits the shared
 * recent field and saves it at once.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.SettingItemHolder;
import com.bellelin.imm.ui.holder.UserInfoHolder;
import com.bellelin.imm.ui.widget.ActionSheetDialog;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 联系人设置界面
 */
public class BAChatToPersonSettingActivity extends BABaseActivity implements View.OnClickListener {
    /**
     * Request code for the member picker started from the create-discussion row; onActivityResult
     * acts only on this code.
     */
    public static final int REQUEST_FOR_ADD_MEMBERS = 1;
    private BAUser user;
    private BARecent recent;
    private ImageView disturbSwitch;
    private ImageView topSwitch;
    /**
     * ID of the group created from this screen. It is set by the create broadcast and compared
     * against later group-info broadcasts, and stays null until a create broadcast arrives.
     */
    private String groupId;

    /**
     * Expects two broadcasts in order: the create result stores groupingID, then the info
     * broadcast for that same ID hides the loading dialog, opens the group chat and ends this
     * screen. Info for any other group, or info arriving before the create result, is ignored.
     */
    private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bellelin.imm.OnCreateGroupOK".equals(action)) {
                groupId = intent.getStringExtra("groupingID");
            } else if ("com.bellelin.imm.OnFetchGroupInfo".equals(action)) {
                // This local groupId shadows the field, so the field has to be reached through
                // BAChatToPersonSettingActivity.this in the comparison below.
                String groupId = intent.getStringExtra("groupingID");
                // Ignore info for groups other than the one created here
                if (TextUtils.isEmpty(groupId) || !groupId.equals(BAChatToPersonSettingActivity.this.groupId)) {
                    return;
                }
                getLoadingDialog().hideLoading();
                Intent chatIntent = new Intent(BAChatToPersonSettingActivity.this, BAChatToGroupActivity.class);
                chatIntent.putExtra("contactID", groupId);
                // If a BAChatToGroupActivity is already in the task, the activities above it are
                // closed rather than another copy being stacked on top of this screen.
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(chatIntent);
                // RESULT_OK tells the caller that this screen ended by moving on to a group chat.
                BAChatToPersonSettingActivity.this.setResult(RESULT_OK);
                BAChatToPersonSettingActivity.this.finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker does nothing and the loading dialog is
        // never shown.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_FOR_ADD_MEMBERS:
                        getLoadingDialog().showLoading();
                        // selectResult holds the picked IDs joined by commas, and split gives one
                        // entry per ID with no trimming or duplicate removal.
                        String result = data.getStringExtra("selectResult");
                        List<String> members = new ArrayList<>();
                        members.addAll(Arrays.asList(result.split(",")));
                        String myId = ImConfig.getInstance().getUserId();
                        // The current user is put first and the chat partner second when either is
                        // missing. For example, "a,b" with user "me" and partner "u" gives [me, u,
                        // a, b]. With "a,me", only the partner is inserted at index 1, giving [a,
                        // u, me].
                        if (!members.contains(myId)) {
                            members.add(0, myId);
                        }
                        if (!members.contains(user.getID())) {
                            members.add(1, user.getID());
                        }
                        // No result is read here. The loading dialog shown above stays up until
                        // groupReceiver gets info for the created group.
                        BAIMManager.getInstance().createGroupWithMembers(members);
                        break;

                }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_chat_to_person_setting);
        initTitleBar(findViewById(R.id.view_chat_setting_title));
        titleName.setText(R.string.im_chat_settings);
        String contactId = getIntent().getStringExtra("contactID");
        // user is dereferenced by setupUserInfo and every row handler, so the contact has to exist
        // locally.
        user = BADataHelper.getUserById(this, contactId);
        // recent can be null when no stored record exists; refreshTopSwitch and the pin click
        // handler both allow for that.
        recent = BADataHelper.getRecent(this, contactId, 1);
        setupViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellelin.imm.OnCreateGroupOK");
        intentFilter.addAction("com.bellelin.imm.OnFetchGroupInfo");
        // Not exported, so broadcasts from other apps are not received. Paired with the unregister
        // in onDestroy.
        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the platform call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(groupReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(groupReceiver, intentFilter);
        }
    }


    /**
     * Each call binds one row by its view ID. They run after user and recent are loaded, because
     * the user-info row and the pin switch read those fields.
     */
    private void setupViews() {
        setupUserInfo();
        setupMsgHistoryItem();
        setupCreateDiscuss();
        setupTop();
        setupDisturb();
        setupClearHistory();
    }

    /**
     * Builds an action sheet with a header item and one confirm item, and passes the chosen
     * position to onClearConfirmed.
     */
    private void showClearDialog() {
        new ActionSheetDialog(this)
                .setConfirmColor(R.color.colorPopupItemEnable)
                .addHeaderItem(getString(R.string.im_msg_history_clear_confirm), R.color.colorPopupItemDisable, true)
                .addItem(getString(R.string.im_clear_confirm_text), R.color.colorPopupItemConfirm)
                .setOnItemClickListener(this::onClearConfirmed)
                .show();
    }

    /**
     * Only position 1 clears the history; every other position leaves the messages untouched.
     */
    private void onClearConfirmed(int position) {
        if (position == 1) {
            String myId = ImConfig.getInstance().getUserId();
            getLoadingDialog().showLoading();
            BADataHelper.deleteChatMessages(this, myId, user.getID());
            getLoadingDialog().hideLoading();
            ToastUtils.showToastRes(R.string.im_clear_success);
            // The clearMsgHistory broadcast is sent only after the local delete call has returned.
            sendBroadcast(new Intent("com.bellelin.imm.clearMsgHistory"));
        }
    }


    private void setupClearHistory() {
        SettingItemHolder viewHolder = new SettingItemHolder(findViewById(R.id.view_clear_msg_history));
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.name.setText(R.string.im_clear_msg_history);
        viewHolder.itemView.setOnClickListener(this);
    }

    private void setupDisturb() {
        SettingItemHolder viewHolder = new SettingItemHolder(findViewById(R.id.view_msg_disturb));
        disturbSwitch = viewHolder.icon;
        disturbSwitch.setImageResource(R.drawable.im_switcher_close);
        viewHolder.name.setText(R.string.im_msg_don_not_disturb);
        viewHolder.itemView.setOnClickListener(this);
    }


    /**
     * The pin switch image takes its own clicks, unlike the other rows, which route through
     * onClick.
     */
    private void setupTop() {
        SettingItemHolder viewHolder = new SettingItemHolder(findViewById(R.id.view_recent_top));
        topSwitch = viewHolder.icon;
        topSwitch.setVisibility(View.VISIBLE);
        refreshTopSwitch();
        viewHolder.name.setText(R.string.im_top_this_conversion);
        topSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no record is stored, a new one is made for this contact with type 1, the
                // same type used to load it in onCreate.
                if (recent == null) {
                    recent = new BARecent();
                    recent.setID(user.getID());
                    recent.setType(1);
                }
                // A top value of 0 means not pinned. Pinning stores the current time in
                // milliseconds and unpinning stores 0. For example, 0 becomes the current millis
                // and any nonzero value becomes 0. The image is refreshed before the record is
                // saved.
                recent.setTop(recent.getTop() == 0 ? System.currentTimeMillis() : 0);
                refreshTopSwitch();
                BADataHelper.saveAndUpdateTop(BAChatToPersonSettingActivity.this, recent);
            }
        });
    }


    private void setupCreateDiscuss() {
        SettingItemHolder viewHolder = new SettingItemHolder(findViewById(R.id.view_create_discuss));
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.name.setText(R.string.im_create_discussion);
        viewHolder.itemView.setOnClickListener(this);
    }

    private void setupUserInfo() {
        UserInfoHolder viewHolder = new UserInfoHolder(findViewById(R.id.view_chat_setting_user_infos));
        AvatarLoader.getInstance().displayAvatar(this, user, viewHolder.photo);
        viewHolder.name.setText(user.getName());
        viewHolder.subName.setText(user.getNote());
        viewHolder.itemView.setOnClickListener(this);
    }


    private void setupMsgHistoryItem() {
        SettingItemHolder viewHolder = new SettingItemHolder(findViewById(R.id.view_msg_history));
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.name.setText(R.string.im_view_msg_history);
        viewHolder.itemView.setOnClickListener(this);
    }


    /**
     * Shows the open image only when a record exists and its top value is nonzero. A null record
     * shows the closed image.
     */
    private void refreshTopSwitch() {
        if (recent != null && recent.getTop() != 0) {
            topSwitch.setImageResource(R.drawable.im_switcher_open);
        } else {
            topSwitch.setImageResource(R.drawable.im_switcher_close);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.view_chat_setting_user_infos:
                intent = new Intent(BAChatToPersonSettingActivity.this, BAUserDetailActivity.class);
                intent.putExtra("contactID", user.getID());
                startActivity(intent);
                break;
            case R.id.view_msg_history:
                intent = new Intent(BAChatToPersonSettingActivity.this, BAWebActivity.class);
                // AppUtils.replaceServerPlaceholders fills the bracketed placeholders. The
                // partner's ID is then appended as it is, and the name is URI-encoded so spaces or
                // "&" in a name cannot break the query.
                String url = AppUtils.replaceServerPlaceholders("[webserver]/index.php/Addin/roam/m_list?uid=[uid]&ssid=[ssid]&token=[token]&clientid=[uid]&uname=[uname]&loginname=[loginname]&type=user");
                url += ("&chater_id=" + user.getID() + "&chater_name=" + Uri.encode(user.getName()));
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;

            case R.id.view_clear_msg_history:
                showClearDialog();
                break;
            case R.id.view_create_discuss:
                // When bit 0x20 of getMsgAce is set, a toast is shown and the picker is not
                // opened. For example, 0x21 blocks creation and 0x01 does not.
                int mode = ImConfig.getInstance().getMsgAce();
                if ((mode & 0x20) != 0) {
                    ToastUtils.showToast(getString(R.string.im_forbid_create_discuss));
                    break;
                }
                intent = new Intent(BAChatToPersonSettingActivity.this, BAContactOrgListActivity.class);
                // Opens the picker with an empty contactID, contactType 2 and selectMode 2. Its
                // result comes back to onActivityResult under REQUEST_FOR_ADD_MEMBERS.
                intent.putExtra("contactID", "");
                intent.putExtra("contactType", 2);
                intent.putExtra("selectMode", 2);
                startActivityForResult(intent, REQUEST_FOR_ADD_MEMBERS);
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the receiver from outliving the activity and acting on a
        // destroyed screen.
        unregisterReceiver(groupReceiver);
    }

}
